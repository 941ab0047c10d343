/*
 * Maps a persisted entity with a two-part string key, aTwo and aOne, to table a_1 in schema
 * one_to_one and links it one-to-one to a B through relationship R1. The key lives in the embedded
 * AId, which validates each part and defines value equality. The R1 foreign key is held on the B
 * side through mappedBy; A only mirrors it, yet its persist and update callbacks refuse to write
 * an A that has no B. Persistence calls go through a supplied EntityManager or through Context,
 * and helper() and select() read the static Signaller set through setSignaller_.
 */
package one_to_one;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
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

/**
 * Generated class
 */
@Entity
@Table(schema = "one_to_one", name = "a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {

  /**
   * Composite primary key for a object
   */
  @Embeddable
  public static class AId implements Serializable {

  /**
   * No-argument constructor JPA needs to instantiate the embeddable; both parts keep their
   * empty-string defaults, which fail validation if persisted unchanged.
   */
  public AId() {}

  /**
   * Arguments go in key order aTwo then aOne; nothing is checked until the owning A is persisted
   * or updated.
   */
  public AId(String aTwo, String aOne) {
    this.aTwo = aTwo;
    this.aOne = aOne;
  }

    /**
     * Defaults to an empty string rather than null, so toString works on a fresh key, which still
     * fails the minimum length check.
     */
    @Column(name = "a_two", nullable = false, length = 4096)
    private String aTwo = new String("");

    /**
     * Throws ValidationException on the first failed rule, so null or "" stops at the length
     * check. Because "." does not match line terminators by default, a value with a newline, such
     * as "a\nb", fails the pattern check.
     */
    private void validateATwo() {
       if (aTwo == null || aTwo.length() < 1) {
         throw new ValidationException("min length constraint not met");
       }
       if (aTwo != null && !aTwo.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
       }
       if (aTwo != null && !aTwo.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
       }
       if (aTwo != null && !Pattern.matches(".*", aTwo)) {
          throw new ValidationException("validation pattern constraint not met");
       }
    }

    @Column(name = "a_one", nullable = false, length = 4096)
    private String aOne = new String("");

    /**
     * Same rules as validateATwo, applied to the aOne part.
     */
    private void validateAOne() {
       if (aOne == null || aOne.length() < 1) {
         throw new ValidationException("min length constraint not met");
       }
       if (aOne != null && !aOne.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
       }
       if (aOne != null && !aOne.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
       }
       if (aOne != null && !Pattern.matches(".*", aOne)) {
          throw new ValidationException("validation pattern constraint not met");
       }
    }

    public String getATwo() {
      return this.aTwo;
    }

    public void setATwo(String aTwo) {
      this.aTwo = aTwo;
    }


    public String getAOne() {
      return this.aOne;
    }

    public void setAOne(String aOne) {
      this.aOne = aOne;
    }



    /**
     * Calls toString on each part, so a null part, as the builder leaves for unset fields, throws
     * NullPointerException here and in uniqueId.
     */
    public String toString() {
      StringBuffer _s = new StringBuffer();
      _s.append("AId [");
      _s.append("aTwo=");
      _s.append(aTwo.toString());
      _s.append(",");
      _s.append("aOne=");
      _s.append(aOne.toString());
      _s.append("]");
      return _s.toString();
    }

    /**
     * Compares both parts null-safely and requires the exact same class, so a subclass instance
     * never equals a plain AId.
     */
    @Override
    public boolean equals(Object obj) {
       if (obj == null) {
        return false;
       }
       if (getClass() != obj.getClass()) {
        return false;
       }
       final AId other = (AId) obj;
       return Objects.equal(this.aTwo, other.aTwo) &&   Objects.equal(this.aOne, other.aOne);    }

    /**
     * Hashes the same two parts equals compares, so equal keys always have equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(aTwo,aOne);
    }


    public static Builder builder() {
      return new Builder();
    }

    /**
     * Copies the builder's values as they are; unset builder fields become null.
     */
    public AId(Builder builder) {
        this.aTwo = builder.aTwo;
        this.aOne = builder.aOne;
    }

    /**
     * Each setter returns the same builder, so AId.builder().aTwo("x").aOne("y").build() yields
     * the key x, y.
     */
    public static class Builder {
      private String aTwo;
      private String aOne;

      public Builder aTwo(String aTwo) {
        this.aTwo = aTwo;
        return this;
      }

      public Builder aOne(String aOne) {
        this.aOne = aOne;
        return this;
      }

      public AId build() {
        return new AId(this);
      }
    }  }

    /**
     * Static, so one value serves every A; helper() and select() read it.
     */
    private static Signaller signaller;


  public A() {}

  public A(AId id) {
    this.id = id;
  }

    @Transient
    private EntityHelper _helper;

    /**
     * Only wraps the key in a new, unmanaged instance; nothing is stored or related yet.
     */
    public static A create(AId id) {
      return new A(id);
    }

    /**
     * Delegates creation from the event to Context.create.
     */
    public static A create(CreationEvent<A> creationEvent) {
      return Context.create(A.class, creationEvent);
    }

    /**
     * Joins the class name and the key's toString, e.g. one_to_one.A:AId [aTwo=x,aOne=y].
     */
    public String uniqueId() {
        return A.class.getName() + ":" + getId();
    }
    /**
     * Package-private, so only code in this package replaces the signaller.
     */
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    /**
     * Lazily builds one helper per instance; synchronized so concurrent first calls share it. It
     * keeps the signaller current at the first call, and the transient field is never stored.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller, this);
        }
        return _helper;
    }
    @EmbeddedId

    private AId id;


  /**
   * Inverse side: mappedBy means B's a_R1 field owns the stored link, so setting only this field
   * writes nothing.
   */
  @OneToOne(mappedBy = "a_R1", fetch = FetchType.LAZY, targetEntity = B.class)
  private B b_R1;


  /**
   * Checks that the mandatory R1 relationship is set.
   *@throws RelationshipNotEstablishedException if b_R1 is not established
   */
  private void _validateB_R1() {
    // Null here makes both lifecycle callbacks throw, so an A cannot be inserted or updated before
    // a B is related.
    if (b_R1 == null) {
      throw new RelationshipNotEstablishedException("? not established and is mandatory");
    }
  }


  public B getB_R1() {
    return b_R1;
  }

    public void setB_R1(B b_R1) {
      this.b_R1 = b_R1;
    }
    /**
     * Sets both ends in memory so the owning side on B carries the link when flushed; a null
     * argument throws NullPointerException after this side is already set.
     */
    public A relateAcrossR1(B b_R1) {
      setB_R1(b_R1);
      b_R1.setA_R1(this);
      return this;
    }

    /**
     * Clears both ends without checking that the given B is the current one; afterwards this A
     * fails the mandatory R1 check if updated.
     */
    public A unrelateAcrossR1(B b_R1) {
      setB_R1(null);
      b_R1.setA_R1(null);
      return this;
    }


      /**
       * JPA calls this before an update; the R1 check runs first, then aOne, then aTwo, and the
       * first failure aborts the write.
       */
      @PreUpdate
      void validateBeforeUpdate() {
        _validateB_R1();

        // EmbeddedId attributes
        id.validateAOne();
        id.validateATwo();
      }

      /**
       * Same order before the first insert, so a missing B is reported before any key problem.
       */
      @PrePersist
      void validateBeforePersist() {
        _validateB_R1();

        // EmbeddedId attributes
        id.validateAOne();
        id.validateATwo();
      }

    @Override
    public AId getId() {
        return id;
    }

    public void setId(AId id) {
      this.id = id;
    }

    @Override
    public A signal(Event<A> event) {
        return this;
    }
    
    @Override
    public A signal(Event<A> event,  Duration delay) {
        return this;
    }
    
    /**
     * Converts an absolute wake time in epoch milliseconds into a relative delay, e.g. time = now
     * + 2000 gives 2000 ms; a past time gives a negative delay.
     */
    @Override
    public A signal(Event<A> event, long time) {
        return signal(event,Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }
    
    public A cancelSignal(String eventSignatureKey) {
        return this;
    }
    
    /**
     * Delegates using the event's signature key.
     */
    public A cancelSignal(Event<A> event) {
        return cancelSignal(event.signatureKey());
    }
    
    @Override
    public A event(Event<A> event) {
        return this;
    }

    /**
     * Returns the managed copy, not this instance, so later changes must go to the returned
     * object.
     */
    public A merge(javax.persistence.EntityManager em) {
        return em.merge(this);
    }

    public A persist(javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }

    /**
     * Uses Context's current entity manager and opens neither a manager nor a transaction, so a
     * null current manager throws NullPointerException.
     */
    public A persist() {
        Context.em().persist(this);
        return this;
    }

    public A remove(javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }

    /**
     * Delegates to Context.remove; delete() is an alias for this method.
     */
    public A remove() {
        Context.remove(this);
        return this;
    }

    public A delete() {
        return remove();
    }

    public A refresh(javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    /**
     * Merges into the given entity manager, then refreshes the managed copy from the database and
     * returns that copy.
     */
    public A load(javax.persistence.EntityManager em) {
        return this.merge(em).refresh(em);
    }

    public A load() {
        return Context.load(this);
    }

    /**
     * Uses the current entity manager when there is one, otherwise opens a temporary one and
     * closes it in finally; an absent Optional means no row has that key.
     */
    public static com.google.common.base.Optional<A>  find(AId id) {
      if (Context.em() != null) {
        return com.google.common.base.Optional.fromNullable(Context.em().find(A.class, id));
      } else {
        EntityManager em = Context.createEntityManager();
        try {
            A result =  em.find(A.class, id);
            return com.google.common.base.Optional.fromNullable(result);
        } finally {
            em.close();
        }
      }
    }
    /**
     * Query fields named by property path: key parts through the embedded id, and B's key parts
     * through the R1 association.
     */
    public static class Attribute {
      public static final StringExpressionField<A> aTwo = new StringExpressionField<>(new Field("id.aTwo"));
      public static final StringExpressionField<A> aOne = new StringExpressionField<>(new Field("id.aOne"));
      public static final StringExpressionField<A> b_R1_bTwo = new StringExpressionField<>(new Field("b_R1.bTwo"));
      public static final StringExpressionField<A> b_R1_bOne = new StringExpressionField<>(new Field("b_R1.bOne"));
    }
  
    /**
     * Needs the static signaller to be set, since its info is handed to the builder.
     */
    public static SelectBuilder<A> select(  BooleanExpression<A> where){
        return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
    }
    
    /**
     * Passes a null where clause to select.
     */
    public static SelectBuilder<A> select()
    {
        return select(null);
   }
  }
