/*
 * Maps the entity stored in table c_1 of schema specialization, keyed by a string id in column
 * category, with an integer attribute count kept in count_1. C is the second specialization of A
 * across R1 and, like B, owns the link through an a_one column that references A's column one,
 * cascading all operations to that A. Before inserts and updates, lifecycle callbacks check
 * count's limits. Its query, lookup and removal paths depend on Context having a signaller set
 * through setEntityManagerFactory.
 */
package specialization;

import com.google.common.base.Optional;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@SuppressWarnings("all")


@javax.persistence.Entity

@javax.persistence.Table(schema="specialization", name="c_1")



public class C implements xuml.tools.model.compiler.runtime.Entity<C> {
    /**
     * Installed by Context.setEntityManagerFactory through setSignaller_ and read by helper,
     * create and select.
     */
    private static Signaller signaller;
    
     public C() {}
    
    	public C(java.lang.String id) {
    		super();
             this.id=id;
        }
    	public static C create(java.lang.String id) {
    		return new C(id);
    	}
    	
    	/**
    	 * Creation through an event is delegated to the signaller via Context.create.
    	 */
    	public static C create(CreationEvent<C> creationEvent) {
    		return Context.create(C.class, creationEvent);
    	}
    
    
    
    
    static void setSignaller_(Signaller sig) {signaller=sig;};

    @javax.persistence.Transient
    private EntityHelper _helper;

    /**
     * Lazily builds one helper per instance under the lock, using the signaller current at that
     * first call.
     */
    public synchronized EntityHelper helper() {
        if (_helper==null) _helper = new EntityHelper(signaller,this);
        return _helper;
    }


    
    /**
     * Starts as the empty string; it is the primary key, so it must be assigned before persisting.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name="category", nullable=false,length=4096)
    private java.lang.String id = new java.lang.String("");


    /**
     * An id k1 yields specialization.C:k1.
     */
    public java.lang.String uniqueId() {
        return C.class.getName() + ":" + getId();
    }


    
    @javax.persistence.Column(name="count_1", nullable=false)
    private java.lang.Integer count = new java.lang.Integer("0");

    private static final BigDecimal COUNT_UPPER_LIMIT = new BigDecimal("99999999999");

    private static final BigDecimal COUNT_LOWER_LIMIT = new BigDecimal("-9999999999999");
    /**
     * count is unboxed to a double for the comparisons, so a null count throws
     * NullPointerException rather than ValidationException.
     */
    private void validateCount() {
        if (COUNT_UPPER_LIMIT.doubleValue() < count) throw new ValidationException("upper limit of 99999999999 failed");
        if (COUNT_LOWER_LIMIT.doubleValue() > count) throw new ValidationException("lower limit of -9999999999999 failed");
    }
    
    
    /**
     * Owning side of R1 with a non-nullable a_one column; CascadeType.ALL carries persist, merge,
     * remove and refresh on this C through to the linked A.
     */
    @OneToOne(targetEntity = A.class, cascade = { CascadeType.ALL }, fetch = FetchType.LAZY)
    @JoinColumns(value = { @JoinColumn(name = "a_one", referencedColumnName = "one", nullable = false, insertable = true, updatable = true) })
    private A a_R1;
    
    public  A getA_R1() {
        return this.a_R1;
    }
    
    public  void setA_R1(A a_R1) {
        this.a_R1=a_R1;
    }
    
     /**
      * Also sets A's c_R1, which A's specialization count reads and which JPA does not fill in
      * from this side alone.
      */
     public  C relateAcrossR1(A a_R1) {
        setA_R1(a_R1);
        a_R1.setC_R1(this);
        return this;
    }
    
    /**
     * Nulls both sides and leaves a_R1 null, which the non-nullable a_one column does not accept.
     */
    public  C unrelateAcrossR1(A a_R1) {
        setA_R1(null);
        a_R1.setC_R1(null);
        return this;
    }

    
    
    
    
    
    /**
     * Fires before an update is flushed; a thrown exception propagates out of that flush.
     */
    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        validateCount();
    }
        
    /**
     * Checks only count; A's own callback checks its link count when the cascade persists it.
     */
    @javax.persistence.PrePersist
    void validateBeforePersist() {
        validateCount();
    }
        
    @Override
    public  java.lang.String getId() { return id;}
    
    public  void setId(java.lang.String id) { this.id=id;}
    
    public  java.lang.Integer getCount() { return count;}
    
    public  void setCount(java.lang.Integer count) { this.count=count;}
    
    public  C setCount_(java.lang.Integer count) {
        setCount(count);
        return this;
    }

    

    @Override
    public  C signal(final Event<C> event){
		return this;
	}

	



    @Override
    public C signal(final Event<C> event,final scala.concurrent.duration.Duration delay){
		return this;
	}

	



    @Override
    public C signal(final Event<C> event,final long time){
		// A time 3000 ms ahead gives a 3000 ms delay; a past time gives a negative one.
		return signal(event,Duration.create(time - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	
    
	public C cancelSignal(final String eventSignatureKey){
		return this;
	}
	
    public C cancelSignal(final Event<C> event){
		return cancelSignal(event.signatureKey());
	}

	
    
	@Override
	public C event(final Event<C> event){
		return this;
	}

	




    /**
     * Returns the managed copy, which may differ from this.
     */
    public C merge(EntityManager em) {
        return em.merge(this);
    }
    public C persist(EntityManager em) {
        em.persist(this);
        return this;
    }
    /**
     * Does not fall back to a new EntityManager, so one must be current.
     */
    public C persist() {
        Context.em().persist(this);
        return this;
    }
    public C remove(EntityManager em) {
        em.remove(this);
        return this;
    }
    /**
     * Removal cascades, so the linked A is removed along with this C.
     */
    public C remove() {
        Context.remove(this);
        return this;
    }
    public C delete() {
        return remove();
    }
    public C refresh(EntityManager em) {
        em.refresh(this);
        return this;
    }
    /**
     * The result holds the database state, since refresh runs after the merge.
     */
    public C load(EntityManager em) {
        return merge(em).refresh(em);
    }
    public C load() {
        return Context.load(this);
    }
    
    /**
     * Returns the Entity with the given id using the current entity
     * manager context (a transaction or not -- see {@link Context#em()}). If no such Entity
     * is found then reflects this with an absent Optional.
     * @param id
     */
    
    public static Optional<C> find(String id ) {
    	// A C found through the temporary EntityManager is detached once it closes in finally.
    	if (Context.em()!=null) 
			return Optional.fromNullable(Context.em().find(C.class, id));
		else {
			EntityManager em = Context.createEntityManager();
			try {
				C result=em.find(C.class, id);
				return Optional.fromNullable(result);
			}
			finally {
				em.close();
			}
		}
    }

    /**
     * Handle names follow the Java fields count and id, not the columns count_1 and category.
     */
    public static class Attribute {

        public static final NumericExpressionField<C> count = new NumericExpressionField<C>(new Field("count"));
        public static final StringExpressionField<C> id = new StringExpressionField<C>(new Field("id"));
    }

    
    
        /**
         * Fails if the static signaller has not been set yet.
         */
        public static SelectBuilder<C> select(BooleanExpression<C> where) {
        	return new SelectBuilder(where).entityClass(C.class).info(signaller.getInfo());
        }
        public static SelectBuilder<C> select() {
        	return select(null);
        };
    

}
