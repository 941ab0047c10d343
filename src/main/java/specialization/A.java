/*
 * Maps the persisted entity held in table a_1 of schema specialization. It is keyed by a string id
 * stored in column one, has an integer attribute two, and is the general side of relationship R1,
 * which links it to exactly one B or C. B and C own the a_one foreign key, so relateAcrossR1 and
 * unrelateAcrossR1 set both objects to keep the pair consistent in memory. JPA lifecycle callbacks
 * check the specialization count and the limits on two before each insert or update. The static
 * signaller that helper, create and select depend on is installed by
 * Context.setEntityManagerFactory.
 */
package specialization;

import com.google.common.base.Optional;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.TooManySpecializationsException;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@SuppressWarnings("all")


@javax.persistence.Entity

@javax.persistence.Table(schema="specialization", name="a_1")



public class A implements xuml.tools.model.compiler.runtime.Entity<A> {
    /**
     * Shared by every A instance and null until Context.setEntityManagerFactory calls
     * setSignaller_, so helper and select need that call to have happened first.
     */
    private static Signaller signaller;
    
     public A() {}
    
    	public A(java.lang.String id) {
    		super();
             this.id=id;
        }
    	public static A create(java.lang.String id) {
    		return new A(id);
    	}
    	
    	/**
    	 * Hands the class and creation event to Context.create, which forwards them to the shared
    	 * signaller.
    	 */
    	public static A create(CreationEvent<A> creationEvent) {
    		return Context.create(A.class, creationEvent);
    	}
    
    
    
    
    static void setSignaller_(Signaller sig) {signaller=sig;};

    /**
     * Transient, so JPA neither stores nor loads it; helper() rebuilds it lazily.
     */
    @javax.persistence.Transient
    private EntityHelper _helper;

    /**
     * Synchronized so concurrent first calls build only one EntityHelper per instance; the helper
     * keeps whichever signaller was set at that first call.
     */
    public synchronized EntityHelper helper() {
        if (_helper==null) _helper = new EntityHelper(signaller,this);
        return _helper;
    }


    
    @javax.persistence.Id
    @javax.persistence.Column(name="one", nullable=false,length=4096)
    private java.lang.String id = new java.lang.String("");


    /**
     * Qualifies the id with the class name so equal ids of different entity types stay distinct:
     * id x1 gives specialization.A:x1.
     */
    public java.lang.String uniqueId() {
        return A.class.getName() + ":" + getId();
    }


    
    @javax.persistence.Column(name="two", nullable=false)
    private java.lang.Integer two = new java.lang.Integer("0");

    private static final BigDecimal TWO_UPPER_LIMIT = new BigDecimal("99999999999");

    private static final BigDecimal TWO_LOWER_LIMIT = new BigDecimal("-9999999999999");
    /**
     * two is unboxed and widened to double before the comparisons, so a null two throws
     * NullPointerException rather than ValidationException.
     */
    private void validateTwo() {
        if (TWO_UPPER_LIMIT.doubleValue() < two) throw new ValidationException("upper limit of 99999999999 failed");
        if (TWO_LOWER_LIMIT.doubleValue() > two) throw new ValidationException("lower limit of -9999999999999 failed");
    }
    
    
    /**
     * Inverse side of R1: mappedBy points at B's a_R1, so the a_one column is written from B, and
     * a change made only to this field is not stored.
     */
    @OneToOne(mappedBy ="a_R1", fetch=FetchType.LAZY, targetEntity=B.class)
    private B b_R1;
    
    public  B getB_R1() {
        return this.b_R1;
    }
    
    public  void setB_R1(B b_R1) {
        this.b_R1=b_R1;
    }
    
     /**
      * Sets both ends so the in-memory graph matches what B persists; a null argument fails on the
      * second call after this side has already been set.
      */
     public  A relateAcrossR1(B b_R1) {
        setB_R1(b_R1);
        b_R1.setA_R1(this);
        return this;
    }
    
    /**
     * Clears both ends without checking that the given B is the one currently linked.
     */
    public  A unrelateAcrossR1(B b_R1) {
        setB_R1(null);
        b_R1.setA_R1(null);
        return this;
    }
    
    @OneToOne(mappedBy ="a_R1", fetch=FetchType.LAZY, targetEntity=C.class)
    private C c_R1;
    
    public  C getC_R1() {
        return this.c_R1;
    }
    
    public  void setC_R1(C c_R1) {
        this.c_R1=c_R1;
    }
    
     public  A relateAcrossR1(C c_R1) {
        setC_R1(c_R1);
        c_R1.setA_R1(this);
        return this;
    }
    
