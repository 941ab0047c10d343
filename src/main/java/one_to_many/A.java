/*
 * Maps a persistent entity whose identity is a two-part embedded key and which holds a one-to-many
 * association to B across R1. Before each insert and update, its key parts are checked. The
 * association is kept consistent on both sides in memory. A static Signaller, injected through
 * setSignaller_, backs both the lazily built helper and the select queries. Persistence calls
 * either take an EntityManager or go through Context, and each signal method returns the same
 * instance so calls can be chained.
 */
package one_to_many;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity()
@javax.persistence.Table(schema = "one_to_many", name = "a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {
	

	    
	/**
	 * Shared by every A instance and null until setSignaller_ is called; select dereferences it,
	 * so queries need it set first.
	 */
	private static Signaller signaller;
	@Transient
	private EntityHelper _helper;

	public A() {
	}

	public A(AId id) {
		this.id = id;
	}

	public static A create(AId id) {
		return new A(id);
	}

	public static A create(CreationEvent<A> creationEvent) {
		return Context.create(A.class, creationEvent);
	}

	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the helper captures the
	 * signaller current at that first call, so a later setSignaller_ does not change an existing
	 * helper.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}

	/**
	 * Composite key stored in A's own table as the columns a_two and a_one; it is Serializable and
	 * defines equals and hashCode over both parts, as JPA requires of an embedded id.
	 */
	@Embeddable
	    public static class AId implements Serializable {
	    	public AId(){}
	    	public AId(String aTwo,String aOne){
	    		this.aTwo=aTwo;
				this.aOne=aOne;
	    	}
	    	@Column(name = "a_two", nullable = false, length = 4096)
	    private String aTwo = new String("");
	    /**
	     * Rejects a null or empty value with the min length message before any other check runs;
	     * it is called only from the entity's lifecycle callbacks, so the setters accept any value
	     * until flush.
	     */
	    private void validateATwo() {
	        if (aTwo==null || aTwo.length() < 1)
	            throw new ValidationException("min length constraint not met");
	            		if (aTwo!=null && !aTwo.startsWith(""))
			            throw new ValidationException("prefix constraint not met");
			        
		        if (aTwo!=null && !aTwo.endsWith(""))
		            throw new ValidationException("suffix constraint not met");
		        
		        if (aTwo!=null && !Pattern.matches(".*", aTwo))
		            throw new ValidationException("validation pattern constraint not met");
		        
	        }            
	    @Column(name = "a_one", nullable = false, length = 4096)
	    private String aOne = new String("");
	    private void validateAOne() {
	        if (aOne==null || aOne.length() < 1)
	            throw new ValidationException("min length constraint not met");
	            		if (aOne!=null && !aOne.startsWith(""))
			            throw new ValidationException("prefix constraint not met");
			        
		        if (aOne!=null && !aOne.endsWith(""))
		            throw new ValidationException("suffix constraint not met");
		        
		        if (aOne!=null && !Pattern.matches(".*", aOne))
		            throw new ValidationException("validation pattern constraint not met");
		        
	        }            
	        
	        

	    public String getATwo() {
	       return aTwo;
	    }

	    public void setATwo(String aTwo) {
	        this.aTwo = aTwo;
	    }
	    public String getAOne() {
	       return aOne;
	    }

	    public void setAOne(String aOne) {
	        this.aOne = aOne;
	    }

	    /**
	     * A part left unset by the builder shows as null.
	     */
	    @Override
	       public String toString() {
	       StringBuffer _s = new StringBuffer();
	       _s.append("AId [");
	       _s.append("aTwo=");_s.append(aTwo);_s.append(",");
_s.append("aOne=");_s.append(aOne);
	       _s.append("]");
	       return _s.toString();
	    }

	    /**
	     * Compares classes exactly, so an instance of a subclass never equals an AId;
	     * Objects.equal treats two null parts as equal, which matters for ids built with a part
	     * left unset.
	     */
	    @Override
	    public boolean equals(Object obj) {
	       if (obj == null) {
	           return false;
	       }
	       if (getClass() != obj.getClass()) {
	           return false;
	       }

	       AId other = (AId) obj;
	       return Objects.equal(aTwo, other.aTwo) 
	       && Objects.equal(aOne, other.aOne) ;
	    }

	    @Override
	    public int hashCode() {
	       // Hashes the same two parts that equals compares, so equal ids give equal hash codes.
	       return Objects.hashCode(aTwo, aOne);
	       
	    }

	    public static Builder builder(){
	        return new Builder();
	    }

	    /**
	     * Copies the builder's values as they are, nulls included, replacing the defaults from the
	     * field initializers.
	     */
	    public AId(Builder builder) {
	         aTwo = builder.aTwo;
	         aOne = builder.aOne;
	    }

	    public static class Builder{
	          private String aTwo ;
	          private String aOne ;
	          
	        public Builder aTwo(String aTwo){
	             this.aTwo=aTwo;
	             return this;
	        }
	        public Builder aOne(String aOne){
	             this.aOne=aOne;
	             return this;
	        }
	        

	        public AId build() {
	              return new AId(this);
	        }
	    }
	 }

    @EmbeddedId
	    private AId id;
    /**
     * Joins the class name and the key's toString; for example, an id with aTwo x and aOne y gives
     * one_to_many.A:AId [aTwo=x,aOne=y].
     */
    public String uniqueId(){
    	return A.class.getName()+":"+getId();
    }
	
	  /**
	   * This is the mappedBy side: B's a_R1 field owns the foreign key, so only B's side changes
	   * the database. MERGE, REFRESH and REMOVE cascade to the Bs, so deleting an A deletes its
	   * Bs, but PERSIST does not cascade, so new Bs must be persisted on their own.
	   */
	  @OneToMany(mappedBy="a_R1",cascade     = {CascadeType.MERGE, CascadeType.REFRESH, CascadeType.REMOVE},
	            fetch       = FetchType.LAZY, targetEntity = B.class)
	     private Set<B> b_R1 = Sets.newHashSet();
	    

		public Set<B> getB_R1() {
			return b_R1;
		}

		public void setB_R1(Set<B> b_R1) {
			this.b_R1 = b_R1;
		}
		
	    /**
	     * Updates both ends in memory: the set here and the owning reference on B, without which
	     * the link would not be written.
	     */
	    public A  relateAcrossR1(B b_R1){
	    	getB_R1().add(b_R1);
	    	b_R1.setA_R1(this);
	    	return this;
	    }

		/**
		 * Clears B's owning reference as well as removing it from the set, so B no longer points
		 * at this A.
		 */
		public A  unrelateAcrossR1(B b_R1){
	    	getB_R1().remove(b_R1);
	    	b_R1.setA_R1(null);
	    	return this;
	    }
		
	/**
	 * Checks aOne before aTwo, so when both are invalid the aOne failure is the one reported; the
	 * ValidationException propagates out of the flush.
	 */
	@PreUpdate
	void validateBeforeUpdate() {
						id.validateAOne();
							id.validateATwo();
					
			}
    /**
     * Runs the same checks as the update callback, before the first insert.
     */
    @PrePersist
    void validateBeforePersist() {
						id.validateAOne();
							id.validateATwo();
					
			}
	   @Override
	public A.AId getId() {
		    return id;
		}
	
	  public void setId(A.AId id) {
	       this.id = id;
	   }
	
	
	@Override
	public A signal(Event<A> event ) {
		return this;
	}
	

	@Override
	public A signal(Event<A> event, Duration delay) {
		return this;
	}
	
	 /**
     * Sends a signal using the end time as a timestamp rather than a delay.
     */
	@Override
	public A signal(Event<A> event, long time) {
		// Turns the absolute time into a delay from now; for example, a time 5000 ms ahead gives a
		// 5000 ms Duration, and a time already past gives a negative one.
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	public A cancelSignal(String eventSignatureKey){
		return this;
	}
	
	public A cancelSignal(Event<A> event){
		return cancelSignal(event.signatureKey());
	}
	
	@Override
	public A event(Event<A> event ){
		return this;
	}
	
	

	/**
	 * Returns the managed instance from the EntityManager, which may be a different object from
	 * this one, so further changes should go to the returned object.
	 */
	public A merge(EntityManager em) {
		return em.merge(this);
	}

	public A persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public A persist() {
		Context.em().persist(this);
		return this;
	}

	public A remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public A remove() {
		Context.remove(this);
		return this;
	}

	// same as remove
	public A delete() {
		return remove();
	}

	public A refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}
	
	/**
     * Merges the entity into the persistent context in the given entity manager and
     * then refreshes from the database throwing away any local changes.
     */
    public A load(EntityManager em){
    	// Returns the managed copy from merge, not this, after refresh has overwritten it with the
    	// stored state.
    	return merge(em).refresh(em);
    }
    
   

    public A load() {
        return Context.load(this);
    }
    
    /**
     * Returns absent when no row has the key; when there is no current entity manager, it opens
     * its own and closes it in finally, so the result comes back detached.
     */
    public static Optional<A> find(AId id){
    	if (Context.em() != null)
            return Optional.fromNullable(Context.em().find(A.class, id));
        else {
            EntityManager em = Context.createEntityManager();
            try {
                A result = em.find(A.class, id);
                return Optional.fromNullable(result);
            } finally {
                em.close();
            }
        }
    }
    
    
    /**
     * Query field handles: paths starting with id. reach into the embedded key, and paths starting
     * with b_R1. go through the R1 association to B's fields.
     */
    public static class Attribute {
    		    
        public static final StringExpressionField<A> aTwo = new StringExpressionField<A>(new Field("id.aTwo"));
    		    
        public static final StringExpressionField<A> aOne = new StringExpressionField<A>(new Field("id.aOne"));
        
        public static final StringExpressionField<A> b_R1_bOne = new StringExpressionField<A>(new Field("b_R1.bOne"));    		    
        public static final StringExpressionField<A> b_R1_bTwo = new StringExpressionField<A>(new Field("b_R1.bTwo"));    		    
	}
	
	/**
	 * Reads info from the static signaller, so setSignaller_ must have run; select() calls this
	 * with a null condition.
	 */
	public static SelectBuilder<A> select(BooleanExpression<A> where) {
		return new SelectBuilder<A>(where) //
				.entityClass(A.class) //
				.info(signaller.getInfo());
	}
	
	public static SelectBuilder<A> select() {
		return select(null);
	}
    
    


}
