/*
 * Stores one persistent entity in table a_1 of schema extensions, with a provider-generated
 * integer id and required email and postcode columns. Both columns are checked before every insert
 * and update. Lookups by id and by the email and postcode pair each come in two forms, one that
 * opens and closes its own entity manager and one that uses a supplied manager. Other persistence
 * calls go through Context. Context must have its entity manager factory set before helper() or
 * select() is used, since that installs the static signaller they read.
 */
package extensions;

import com.google.common.base.Optional;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema="extensions", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {

     public A(){}
     public A(Integer id) {
          this.id = id;
     }
     
     public static A create(Integer id) {
          return new A(id);
     }

     public static A create(CreationEvent<A> creationEvent) {
    	 return Context.create(A.class, creationEvent);
     }

     /**
      * Shared by all instances and set only through setSignaller_, which Context calls when its
      * entity manager factory is configured; it is null until then.
      */
     private static Signaller signaller;

     static void setSignaller_(Signaller sig) {
          signaller = sig;
     }
         
     @Transient
     private EntityHelper _helper;

     /**
      * Lazily builds the transient helper under the instance lock, binding it to the signaller
      * present at the first call.
      */
     public synchronized EntityHelper helper() {
    	 if (_helper==null)
    		 _helper = new EntityHelper(signaller, this);
    	 return _helper;
     }
     
     /**
      * Assigned by the provider, so it is null until the entity is persisted, and uniqueId before
      * then yields "extensions.A:null".
      */
     @Id()
     @GeneratedValue(strategy = GenerationType.AUTO)
     @Column(name = "one", nullable = false)
     private Integer id;

     /**
      * Joins the class name and id, so id 12 gives "extensions.A:12".
      */
     public String uniqueId() {
    	 return A.class.getName() + ":" + getId();
     }
     
     @Column(name = "email", nullable = false, length=4096)
     private String email = new String("");

     /**
      * Every check also fails on null, so a null email is always rejected, and with the min length
      * message because that check comes first.
      */
     private void validateEmail() {
    	 if (email==null || email.length()<1)
    		throw new ValidationException("min length constraint not met");
    	 if (email==null || !(email.startsWith("")))
    		throw new ValidationException("prefix constraint not met");
    	 if (email==null || !(email.endsWith("")))
    		throw new ValidationException("suffix constraint not met");
    	 if (email==null || !java.util.regex.Pattern.matches(".*", email))
    		throw new ValidationException("validation pattern constraint not met");
     }
     /**
      * Starts at 0; validatePostcode unboxes this field, so setting it to null makes validation
      * throw NullPointerException instead of ValidationException.
      */
     @Column(name = "postcode", nullable = false)
     private Integer postcode = new Integer("0");
     
     private static final java.math.BigDecimal POSTCODE_UPPER_LIMIT = new java.math.BigDecimal("99999999999");
     private static final java.math.BigDecimal POSTCODE_LOWER_LIMIT = new java.math.BigDecimal("-9999999999999");

     /**
      * Widens the postcode to double and compares it with each BigDecimal limit converted to
      * double, rejecting values above the upper or below the lower limit.
      */
     private void validatePostcode() {
		if (POSTCODE_UPPER_LIMIT.doubleValue() < postcode) throw new ValidationException("upper limit of 99999999999 failed"); 
		if (POSTCODE_LOWER_LIMIT.doubleValue() > postcode) throw new ValidationException("lower limit of -9999999999999 failed"); 
     }

     /**
      * Email checks run before postcode checks, so an entity failing both reports only the email
      * error.
      */
     @PreUpdate
     void validateBeforeUpdate() {
    	 validateEmail();
    	 validatePostcode();
     }

     @PrePersist
     void validateBeforePersist() {
    	 validateEmail();
    	 validatePostcode();
     }
     
     /** @return Integer */
     @Override
     public Integer getId(){
          return id;
     }
     /** Set Integer @param id */
     public void setId(Integer id){
          this.id = id;
     }
     /** @return String */
     public String getEmail(){
          return email;
     }
     /** Set String @param email */
     public void setEmail(String email){
          this.email = email;
     }
     /** Set String @param email */
     public A setEmail_(String email){
          setEmail(email);
          return this;
     }
     /** @return Integer */
     public Integer getPostcode(){
          return postcode;
     }
     /** Set Integer @param postcode */
     public void setPostcode(Integer postcode){
          this.postcode = postcode;
     }
     /** Set Integer @param postcode */
     public A setPostcode_(Integer postcode){
          setPostcode(postcode);
          return this;
     }
     @Override
     public A signal(xuml.tools.model.compiler.runtime.Event<A> event) {
    	 return this;
     }
     @Override public A signal(xuml.tools.model.compiler.runtime.Event<A> event, Duration delay) {
    	 return this;
     }
     /**
      * Turns an absolute epoch-millisecond time into a delay from now: a time 2000 ms ahead
      * becomes a 2000 ms Duration, and a past time becomes a negative one.
      */
     @Override public A signal(xuml.tools.model.compiler.runtime.Event<A> event, long time) {
    	 return signal(event,Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
     }
     public A cancelSignal(String eventSignatureKey) {
    	 return this;
     }
     public A cancelSignal(xuml.tools.model.compiler.runtime.Event<A> event) {
    	 return cancelSignal(event.signatureKey());
     }
     @Override public A event(xuml.tools.model.compiler.runtime.Event<A> event) {
    	 return this;
     }
     /**
      * The result is the managed copy, which can differ from this instance.
      */
     public A merge(EntityManager em) {
    	 return em.merge(this);
     }
     public A persist(EntityManager em) {
    	 em.persist(this); 
    	 return this;
     }
     /**
      * Requires a current entity manager from Context.em() and never opens one itself.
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
      * Goes through Context.remove, which merges and commits in its own transaction when no
      * manager is current.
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
      * Merges and then refreshes the merged copy, so the caller must use the returned object
      * rather than this one.
      */
     public A load(EntityManager em) {
    	return  this.merge(em).refresh(em);
     }
     public A load() {
    	return  Context.load(this);
     }
     /**
      * Prefers the current entity manager; otherwise it opens a temporary one and closes it in
      * finally, leaving the result detached. The result is absent when no row matches.
      */
     public static Optional<A> find(Integer id) {
    	if (Context.em()!=null)
    		return Optional.fromNullable(Context.em().find(A.class,id));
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
     * Always opens a fresh entity manager, even if one is current, and closes it after reading;
     * the list is empty when no row matches and has at most one element because id is the key.
     */
    public static List<A> findById(Integer id) { 
    	EntityManager em = Context.createEntityManager();
    	List<A> list=em.createQuery("select e from A e where e.id=:id")
    			.setParameter("id",id). 
    				getResultList();
    	em.close();
    	return list;
    }
    /**
     * Runs the same query on the supplied manager and leaves it open for the caller.
     */
    public static List<A> findById(EntityManager em, Integer id) { 
    	List<A> list=em.createQuery("select e from A e where e.id=:id")
    			.setParameter("id",id)
    				.getResultList();
    	return list;
    }
    
    
    
    
    /**
     * Both values must match; several rows sharing the same email and postcode all appear in the
     * list.
     */
    public static List<A> findByEmailPostcode(String email, Integer postcode) { 
    	EntityManager em = Context.createEntityManager();
    	List<A> list=em.createQuery("select e from A e where e.email=:email and e.postcode=:postcode")
    			.setParameter("email",email). 
    			setParameter("postcode", postcode). 
    				getResultList();
    	em.close();
    	return list;
    }
    /**
     * Uses the supplied manager, so the results stay managed by it and it remains open.
     */
    public static List<A> findByEmailPostcode(EntityManager em, String email, Integer postcode) { 
    	List<A> list=em.createQuery("select e from A e where e.email=:email and e.postcode=:postcode")
    			.setParameter("email",email)
    			.setParameter("postcode", postcode)
    				.getResultList();
    	return list;
    }
    
    
    
     
    /**
     * Query field handles for email, postcode and id, typed by kind for building where conditions
     * in select.
     */
    public static class Attribute {
        public static final StringExpressionField<A> email = new StringExpressionField<A>(new Field("email"));
        public static final NumericExpressionField<A> postcode = new NumericExpressionField<A>(new Field("postcode"));
        public static final NumericExpressionField<A> id = new NumericExpressionField<A>(new Field("id"));
    }
    /**
     * Depends on the static signaller's info, so Context must have been given an entity manager
     * factory first.
     */
    public static SelectBuilder<A> select(BooleanExpression<A> where) {
    	return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
    }
    public static SelectBuilder<A> select() {
    	return select(null);
    }

}
