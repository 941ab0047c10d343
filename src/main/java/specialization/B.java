/*
 * Maps the entity stored in table b of schema specialization, keyed by a string id in column name,
 * with an integer attribute number stored in number_1. B is one of the two specializations of A
 * across R1 and owns the relationship: its a_one foreign key references A's column one and
 * cascades every operation to that A. Lifecycle callbacks check number's limits before inserts and
 * updates. Once Context.setEntityManagerFactory has installed the shared signaller, the
 * persistence methods work either through a given EntityManager or through Context.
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

@javax.persistence.Table(schema="specialization", name="b")



public class B implements xuml.tools.model.compiler.runtime.Entity<B> {
    /**
     * Set only through setSignaller_ from Context.setEntityManagerFactory; helper, create and
     * select all read it.
     */
    private static Signaller signaller;
    
     public B() {}
    
    	public B(java.lang.String id) {
    		super();
             this.id=id;
        }
    	public static B create(java.lang.String id) {
    		return new B(id);
    	}
    	
    	/**
    	 * Forwards to Context.create, which delegates to the signaller.
    	 */
    	public static B create(CreationEvent<B> creationEvent) {
    		return Context.create(B.class, creationEvent);
    	}
    
    
    
    
    static void setSignaller_(Signaller sig) {signaller=sig;};

    @javax.persistence.Transient
    private EntityHelper _helper;

    /**
     * Synchronized lazy creation, so each B gets a single helper tied to the signaller current at
     * first use.
     */
    public synchronized EntityHelper helper() {
        if (_helper==null) _helper = new EntityHelper(signaller,this);
        return _helper;
    }


    
    /**
     * Defaults to the empty string until set; as primary key it must be set before persisting.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name="name", nullable=false,length=4096)
    private java.lang.String id = new java.lang.String("");


    /**
     * For example, id n1 gives specialization.B:n1.
     */
    public java.lang.String uniqueId() {
        return B.class.getName() + ":" + getId();
    }


    
    @javax.persistence.Column(name="number_1", nullable=false)
    private java.lang.Integer number = new java.lang.Integer("0");

    private static final BigDecimal NUMBER_UPPER_LIMIT = new BigDecimal("99999999999");

    private static final BigDecimal NUMBER_LOWER_LIMIT = new BigDecimal("-9999999999999");
    /**
     * The Integer is unboxed and compared as a double, so a null number fails with
     * NullPointerException before any limit is checked.
     */
    private void validateNumber() {
        if (NUMBER_UPPER_LIMIT.doubleValue() < number) throw new ValidationException("upper limit of 99999999999 failed");
        if (NUMBER_LOWER_LIMIT.doubleValue() > number) throw new ValidationException("lower limit of -9999999999999 failed");
    }
    
    
    /**
     * Owning side of R1: the non-nullable a_one column holds A's key. CascadeType.ALL makes
     * persist, merge, remove and refresh on this B apply to its A as well, and A's own checks then
     * run.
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
      * Sets A's b_R1 as well; A's specialization check reads that field, and JPA does not fill it
      * in from this side alone.
      */
     public  B relateAcrossR1(A a_R1) {
        setA_R1(a_R1);
        a_R1.setB_R1(this);
        return this;
    }
    
    /**
     * Nulls this side too, leaving a_R1 null, which the non-nullable a_one column does not accept.
     */
    public  B unrelateAcrossR1(A a_R1) {
        setA_R1(null);
        a_R1.setB_R1(null);
        return this;
    }

    
    
    
    
    
    /**
     * Runs before an update is flushed; a failure propagates out of that flush.
     */
    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        validateNumber();
    }
        
    /**
     * Only number is checked here; A's link count is checked by A's own callback when the cascade
     * persists it.
     */
    @javax.persistence.PrePersist
    void validateBeforePersist() {
        validateNumber();
    }
        
    @Override
    public  java.lang.String getId() { return id;}
    
    public  void setId(java.lang.String id) { this.id=id;}
    
    public  java.lang.Integer getNumber() { return number;}
    
    public  void setNumber(java.lang.Integer number) { this.number=number;}
    
    public  B setNumber_(java.lang.Integer number) {
        setNumber(number);
        return this;
    }

    

    @Override
    public  B signal(final Event<B> event){
		return this;
	}

	



    @Override
    public B signal(final Event<B> event,final scala.concurrent.duration.Duration delay){
		return this;
	}

	



    @Override
    public B signal(final Event<B> event,final long time){
		// A time 2000 ms from now becomes a 2000 ms delay; earlier times give negative delays.
		return signal(event,Duration.create(time - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	
    
	public B cancelSignal(final String eventSignatureKey){
		return this;
	}
	
    public B cancelSignal(final Event<B> event){
		return cancelSignal(event.signatureKey());
	}

	
    
	@Override
	public B event(final Event<B> event){
		return this;
	}

	




    /**
     * The result is the managed instance, not necessarily this object.
     */
    public B merge(EntityManager em) {
        return em.merge(this);
    }
    public B persist(EntityManager em) {
        em.persist(this);
        return this;
    }
    /**
     * Needs Context.em() to be non-null; it does not open an EntityManager itself.
     */
    public B persist() {
        Context.em().persist(this);
        return this;
    }
    public B remove(EntityManager em) {
        em.remove(this);
        return this;
    }
    /**
     * Through the cascade, removing this B also removes its linked A.
     */
    public B remove() {
        Context.remove(this);
        return this;
    }
    public B delete() {
        return remove();
    }
    public B refresh(EntityManager em) {
        em.refresh(this);
        return this;
    }
    /**
     * Merges first so refresh acts on a managed instance, then reloads the database state.
     */
    public B load(EntityManager em) {
        return merge(em).refresh(em);
    }
    public B load() {
        return Context.load(this);
    }
    
    /**
     * Returns the Entity with the given id using the current entity
     * manager context (a transaction or not -- see {@link Context#em()}). If no such Entity
     * is found then reflects this with an absent Optional.
     * @param id
     */
    
    public static Optional<B> find(String id ) {
    	// The temporary EntityManager is closed in finally, so a B found that way is detached.
    	if (Context.em()!=null) 
			return Optional.fromNullable(Context.em().find(B.class, id));
		else {
			EntityManager em = Context.createEntityManager();
			try {
				B result=em.find(B.class, id);
				return Optional.fromNullable(result);
			}
			finally {
				em.close();
			}
		}
    }

    /**
     * Handles use the Java names number and id, not the columns number_1 and name.
     */
    public static class Attribute {

        public static final NumericExpressionField<B> number = new NumericExpressionField<B>(new Field("number"));
        public static final StringExpressionField<B> id = new StringExpressionField<B>(new Field("id"));
    }

    
    
        /**
         * Depends on the static signaller having been set.
         */
        public static SelectBuilder<B> select(BooleanExpression<B> where) {
        	return new SelectBuilder(where).entityClass(B.class).info(signaller.getInfo());
        }
        public static SelectBuilder<B> select() {
        	return select(null);
        };
    

}
