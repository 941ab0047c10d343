/*
 * Persistent entity stored in table a_1 of schema albera, keyed by a string id and carrying four
 * further required string attributes. Before each insert or update, JPA callbacks run one
 * validator per attribute, and the first one that fails throws a ValidationException that aborts
 * the write. Persistence helpers either take an EntityManager directly or go through Context,
 * which uses the current EntityManager or opens a short-lived one. The static signaller is
 * installed by Context when its EntityManagerFactory is set, and it feeds both the lazily built
 * helper and the query builder returned by select.
 */
package albera;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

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

/**
 * Each unique constraint covers a pair of columns. Two rows may share a_two as long as their
 * a_three values differ, but they may not share both.
 */
@Entity
@Table(
    schema="albera",
    name="a_1",
      uniqueConstraints = {
          @UniqueConstraint(columnNames = {"a_three", "a_two"}),
          @UniqueConstraint(columnNames = {"a_four", "a_five"}) 
      })
public class A  implements xuml.tools.model.compiler.runtime.Entity<A>  {

  // Shared by all instances. It is null until Context.setEntityManagerFactory calls setSignaller_,
  // and it is replaced each time that method runs.
  private static Signaller signaller;
  
  // Transient, so the helper is never written to a column and is built per instance on first use.
  @Transient
  private EntityHelper _helper;
  
  
  // No-argument constructor for JPA. It leaves the four attributes as empty strings, which fail
  // the length checks if the entity is persisted unchanged.
  public A() {
  }

  public A(String id) {
    this.id = id;
  }

  // Only builds the object in memory; nothing is stored until persist is called.
  public static A create(String id) {
    return new A(id);
  } 
  
  // Delegates to the signaller through Context, so Context must already have an
  // EntityManagerFactory set.
  public static A create(CreationEvent<A> creationEvent) {
      return Context.create(A.class, creationEvent);
  }

  // Package-private, so only classes in albera, such as Context, can replace the shared signaller.
  static void setSignaller_(Signaller sig) {
      signaller = sig;
  }  
      
  // Synchronized so that concurrent first calls on one instance build only one helper. The helper
  // is built with whichever signaller is set at that first call.
  public synchronized EntityHelper helper() {
        if (_helper==null) {
            _helper = new EntityHelper(signaller,this);
        }
        return _helper;
  }
  
  // Primary key column a_one. Unlike the other attributes it has no validator, so an empty id is
  // not rejected by the callbacks.
  @Id
  @Column(name = "a_one", nullable=false, length=4096)
  private String id = new String("");

  // E.g. "albera.A:abc" for id "abc".
  public String uniqueId() {
    return A.class.getName() + ":" + this.getId();
  }
  @Column(name = "a_two", nullable=false, length=4096)
  private String aTwo = new String("");
  // Throws on a null or empty value. Every validator below runs the same checks in the same order,
  // and the first failing check decides the message.
  private void validateATwo() {
      if (aTwo == null || aTwo.length() < 1) {
          throw new ValidationException("min length constraint not met");
      }
      if (!aTwo.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
      }
      if (!aTwo.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
      }
      if (!Pattern.matches(".*", aTwo)) {
          throw new ValidationException("validation pattern constraint not met");
      }
  }
  @Column(name = "a_three", nullable=false, length=4096)
  private String aThree = new String("");
  private void validateAThree() {
      if (aThree == null || aThree.length() < 1) {
          throw new ValidationException("min length constraint not met");
      }
      if (!aThree.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
      }
      if (!aThree.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
      }
      if (!Pattern.matches(".*", aThree)) {
          throw new ValidationException("validation pattern constraint not met");
      }
  }
  @Column(name = "a_four", nullable=false, length=4096)
  private String aFour = new String("");
  private void validateAFour() {
      if (aFour == null || aFour.length() < 1) {
          throw new ValidationException("min length constraint not met");
      }
      if (!aFour.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
      }
      if (!aFour.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
      }
      if (!Pattern.matches(".*", aFour)) {
          throw new ValidationException("validation pattern constraint not met");
      }
  }
  @Column(name = "a_five", nullable=false, length=4096)
  private String aFive = new String("");
  private void validateAFive() {
      if (aFive == null || aFive.length() < 1) {
          throw new ValidationException("min length constraint not met");
      }
      if (!aFive.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
      }
      if (!aFive.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
      }
      if (!Pattern.matches(".*", aFive)) {
          throw new ValidationException("validation pattern constraint not met");
      }
  }

