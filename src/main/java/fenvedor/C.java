/*
 * Persists a JPA entity in table c_1 of schema fenvedor, keyed by a string id, with a required
 * description and two many-to-one links, b_R1 and a_R1, held in the non-null columns c_b_one and
 * c_a_one. The relate and unrelate methods set the local reference and also update the collection
 * on the other object, so both directions agree in memory. Before each insert or update the
 * persistence provider runs the validation callbacks, which throw if b_R1 is unset or description
 * is empty. The lifecycle helpers either take an EntityManager or go through Context. Queries use
 * the static signaller that Context installs through setSignaller_.
 */
package fenvedor;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(name="c_1",schema="fenvedor")
public class C implements xuml.tools.model.compiler.runtime.Entity<C> {
 
    public C() {
		super();
	}
	public C(String id) {
		super();
		this.id = id;
	}
	/**
	 * Builds a detached instance that is written only when persist is called.
	 */
	public static C create(String id) {
		return new C(id);
	}
	/**
	 * Delegates to Context.create, which passes the class and the event to the shared signaller.
	 */
	public static C create(CreationEvent<C> creationEvent) {
		return Context.create(C.class, creationEvent);
	}
	/**
	 * Shared by every C and set only by Context.setEntityManagerFactory through setSignaller_;
	 * helper() and select() read it.
	 */
	private static Signaller signaller;
	
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}
	
	/**
	 * Builds the helper on the first call and caches it, so it keeps whichever signaller was
	 * installed at that moment; synchronized so that concurrent first calls create only one
	 * helper.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null) {
			_helper = new EntityHelper(signaller, this);
		}
		return _helper;
	}
    /**
     * Transient, so the cached helper is never mapped to a column.
     */
    @Transient
	private EntityHelper _helper; 	
	
	/**
	 * Primary key column c_one; a new instance keeps an empty id until one is passed to the
	 * constructor or to setId.
	 */
	@Id
	@Column(name="c_one", nullable=false, length=4096)
	private String id = new String("");	
    /**
     * For example, id "42" gives "fenvedor.C:42".
     */
    public String uniqueId() {
		return C.class.getName() + ":" + getId();
	}
    
	@Column(name="description", nullable=false, length=4096)
	private String description = new String("");
	/**
	 * Many-to-one links are fetched eagerly by default; the non-null join column matches the
	 * mandatory check in _validateB_R1.
	 */
	@ManyToOne(targetEntity=B.class)
	@JoinColumns(
		@JoinColumn(name="c_b_one", referencedColumnName="b_one", nullable=false, insertable=true, updatable=true)
		)	
	private B b_R1;
	/**
	 * Marked LAZY, so the provider may defer loading until the reference is first read; its column
	 * c_a_one is also non-null.
	 */
	@ManyToOne(fetch=FetchType.LAZY, targetEntity=A.class)
	@JoinColumns(
		@JoinColumn(name="c_a_one", referencedColumnName="a_one", nullable=false, insertable=true, updatable=true)
		)	
	private A a_R1;
		
	private void validateDescription() {
		// Rejects null and zero-length values; a one-character description such as "x" passes this
		// check.
		if ( (description == null) || (description.length() < 1) ) {
			throw new ValidationException("min length constraint not met");
		}
		if ( (description != null) && (!description.startsWith("")) ) {
			throw new ValidationException("prefix constraint not met");
		}
		if ( (description != null) && (!description.endsWith("")) ) {
			throw new ValidationException("suffix constraint not met");
		}
		if ( (description != null) && (!java.util.regex.Pattern.matches(".*", description)) ) {
			throw new ValidationException("validation pattern constraint not met");
		}
	}
	
	private void _validateB_R1() {
		// Throws before the row is written, so a C without b_R1 never reaches the non-null c_b_one
		// column.
		if (b_R1 == null) {
			throw new RelationshipNotEstablishedException("? not established and is mandatory");
		}
	}
	public B getB_R1() {
		return b_R1;
	}
	public void setB_R1(
		B b_R1) {
		this.b_R1 = b_R1;
	}
	/**
	 * Sets this side's reference first, then adds this C to the other object's collection so both
	 * directions agree without a reload; a null argument makes the second call throw
	 * NullPointerException.
	 */
	public C relateAcrossR1(B b_R1) {
        setB_R1(b_R1);
        b_R1.getC_R1().add(this);
		return this;
	}
	/**
	 * Clears the link whatever it currently points to, then removes this C from the given object's
	 * collection; the argument is not compared with the current link.
	 */
	public C unrelateAcrossR1(B b_R1) {
        setB_R1(null);
        b_R1.getC_R1().remove(this);
		return this;
	}
	public A getA_R1() {
		return a_R1;
	}
	public void setA_R1(
		A a_R1) {
		this.a_R1 = a_R1;
	}
	/**
	 * Same two steps for a_R1: set the reference, then add to the other object's collection.
	 */
	public C relateAcrossR1(A a_R1) {
        setA_R1(a_R1);
        a_R1.getC_R1().add(this);
		return this;
	}
	public C unrelateAcrossR1(A a_R1) {
        setA_R1(null);
        a_R1.getC_R1().remove(this);
		return this;
	}
	
	/**
	 * Runs before an UPDATE; the relationship check comes first, so a missing b_R1 is reported
	 * even when description is also invalid.
	 */
	@PreUpdate
	void validateBeforeUpdate() {
		_validateB_R1();
		validateDescription();
	}
	/**
	 * Same checks before the first INSERT; a thrown exception stops the persist.
	 */
	@PrePersist
	void validateBeforePersist() {
		_validateB_R1();
		validateDescription();
	}		
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		 this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		 this.description = description;
	}	
	public C setDescription_(String description) {
		setDescription(description);
		return this;
	}
	@Override
	public C signal(Event<C> event) {
		return this;
	}
	@Override
	public C signal(Event<C> event, Duration delay) {
		return this;
	}
	@Override
	public C signal(Event<C> event, long time) {
		// Converts an absolute epoch-millisecond time into a delay: time = now + 5000 gives a 5000
		// ms Duration, and a time already past gives a negative one.
		return signal(event, Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}
	public C cancelSignal(String eventSignatureKey) {
		return this;
	}
	public C cancelSignal(Event<C> event) {
		// Cancels by the event's signature key.
		return cancelSignal(event.signatureKey());
	}
	
	@Override
	public C event(Event<C> event) {
		return this;
	}
	
	/**
	 * Returns the managed copy held by the EntityManager; this instance itself stays detached.
	 */
	public C merge(javax.persistence.EntityManager em) {
		return em.merge(this);
	}
	public C persist(javax.persistence.EntityManager em) {
		em.persist(this);
		return this;
	}
	public C persist() {
	    // Uses the EntityManager bound to the current context instead of opening one, and begins
	    // no transaction of its own.
	    Context.em().persist(this);
		return this;
	}
	public C remove(javax.persistence.EntityManager em) {
		em.remove(this);
		return this;
	}
	public C remove() {
		Context.remove(this);
		return this;
	}
	public C delete() {
		// Alias of remove().
		return remove();
	}	
	public C refresh(javax.persistence.EntityManager em) {
		em.refresh(this);
		return this;
	}
	public C load(javax.persistence.EntityManager em) {
		// Merges, then refreshes the managed copy, so the result holds database state and may be a
		// different object from this.
		return merge(em).refresh(em);
	}
	public C load() {
		return Context.load(this);
	}
	public static Optional<C> find(String id) {
	    // Reuses the bound EntityManager when there is one; otherwise it opens a short-lived one
	    // and closes it in finally, so in that case the returned C is detached.
	    if (Context.em() != null) {
	        return Optional.fromNullable(Context.em().find(
                    C.class, id));
	    } else {
	        javax.persistence.EntityManager em = Context
	                .createEntityManager();
	        try {
	            C result=em.find(
	                    C.class, id);
	            // A missing row gives Optional.absent() instead of null.
	            return Optional.fromNullable(result);
            } finally {
                em.close();
            }
	    }
	}
	/**
	 * Query fields that name entity properties; b_R1_id and a_R1_id reach the related object's id
	 * through a path expression.
	 */
	public static class Attribute {
		public static final StringExpressionField<C> description = new StringExpressionField<C>(
				new Field("description"));
		public static final StringExpressionField<C> id = new StringExpressionField<C>(
				new Field("id"));
    	public static final StringExpressionField<C> b_R1_id = new StringExpressionField<C>(
			new Field("b_R1.id")
		);
    	public static final StringExpressionField<C> a_R1_id = new StringExpressionField<C>(
			new Field("a_R1.id")
		);
	}
	public static SelectBuilder<C> select(BooleanExpression<C> where) {
		return new SelectBuilder<C>(where).entityClass(C.class).info(
				signaller.getInfo());
	}
	/**
	 * Passes a null condition on to select(where).
	 */
	public static SelectBuilder<C> select() {
		return select(null);
	}
}
