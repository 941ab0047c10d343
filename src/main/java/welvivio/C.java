/*
 * Persists an entity in table c_1, keyed by a string id, with a required description. Each row
 * refers to one A and one B through non-nullable foreign keys c_a_one and c_b_one. C owns both R1
 * references, so setting them here decides the stored links; the relate methods also update the
 * inverse sets on A and B. Before each insert and update, the lifecycle callbacks validate the
 * description and throw ValidationException to stop the write.
 */
package welvivio;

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
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema="welvivio",name="c_1") 
public class C  implements xuml.tools.model.compiler.runtime.Entity<C>{
	private static Signaller signaller;
	@Transient private EntityHelper _helper;

	public C(){
			}
	
	public C(String id){
		this.id=id;
		}
	
	public static C create(String id){
		return new C(id);
	}

	public static C create(CreationEvent<C> creationEvent){
		return Context.create(C.class,creationEvent);
	}

	static void setSignaller_(Signaller sig){
		signaller=sig;
	}
			
	public synchronized EntityHelper helper(){
		if (_helper==null){
			_helper=new EntityHelper(signaller,this);		
		}
		return _helper;
	}

	@Id
@Column(name="c_one", nullable = false , length = 4096) 
	private String id = new String("");
	/**
	 * For example, id "3" gives "welvivio.C:3", so equal id text in A, B and C still yields
	 * distinct values.
	 */
	public String uniqueId() {
		return C.class.getName() + ":" + getId(); 
	} 

	/**
	 * Mapped as non-nullable and checked by validateDescription before every persist and update.
	 */
	@Column(name="description", nullable = false , length = 4096) 
	private String description = new String("");

	/**
	 * Checks run in order and the first failure throws. A null or zero-length description fails
	 * the min length check with "min length constraint not met" before any later rule is reached.
	 */
	private void validateDescription() {
		if (description != null && description.length() >= 1) {
		} else {
			throw new ValidationException("min length constraint not met");
		}
				if (description != null && description.startsWith("")){
				} else {
					throw new ValidationException("prefix constraint not met");
				}
				
				if (description != null && description.endsWith("")){
				} else {
					throw new ValidationException("suffix constraint not met");
				}

				if (description != null && Pattern.matches(".*",description)){
				} else {
					throw new ValidationException("validation pattern constraint not met");
				}

	}

	/**
	 * Owning reference for R1 to B. Its id becomes c_b_one, which may not be null when the row is
	 * written.
	 */
	@ManyToOne(targetEntity=B.class,fetch=FetchType.LAZY)
	@JoinColumns(value ={
			@JoinColumn(name="c_b_one",referencedColumnName="b_one",nullable=false,insertable=true,updatable=true)
	})
	private B b_R1 ;
	
	public B getB_R1(){
		return b_R1;
	}
	
	public void setB_R1(B b_R1  ){
		this.b_R1=b_R1;
	}

	/**
	 * Sets the owning reference first, then adds this to B's c_R1 so both ends agree in memory.
	 */
	public C relateAcrossR1(B b_R1 ){
		setB_R1(b_R1);
		b_R1.getC_R1().add(this);
		return this ;
	}
	
	/**
	 * The argument is used only to remove this from B's inverse set. The reference is cleared
	 * whichever B is passed.
	 */
	public C unrelateAcrossR1(B b_R1) {
		setB_R1(null);
		b_R1.getC_R1().remove(this);
		return this ;
	}

	/**
	 * Owning reference to A, stored in c_a_one and non-nullable like b_R1.
	 */
	@ManyToOne(targetEntity=A.class,fetch=FetchType.LAZY)
	@JoinColumns(value ={
			@JoinColumn(name="c_a_one",referencedColumnName="a_one",nullable=false,insertable=true,updatable=true)
	})
	private A a_R1 ;
	
	public A getA_R1(){
		return a_R1;
	}
	
	public void setA_R1(A a_R1  ){
		this.a_R1=a_R1;
	}

	public C relateAcrossR1(A a_R1 ){
		setA_R1(a_R1);
		a_R1.getC_R1().add(this);
		return this ;
	}
	
	public C unrelateAcrossR1(A a_R1) {
		setA_R1(null);
		a_R1.getC_R1().remove(this);
		return this ;
	}

    /**
     * Runs as a JPA callback, so a ValidationException here aborts the update.
     */
    @PreUpdate
    void validateBeforeUpdate(){
    	validateDescription();
	}

    @PrePersist 
    void validateBeforePersist(){
    	validateDescription();
    }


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
		this.description=description;
	}

/**
 * Chaining form of setDescription, e.g. C.create("1").setDescription_("text").persist().
 */
public C setDescription_(String description)	{
setDescription(description);
return this;	}

	public C signal(Event<C> event){
	  return this;	}

	public C signal(Event<C> event,Duration delay){
	  return this;	}
	
	  /**
	   * Converts an absolute epoch-millisecond time into a delay: with the clock at 500 and time
	   * 1500, the delay is 1000 ms.
	   */
	  public C signal(Event<C> event,long time){
		  return signal(event,Duration.create(time-System.currentTimeMillis(),TimeUnit.MILLISECONDS));
	  }
	
	  public C cancelSignal(String eventSignatureKey){
	  return this;
	}

	  public C cancelSignal(Event<C> event){
		  return cancelSignal(event.signatureKey());
	}

	  public C event(Event<C> event){
	  return this;
	}

	  /**
	   * Returns the managed instance from em.merge, which may be a different object from this.
	   */
	  public C merge(EntityManager em){
		return em.merge(this);
	}

	  public C persist(EntityManager em){
		em.persist(this);
		return this;
	}

	  public C persist(){
		Context.em().persist(this);
		return this;
	}

	  public C remove(EntityManager em){
		em.remove(this);
		return this;
	}
	
	public C remove(){
		Context.remove(this);
		return this;
	}

	public C delete(){
		return remove();
	}
	
	public C refresh(EntityManager em){
		em.refresh(this);
		return this;
	}

	/**
	 * Merges, then reloads the managed copy from the database and returns that copy.
	 */
	public C load(EntityManager em) {
		return merge(em).refresh(em);
	}
	
	public C load(){
		return Context.load(this);
	}

	/**
	 * Prefers Context's EntityManager and otherwise uses one that is closed in finally. The result
	 * is absent when no row has this id.
	 */
	public static Optional<C> find(String id) {
		if (Context.em()!=null){
			return Optional.fromNullable(Context.em().find(C.class, id));
		} else {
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
     * description is a direct column; b_R1.id and a_R1.id reach through the two owning references.
     */
    public static class Attribute  {
      public static final StringExpressionField<C> description = new StringExpressionField<>(new Field("description"));
      public static final StringExpressionField<C> id = new StringExpressionField<>(new Field("id"));
      public static final StringExpressionField<C> b_R1_id = new StringExpressionField(new Field("b_R1.id"));
      public static final StringExpressionField<C> a_R1_id = new StringExpressionField(new Field("a_R1.id"));
    }
    
    /**
     * Tags the builder with C.class and the signaller's info; setSignaller_ must have run first.
     */
    public static SelectBuilder<C> select(BooleanExpression<C> where) {
      return new SelectBuilder<>(where).entityClass(C.class)
              .info(signaller.getInfo());
    }
    
    public static SelectBuilder<C> select() {
      return select(null);
    }

}
