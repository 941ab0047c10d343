/*
 * Persists a JPA entity in table b of schema ralvazo with a string key. It is the inverse side of
 * the many-to-many with A and has a one-to-many c_R1 whose links are stored in C's b_R1. The
 * relate and unrelate methods keep both ends of each association in step. Inserts and updates are
 * refused until at least one C is related. The lifecycle, lookup and query helpers go through
 * Context and the shared signaller.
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
@Table(name="b",schema="ralvazo")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {
 
    public B() {
		super();
	}
	public B(String id) {
		super();
		this.id = id;
	}
	public static B create(String id) {
		return new B(id);
	}
	public static B create(CreationEvent<B> creationEvent) {
		return Context.create(B.class, creationEvent);
	}
	/**
	 * Static and shared by all instances; Context sets it through setSignaller_.
	 */
	private static Signaller signaller;
	
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}
	
	/**
	 * Built on first use and kept, so a later change of signaller does not reach an existing
	 * helper.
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
	@Column(name="b_one", nullable=false, length=4096)
	private String id = new String("");
    /**
     * Class name plus id, for example "ralvazo.B:x1".
     */
    public String uniqueId() {
		return B.class.getName() + ":" + getId();
	}
    
	/**
	 * mappedBy b_R1 makes A the owner, so the join rows in c_1 follow A's set and not this one,
	 * though cascade ALL still carries operations from B to each A.
	 */
	@ManyToMany(mappedBy="b_R1", cascade=CascadeType.ALL, fetch=FetchType.LAZY, targetEntity=A.class)
	private Set<A> a_R1 = Sets.newHashSet();
	public Set<A> getA_R1() {
		return a_R1;
	}
	public void setA_R1(
		Set<A> a_R1) {
		this.a_R1 = a_R1;
	}
	/**
	 * Also adds this B to A's owning set, which is what lets the pair be stored.
	 */
	public B relateAcrossR1(A a_R1) {
        getA_R1().add(a_R1);
        a_R1.getB_R1().add(this);
		return this;
	}
	/**
	 * Removing this B from A's set is what drops the join row.
	 */
	public B unrelateAcrossR1(A a_R1) {
        getA_R1().remove(a_R1);
        a_R1.getB_R1().remove(this);
		return this;
	}
	
	private void _validateC_R1() {
		// An empty c_R1 throws, so each stored B needs a related C.
		if (c_R1.isEmpty()) {
			throw new RelationshipNotEstablishedException("? not established and is mandatory");
		}
	}
	/**
	 * Inverse one-to-many: C's b_R1 holds the key, and PERSIST is not cascaded, so each C has to
	 * be persisted by its own call.
	 */
	@OneToMany(mappedBy="b_R1", cascade={CascadeType.MERGE,CascadeType.REFRESH,CascadeType.REMOVE}, fetch=FetchType.LAZY, targetEntity=C.class)
	private Set<C> c_R1 = Sets.newHashSet();
	public Set<C> getC_R1() {
		return c_R1;
	}
	public void setC_R1(
		Set<C> c_R1) {
		this.c_R1 = c_R1;
	}
	/**
	 * Sets C's b_R1 to this, so the foreign key gets written.
	 */
	public B relateAcrossR1(C c_R1) {
        getC_R1().add(c_R1);
        c_R1.setB_R1(this);
		return this;
	}
	/**
	 * Clears C's b_R1 as well as removing C from the set.
	 */
	public B unrelateAcrossR1(C c_R1) {
        getC_R1().remove(c_R1);
        c_R1.setB_R1(null);
		return this;
	}
		
	
	@PreUpdate
	void validateBeforeUpdate() {
		_validateC_R1();
	}
	/**
	 * Same C check before the first insert.
	 */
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
	public B signal(Event<B> event) {
		return this;
	}
	@Override
	public B signal(Event<B> event, Duration delay) {
		return this;
	}
	@Override
	public B signal(Event<B> event, long time) {
		// Turns an absolute epoch-millisecond time into a relative delay: now + 250 gives 250 ms.
		return signal(event, Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}
	public B cancelSignal(String eventSignatureKey) {
		return this;
	}
	public B cancelSignal(Event<B> event) {
		return cancelSignal(event.signatureKey());
	}
	
	@Override
	public B event(Event<B> event) {
		return this;
	}
	
	public B merge(javax.persistence.EntityManager em) {
		return em.merge(this);
	}
	public B persist(javax.persistence.EntityManager em) {
		em.persist(this);
		return this;
	}
	public B persist() {
	    // Relies on Context.em() returning an open EntityManager.
	    Context.em().persist(this);
		return this;
	}
	public B remove(javax.persistence.EntityManager em) {
		em.remove(this);
		return this;
	}
	public B remove() {
		// Delegates to Context.remove and returns this, not the managed copy that was removed.
		Context.remove(this);
		return this;
	}
	public B delete() {
		return remove();
	}	
	public B refresh(javax.persistence.EntityManager em) {
		em.refresh(this);
		return this;
	}
	public B load(javax.persistence.EntityManager em) {
		// Merges, then refreshes the copy that merge returned.
		return merge(em).refresh(em);
	}
	public B load() {
		return Context.load(this);
	}
	public static Optional<B> find(String id) {
	    // Uses the bound EntityManager when there is one, otherwise a temporary one closed in
	    // finally; an unknown id gives Optional.absent().
	    if (Context.em() != null) {
	        return Optional.fromNullable(Context.em().find(
                    B.class, id));
	    } else {
	        javax.persistence.EntityManager em = Context
	                .createEntityManager();
	        try {
	            B result=em.find(
	                    B.class, id);
	            return Optional.fromNullable(result);
            } finally {
                em.close();
            }
	    }
	}
	/**
	 * Query fields; a_R1_id and c_R1_id are paths into the related collections.
	 */
	public static class Attribute {
		public static final StringExpressionField<B> id = new StringExpressionField<B>(
				new Field("id"));
    	public static final StringExpressionField<B> a_R1_id = new StringExpressionField<B>(
			new Field("a_R1.id")
		);
    	public static final StringExpressionField<B> c_R1_id = new StringExpressionField<B>(
			new Field("c_R1.id")
		);
	}
	public static SelectBuilder<B> select(BooleanExpression<B> where) {
		return new SelectBuilder<B>(where).entityClass(B.class).info(
				signaller.getInfo());
	}
	public static SelectBuilder<B> select() {
		// Passes a null condition on to select(where).
		return select(null);
	}
}