    public  A unrelateAcrossR1(C c_R1) {
        setC_R1(null);
        c_R1.setA_R1(null);
        return this;
    }

    
    
    
    /**
     * Counts the linked specializations. Zero throws RelationshipNotEstablishedException. Both
     * b_R1 and c_R1 set gives 2 and throws TooManySpecializationsException, so only exactly one
     * link passes.
     */
    private void validateSpecializationR1() {
        int count = 0;
        

        if (b_R1 != null) count += 1;


        if (c_R1 != null) count += 1;

        if (count == 0) throw new RelationshipNotEstablishedException("wrong number of specializations = " + count);
        if (count != 1) throw new TooManySpecializationsException("wrong number of specializations = " + count);
    }
    
    /**
     * An exception here propagates out of the flush or commit that triggered the update.
     */
    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        validateSpecializationR1();
        validateTwo();
    }
        
    /**
     * The same checks run before the first insert, so an A cannot be persisted without exactly one
     * linked B or C.
     */
    @javax.persistence.PrePersist
    void validateBeforePersist() {
        validateSpecializationR1();
        validateTwo();
    }
        
    @Override
    public  java.lang.String getId() { return id;}
    
    public  void setId(java.lang.String id) { this.id=id;}
    
    public  java.lang.Integer getTwo() { return two;}
    
    public  void setTwo(java.lang.Integer two) { this.two=two;}
    
    public  A setTwo_(java.lang.Integer two) {
        setTwo(two);
        return this;
    }

    

    @Override
    public  A signal(final Event<A> event){
		return this;
	}

	



    @Override
    public A signal(final Event<A> event,final scala.concurrent.duration.Duration delay){
		return this;
	}

	



    /**
     * Converts an absolute epoch-millisecond time into a delay: a time 5000 ms after now gives a
     * 5000 ms Duration, and a past time gives a negative one.
     */
    @Override
    public A signal(final Event<A> event,final long time){
		return signal(event,Duration.create(time - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	
    
	public A cancelSignal(final String eventSignatureKey){
		return this;
	}
	
    public A cancelSignal(final Event<A> event){
		return cancelSignal(event.signatureKey());
	}

	
    
	@Override
	public A event(final Event<A> event){
		return this;
	}

	




    /**
     * Returns the managed instance from the EntityManager, which may be a different object from
     * this.
     */
    public A merge(EntityManager em) {
        return em.merge(this);
    }
    public A persist(EntityManager em) {
        em.persist(this);
        return this;
    }
    /**
     * Calls Context.em() directly with no fallback, unlike remove() and load(), so an
     * EntityManager must already be current.
     */
    public A persist() {
        Context.em().persist(this);
        return this;
    }
    public A remove(EntityManager em) {
        em.remove(this);
        return this;
    }
    /**
     * Context.remove uses the current EntityManager, or else opens one, merges, removes and
     * commits in its own transaction.
     */
    public A remove() {
        Context.remove(this);
        return this;
    }
    public A delete() {
        return remove();
    }
    public A refresh(EntityManager em) {
        em.refresh(this);
        return this;
    }
    /**
     * The refresh overwrites the merged state with the database row, so unflushed edits on this
     * are not in the result.
     */
    public A load(EntityManager em) {
        return merge(em).refresh(em);
    }
    public A load() {
        return Context.load(this);
    }
    
    /**
     * Returns the Entity with the given id using the current entity
     * manager context (a transaction or not -- see {@link Context#em()}). If no such Entity
     * is found then reflects this with an absent Optional.
     * @param id
     */
    
    public static Optional<A> find(String id ) {
    	// Without a current EntityManager, a short-lived one is opened and then closed in finally,
    	// so the returned entity is detached.
    	if (Context.em()!=null) 
			return Optional.fromNullable(Context.em().find(A.class, id));
		else {
			EntityManager em = Context.createEntityManager();
			try {
				A result=em.find(A.class, id);
				return Optional.fromNullable(result);
			}
			finally {
				em.close();
			}
		}
    }

    /**
     * The strings are the Java field names: id's column is one, yet its handle is named id.
     */
    public static class Attribute {

        public static final NumericExpressionField<A> two = new NumericExpressionField<A>(new Field("two"));
        public static final StringExpressionField<A> id = new StringExpressionField<A>(new Field("id"));
    }

    
    
        /**
         * Reads the signaller's info, so setSignaller_ must have run first.
         */
        public static SelectBuilder<A> select(BooleanExpression<A> where) {
        	return new SelectBuilder(where).entityClass(A.class).info(signaller.getInfo());
        }
        public static SelectBuilder<A> select() {
        	return select(null);
        };
    

}
