/*
 * Maps a persistent entity keyed by a single string column, holding a description and two
 * mandatory many-to-one links across R1, one to A and one to B. Before each insert and update, it
 * checks that both links are set and that the description is not empty. The relate methods keep
 * each target's collection in step with the owning field here. Persistence and lookup either take
 * an EntityManager or go through Context, which injects the shared signaller used by helper and
 * select.
 */
package ralvazo;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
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
@javax.persistence.Table(schema = "ralvazo", name = "c_1")
public class C implements xuml.tools.model.compiler.runtime.Entity<C> {
	

	    
	/**
	 * Injected by Context.setEntityManagerFactory and null until then, so helper and select need
	 * that call first.
	 */
	private static Signaller signaller;
	@Transient
	private EntityHelper _helper;

	public C() {
	}

	public C(String id) {
		this.id = id;
	}

	public static C create(String id) {
		return new C(id);
	}

	public static C create(CreationEvent<C> creationEvent) {
		return Context.create(C.class, creationEvent);
	}

	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	/**
	 * Built once under the lock, from the signaller set at the time of the first call.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}

	
	    /**
	     * The primary key, stored in column c_one; uniqueId prefixes it with the class name, so id
	     * k1 gives ralvazo.C:k1.
	     */
	    @Id
	    @Column(name = "c_one", nullable = false, length = 4096)
	    private String id = new String("");
	    public String uniqueId(){
	    	return C.class.getName()+":"+getId();
	    }
	
	    @Column(name = "description", nullable = false, length = 4096)
	    private String description = new String("");
	    private void validateDescription() {
	        if (description==null || description.length() < 1)
	            throw new ValidationException("min length constraint not met");
	            		if (description!=null && !description.startsWith(""))
			            throw new ValidationException("prefix constraint not met");
			        
		        if (description!=null && !description.endsWith(""))
		            throw new ValidationException("suffix constraint not met");
		        
		        if (description!=null && !Pattern.matches(".*", description))
		            throw new ValidationException("validation pattern constraint not met");
		        
	        }            
	
	    /**
	     * C owns this link: its c_b_one column refers to B's b_one column, and nullable false is
	     * matched by the check before insert and update.
	     */
	    @ManyToOne(targetEntity = B.class)
	     @JoinColumns(@JoinColumn(name = "c_b_one", referencedColumnName = "b_one", nullable = false, insertable = true, updatable = true))
	     private B b_R1;
	    private void _validateB_R1(){
	     if (b_R1 == null)
			throw new RelationshipNotEstablishedException("? not established and is mandatory");
	    }    
	    public B getB_R1() {
			return b_R1;
		}

		public void setB_R1(B b_R1) {
			this.b_R1 = b_R1;
		}

	    /**
	     * Sets the owning field first, then adds this to B's collection so both sides agree in
	     * memory; a null argument throws only after the field has already been cleared.
	     */
	    public C  relateAcrossR1(B b_R1){
	    	setB_R1(b_R1);
	    	b_R1.getC_R1().add(this);
	    	return this;
	    }

		/**
		 * Leaves the mandatory field null, so the next insert or update throws
		 * RelationshipNotEstablishedException unless another B is related first.
		 */
		public C  unrelateAcrossR1(B b_R1){
	    	setB_R1(null);
	    	b_R1.getC_R1().remove(this);
	    	return this;
	    }
		
	    /**
	     * Same shape as the B link: column c_a_one refers to A's a_one column and must be set
	     * before flush.
	     */
	    @ManyToOne(targetEntity = A.class)
	     @JoinColumns(@JoinColumn(name = "c_a_one", referencedColumnName = "a_one", nullable = false, insertable = true, updatable = true))
	     private A a_R1;
	    private void _validateA_R1(){
	     if (a_R1 == null)
			throw new RelationshipNotEstablishedException("? not established and is mandatory");
	    }    
	    public A getA_R1() {
			return a_R1;
		}

