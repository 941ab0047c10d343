/*
 * Stores one persistent entity in table a_1 of schema bytes. The entity has a string key and one
 * required byte-array column, and the array's length is checked to lie between 1 and 100000000
 * bytes before every insert and update. Persistence calls either take an explicit EntityManager or
 * go through Context. Context supplies the current entity manager or opens a short-lived one.
 * Context.setEntityManagerFactory must run before helper() or select() is used, because it
 * installs the static signaller both of them read.
 */
package bytes;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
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
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema="bytes", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {

     public A(){}
     public A(String id) {
          this.id = id;
     }
     
     public static A create(String id) {
          return new A(id);
     }

     public static A create(CreationEvent<A> creationEvent) {
    	 return Context.create(A.class, creationEvent);
     }

     /**
      * Shared by all instances and set only through setSignaller_, which Context calls when its
      * entity manager factory is configured; it stays null until then.
      */
     private static Signaller signaller;

     static void setSignaller_(Signaller sig) {
          signaller = sig;
     }
         
     /**
      * Kept out of the database and built on first use.
      */
     @Transient
     private EntityHelper _helper;

     /**
      * Synchronized on the instance so concurrent first calls get a single helper; the helper
      * captures whatever signaller is set at that moment.
      */
     public synchronized EntityHelper helper() {
    	 if (_helper==null)
    		 _helper = new EntityHelper(signaller, this);
    	 return _helper;
     }
     
     @Id()
     @Column(name = "a_one", nullable = false, length=4096)
     private String id = new String("");

     /**
      * Joins the class name and id, so an id of "x7" gives "bytes.A:x7".
      */
     public String uniqueId() {
    	 return A.class.getName() + ":" + getId();
     }
     
     /**
      * Marked for lazy loading, so a provider that honours the hint reads the bytes only when they
      * are first accessed on a managed instance.
      */
     @Lob()
     @Basic(fetch = FetchType.LAZY)
     @Column(name = "a_two", nullable = false)
     private byte[] aTwo = new byte[]{};

     /**
      * Accepts only 1 to 100000000 bytes; a null array fails the first check, so aTwo must be set
      * to a non-empty array before the entity is written.
      */
     private void validateATwo() {
    	 if (aTwo==null || aTwo.length<1)
    		throw new ValidationException("min length constraint not met");
    	 if (aTwo==null || aTwo.length>100000000)
    		throw new ValidationException("max length constraint not met");
     }

     @PreUpdate
     void validateBeforeUpdate() {
    	 validateATwo();
     }

     @PrePersist
     void validateBeforePersist() {
    	 validateATwo();
     }
     
     /** @return String */
     @Override
     public String getId(){
          return id;
     }
     /** Set String @param id */
     public void setId(String id){
          this.id = id;
     }
     /** @return byte[] */
     public byte[] getATwo(){
          return aTwo;
     }
     /** Set byte[] @param aTwo */
     public void setATwo(byte[] aTwo){
          this.aTwo = aTwo;
     }
     /** Set byte[] @param aTwo */
     public A setATwo_(byte[] aTwo){
          setATwo(aTwo);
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
      * Turns an absolute time in epoch milliseconds into a delay from now: a time 5000 ms ahead
      * gives a 5000 ms Duration, and a past time gives a negative one.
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
      * Returns the copy managed by the entity manager, which can be a different object from this
      * one.
      */
     public A merge(EntityManager em) {
    	 return em.merge(this);
     }
     public A persist(EntityManager em) {
    	 em.persist(this); 
    	 return this;
     }
     /**
      * Needs a current entity manager from Context.em(); it does not open one of its own.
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
      * Context.remove uses the caller's open entity manager, or else opens, commits and closes one
      * of its own.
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
      * Refreshes the merged copy, so the result reflects database state and need not be this
      * instance.
      */
     public A load(EntityManager em) {
    	return  this.merge(em).refresh(em);
     }
     public A load() {
    	return  Context.load(this);
     }
     /**
      * Uses the current entity manager when one is open; otherwise it opens a temporary one and
      * closes it in finally, which leaves the returned entity detached. The result is absent when
      * no row has the id.
      */
     public static Optional<A> find(String id) {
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
     * Query field handles that name the entity's attributes when building where conditions for
     * select.
     */
    public static class Attribute {
        public static final StringExpressionField<A> aTwo = new StringExpressionField<A>(new Field("aTwo"));
        public static final StringExpressionField<A> id = new StringExpressionField<A>(new Field("id"));
    }
    /**
     * Reads the static signaller's info, so Context.setEntityManagerFactory must have been called
     * first.
     */
    public static SelectBuilder<A> select(BooleanExpression<A> where) {
    	return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
    }
    public static SelectBuilder<A> select() {
    	return select(null);
    }

}