  // Runs when changes are flushed. With several empty attributes, the error comes from aFive
  // because it is checked first.
  @PreUpdate
  void validateBeforeUpdate() {
    validateAFive();
    validateAFour();
    validateAThree();
    validateATwo();
  }

  // Applies the same checks in the same order as on update, before the first insert.
  @PrePersist
  void validateBeforePersist() {
    validateAFive();
    validateAFour();
    validateAThree();
    validateATwo();
  }


  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
  
  public String getATwo() {
      return aTwo;
  }
  public void setATwo(String aTwo) {
      this.aTwo = aTwo;
  }
  // Fluent variant that returns this so calls can chain, e.g.
  // A.create("k").setATwo_("x").setAThree_("y").
  public A setATwo_(String aTwo) {
      setATwo(aTwo);
      return this;
  }
  
  public String getAThree() {
      return aThree;
  }
  public void setAThree(String aThree) {
      this.aThree = aThree;
  }
  public A setAThree_(String aThree) {
      setAThree(aThree);
      return this;
  }
  
  public String getAFour() {
      return aFour;
  }
  public void setAFour(String aFour) {
      this.aFour = aFour;
  }
  public A setAFour_(String aFour) {
      setAFour(aFour);
      return this;
  }
  
  public String getAFive() {
      return aFive;
  }
  public void setAFive(String aFive) {
      this.aFive = aFive;
  }
  public A setAFive_(String aFive) {
      setAFive(aFive);
      return this;
  }
  
    @Override
    public A signal(Event<A> event) {
        return this;
    }
    @Override
    public A signal(Event<A> event, Duration delay) {
        return this;
    }

    // Turns an absolute time in epoch milliseconds into a delay. A time 5000 ms after now gives a
    // 5000 ms Duration, and a time in the past gives a negative one.
    @Override
    public A signal(Event<A> event, long time) {
        return signal(event,Duration.create(time-System.currentTimeMillis(),TimeUnit.MILLISECONDS));
    }
  
    public A cancelSignal(String eventSignatureKey) {
        return this;
    }
    
    // Cancels by the event's signature key.
    public A cancelSignal(Event<A> event) {
        return cancelSignal(event.signatureKey());
    }
      
  @Override
  public A event(Event<A> event) {
      return this;
  }

  // Returns the managed copy from the EntityManager, which may be a different object from this, so
  // callers should keep the returned instance.
  public A merge(EntityManager em) {
    return em.merge(this);
  }

  public A persist(EntityManager em) {
    em.persist(this);
    return this;
  }

  // Uses Context.em(), so an EntityManager must already be current; there is no fallback to a
  // temporary one here.
  public A persist() {
    Context.em().persist(this);
    return this;
  }

  public A remove(EntityManager em) {
    em.remove(this);
    return this;
  }

  // Goes through Context.remove, which opens and commits its own transaction when no EntityManager
  // is current.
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

  // Refresh runs on the merged managed copy, because JPA rejects refreshing a detached instance,
  // and that copy is what is returned.
  public A load(EntityManager em) {
    return this.merge(em).refresh(em);
  }

  // Returns the refreshed copy produced by Context.load, not this object.
  public A load() {
    return Context.load(this);
  }

  // Returns absent when no row has the id. Without a current EntityManager a temporary one is
  // opened and closed, so the found entity comes back detached.
  public static Optional<A> find(String id) {
    if (Context.em() != null) {
      return Optional.fromNullable(Context.em().find(A.class, id));  
    } else {
      EntityManager em = Context.createEntityManager();
      try {
        A result = em.find(A.class, id);
        return Optional.fromNullable(result);
      } finally {
          em.close();
      }
    }

  }


  // Query field handles named by entity property names rather than column names, used to build the
  // conditions passed to select.
  public static class Attribute {
    
    public final static StringExpressionField<A> aTwo = new StringExpressionField<A>(
        new Field("aTwo")
    );
    public final static StringExpressionField<A> aThree = new StringExpressionField<A>(
        new Field("aThree")
    );
    public final static StringExpressionField<A> aFour = new StringExpressionField<A>(
        new Field("aFour")
    );
    public final static StringExpressionField<A> aFive = new StringExpressionField<A>(
        new Field("aFive")
    );
    public final static StringExpressionField<A> id = new StringExpressionField<A>(
        new Field("id")
    );
  }
  // Requires the signaller to be set, since its info is attached to the builder.
  public static SelectBuilder<A> select(BooleanExpression<A> where) {
    return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
  }
  // Passes a null condition to the builder.
  public static SelectBuilder<A> select() {
    return select(null);
  }
  
  
}