		public void setA_R1(A a_R1) {
			this.a_R1 = a_R1;
		}

	    public C  relateAcrossR1(A a_R1){
	    	setA_R1(a_R1);
	    	a_R1.getC_R1().add(this);
	    	return this;
	    }

		/**
		 * As with B, a later insert or update throws until another A is related.
		 */
		public C  unrelateAcrossR1(A a_R1){
	    	setA_R1(null);
	    	a_R1.getC_R1().remove(this);
	    	return this;
	    }
		
	/**
	 * Checks the A link, then the B link, then the description, so the first failure in that order
	 * is the one reported.
	 */
	@PreUpdate
	void validateBeforeUpdate() {
				_validateA_R1();
				_validateB_R1();
					validateDescription();
			}
    @PrePersist
    void validateBeforePersist() {
				_validateA_R1();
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
	  /**
	   * Returns this so the setter can be chained after create.
	   */
	  public C setDescription_(String description) {
			setDescription(description);
			return this;
		}
	
	
	@Override
	public C signal(Event<C> event ) {
		return this;
	}
	

	@Override
	public C signal(Event<C> event, Duration delay) {
		return this;
	}
	
	 /**
     * Sends a signal using the end time as a timestamp rather than a delay.
     */
	@Override
	public C signal(Event<C> event, long time) {
		// Converts the absolute time to a delay from now; for example, a time 2000 ms ahead gives
		// a 2000 ms Duration, and a past time gives a negative one.
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	public C cancelSignal(String eventSignatureKey){
		return this;
	}
	
	public C cancelSignal(Event<C> event){
		return cancelSignal(event.signatureKey());
	}
	
	@Override
	public C event(Event<C> event ){
		return this;
	}
	
	

	public C merge(EntityManager em) {
		return em.merge(this);
	}

	public C persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public C persist() {
		Context.em().persist(this);
		return this;
	}

	public C remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public C remove() {
		Context.remove(this);
		return this;
	}

	// same as remove
	public C delete() {
		return remove();
	}

	public C refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}
	
	/**
     * Merges the entity into the persistent context in the given entity manager and
     * then refreshes from the database throwing away any local changes.
     */
    public C load(EntityManager em){
    	// Returns the managed copy that merge produced, refreshed from the database, rather than
    	// this object.
    	return merge(em).refresh(em);
    }
    
   

    public C load() {
        return Context.load(this);
    }
    
    /**
     * Reuses Context's current entity manager when there is one; otherwise it opens one for this
     * lookup alone and closes it in finally, so the result comes back detached, or absent when no
     * row has the id.
     */
    public static Optional<C> find(String id){
    	if (Context.em() != null)
            return Optional.fromNullable(Context.em().find(C.class, id));
        else {
            EntityManager em = Context.createEntityManager();
            try {
                C result = em.find(C.class, id);
                return Optional.fromNullable(result);
            } finally {
                em.close();
            }
        }
    }
    
    
    /**
     * Query field paths: b_R1.id and a_R1.id go through the links to the related entity's id.
     */
    public static class Attribute {
    		    
        public static final StringExpressionField<C> description = new StringExpressionField<C>(new Field("description"));
    		    
        public static final StringExpressionField<C> id = new StringExpressionField<C>(new Field("id"));
           
		public static final StringExpressionField<C> b_R1_id = new StringExpressionField<C>(new Field("b_R1.id"));

		public static final StringExpressionField<C> a_R1_id = new StringExpressionField<C>(new Field("a_R1.id"));
    		    
	}
	
	/**
	 * Reads info from the static signaller, so Context.setEntityManagerFactory must have run
	 * first.
	 */
	public static SelectBuilder<C> select(BooleanExpression<C> where) {
		return new SelectBuilder<C>(where) //
				.entityClass(C.class) //
				.info(signaller.getInfo());
	}
	
	public static SelectBuilder<C> select() {
		return select(null);
	}
    
    


}
