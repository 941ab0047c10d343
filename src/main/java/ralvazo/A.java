/*
 * Persists a JPA entity in table a_1 of schema ralvazo with a string key and two to-many
 * collections. b_R1 is a many-to-many that this side owns through join table c_1, and c_R1 is a
 * one-to-many whose foreign key is held by C's a_R1. The relate and unrelate methods change this
 * side and the other object's side together, so the in-memory graph stays consistent. The
 * persistence callbacks require at least one related C before an insert or update. The
 * persistence, lookup and query helpers borrow Context's EntityManager or open a temporary one.
 */
package ralvazo;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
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
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(name="a_1",schema="ralvazo")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {
 
    public A() {
		super();
	}
	public A(String id) {
		super();
		this.id = id;
	}
	public static A create(String id) {
		return new A(id);
	}
	public static A create(CreationEvent<A> creationEvent) {
		return Context.create(A.class, creationEvent);
	}
	/**
	 * Assigned by Context through setSignaller_ and shared by all instances; helper() and select()
	 * read it.
	 */
	private static Signaller signaller;
	
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}
	
	/**
	 * Lazy, cached and synchronized: the helper is built once per instance with the signaller
	 * current at that time.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null) {
			_helper = new EntityHelper(signaller, this);
		}
		return _helper;
	}
    @Transient
	private EntityHelper _helper; 	
	
	@Id
	@Column(name="a_one", nullable=false, length=4096)
	private String id = new String("");
    /**
     * For example, id "7" gives "ralvazo.A:7".
     */
    public String uniqueId() {
		return A.class.getName() + ":" + getId();
	}
    
	/**
	 * Owning side of the many-to-many: rows in c_1 pair c_a_one with c_b_one and follow this set,
	 * and cascade ALL carries every entity operation through to each B.
	 */
	@ManyToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, targetEntity=B.class)
	    @JoinTable(name="c_1", schema="ralvazo", joinColumns={
		    @JoinColumn(name="c_a_one", referencedColumnName="a_one")
	    },
	    inverseJoinColumns={
		    @JoinColumn(name="c_b_one", referencedColumnName="b_one")
	    })
	private Set<B> b_R1 = Sets.newHashSet();
	public Set<B> getB_R1() {
		return b_R1;
	}
	public void setB_R1(
		Set<B> b_R1) {
		this.b_R1 = b_R1;
	}
	/**
	 * Updates both sets; the stored join row comes from this owning set, while the B-side add
	 * keeps memory consistent.
	 */
	public A relateAcrossR1(B b_R1) {
        getB_R1().add(b_R1);
        b_R1.getA_R1().add(this);
		return this;
	}
	public A unrelateAcrossR1(B b_R1) {
        getB_R1().remove(b_R1);
        b_R1.getA_R1().remove(this);
		return this;
	}
	
	private void _validateC_R1() {
		// An A with an empty c_R1 fails here, so a new A needs a related C before its first
		// persist.
		if (c_R1.isEmpty()) {
			throw new RelationshipNotEstablishedException("? not established and is mandatory");
		}
	}
	/**
	 * Inverse side: the foreign key lives in C's a_R1, so this set serves navigation and cascades
	 * MERGE, REFRESH and REMOVE but not PERSIST.
	 */
	@OneToMany(mappedBy="a_R1", cascade={CascadeType.MERGE,CascadeType.REFRESH,CascadeType.REMOVE}, fetch=FetchType.LAZY, targetEntity=C.class)
	private Set<C> c_R1 = Sets.newHashSet();
	public Set<C> getC_R1() {
		return c_R1;
	}
	public void setC_R1(
		Set<C> c_R1) {
		this.c_R1 = c_R1;
	}
	/**
	 * Adds to the set and sets C's owning reference, which is what gets stored.
	 */
	public A relateAcrossR1(C c_R1) {
        getC_R1().add(c_R1);
        c_R1.setA_R1(this);
		return this;
	}
	/**
	 * Reverse of the above: removes C from the set and clears C's a_R1.
	 */
	public A unrelateAcrossR1(C c_R1) {
        getC_R1().remove(c_R1);
        c_R1.setA_R1(null);
		return this;
	}
		
	
	/**
	 * Runs the C check before an UPDATE is flushed.
	 */
	@PreUpdate
	void validateBeforeUpdate() {
		_validateC_R1();
	}
	@PrePersist
	void validateBeforePersist() {
		_validateC_R1();
	}		
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		 this.id = id;
	}

	@Override
	public A signal(Event<A> event) {
		return this;
	}
	@Override
	public A signal(Event<A> event, Duration delay) {
		return this;
	}
	@Override
	public A signal(Event<A> event, long time) {
		// Builds a relative delay from an absolute time: time = now − 1000 yields a Duration of
		// −1000 ms.
		return signal(event, Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}
	public A cancelSignal(String eventSignatureKey) {
		return this;
	}
	public A cancelSignal(Event<A> event) {
		return cancelSignal(event.signatureKey());
	}
	
	@Override
	public A event(Event<A> event) {
		return this;
	}
	
	public A merge(javax.persistence.EntityManager em) {
		return em.merge(this);
	}
	public A persist(javax.persistence.EntityManager em) {
		em.persist(this);
		return this;
	}
	public A persist() {
	    // Needs an EntityManager bound to the current context; no transaction is begun here.
	    Context.em().persist(this);
		return this;
	}
	public A remove(javax.persistence.EntityManager em) {
		em.remove(this);
		return this;
	}
	public A remove() {
		// Context.remove merges into its own EntityManager when none is bound, and the mappings
		// cascade the remove to the related B and C rows.
		Context.remove(this);
		return this;
	}
	public A delete() {
		return remove();
	}	
	public A refresh(javax.persistence.EntityManager em) {
		em.refresh(this);
		return this;
	}
	public A load(javax.persistence.EntityManager em) {
		// The result is the refreshed managed copy, which may be a different object from this.
		return merge(em).refresh(em);
	}
	public A load() {
		return Context.load(this);
	}
	public static Optional<A> find(String id) {
	    // Borrows the bound EntityManager, or opens one and closes it in finally; the result is
	    // absent when no row has the id.
	    if (Context.em() != null) {
	        return Optional.fromNullable(Context.em().find(
                    A.class, id));
	    } else {
	        javax.persistence.EntityManager em = Context
	                .createEntityManager();
	        try {
	            A result=em.find(
	                    A.class, id);
	            return Optional.fromNullable(result);
            } finally {
                em.close();
            }
	    }
	}
	/**
	 * Property paths for queries; b_R1_id and c_R1_id navigate into the collections.
	 */
	public static class Attribute {
		public static final StringExpressionField<A> id = new StringExpressionField<A>(
				new Field("id"));
    	public static final StringExpressionField<A> b_R1_id = new StringExpressionField<A>(
			new Field("b_R1.id")
		);
    	public static final StringExpressionField<A> c_R1_id = new StringExpressionField<A>(
			new Field("c_R1.id")
		);
	}
	/**
	 * Depends on the static signaller, so select works only after Context.setEntityManagerFactory
	 * has run.
	 */
	public static SelectBuilder<A> select(BooleanExpression<A> where) {
		return new SelectBuilder<A>(where).entityClass(A.class).info(
				signaller.getInfo());
	}
	public static SelectBuilder<A> select() {
		return select(null);
	}
}
