/*
 * Maps a persisted entity with a two-part string key that belongs, through relationship R1, to an
 * A; as the many side, several B rows may point to the same A. The embedded BId holds the key,
 * checks each part before insert and update, and defines value equality. Instance methods persist,
 * merge, refresh and remove the entity either through a supplied EntityManager or through Context.
 * Context.setEntityManagerFactory installs the static Signaller that helper() and select() read,
 * so that call must come first.
 */
package one_to_many;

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

/**
 * Generated class
 */
@Entity
@Table(schema = "one_to_many", name = "b")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {

  /**
   * Composite primary key for b object
   */
  @Embeddable
  public static class BId implements Serializable {

  /**
   * No-argument constructor JPA needs to instantiate the embeddable; both parts keep their
   * empty-string defaults, which fail validation if persisted unchanged.
   */
  public BId() {}

  /**
   * Arguments go in key order bOne then bTwo; nothing is checked here, validation runs only when
   * the owning B is persisted or updated.
   */
  public BId(String bOne, String bTwo) {
    this.bOne = bOne;
    this.bTwo = bTwo;
  }

    /**
     * Defaults to an empty string rather than null, so a fresh key prints and compares as empty
     * yet still fails the minimum length check below.
     */
    @Column(name = "b_one", nullable = false, length = 4096)
    private String bOne = new String("");

    /**
     * Called from B's lifecycle callbacks; it throws ValidationException on the first failed rule,
     * so null or "" stops at the length check. Because "." does not match line terminators by
     * default, a value containing a newline, such as "a\nb", fails the pattern check.
     */
    private void validateBOne() {
       if (bOne == null || bOne.length() < 1) {
         throw new ValidationException("min length constraint not met");
       }
       if (bOne != null && !bOne.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
       }
       if (bOne != null && !bOne.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
       }
       if (bOne != null && !Pattern.matches(".*", bOne)) {
          throw new ValidationException("validation pattern constraint not met");
       }
    }

    @Column(name = "b_two", nullable = false, length = 4096)
    private String bTwo = new String("");

    /**
     * Same rules as validateBOne, applied to the second key part.
     */
    private void validateBTwo() {
       if (bTwo == null || bTwo.length() < 1) {
         throw new ValidationException("min length constraint not met");
       }
       if (bTwo != null && !bTwo.startsWith("")) {
          throw new ValidationException("prefix constraint not met");
       }
       if (bTwo != null && !bTwo.endsWith("")) {
          throw new ValidationException("suffix constraint not met");
       }
       if (bTwo != null && !Pattern.matches(".*", bTwo)) {
          throw new ValidationException("validation pattern constraint not met");
       }
    }

    public String getBOne() {
      return this.bOne;
    }

    public void setBOne(String bOne) {
      this.bOne = bOne;
    }


    public String getBTwo() {
      return this.bTwo;
    }

    public void setBTwo(String bTwo) {
      this.bTwo = bTwo;
    }



    /**
     * Null parts print as "null" because StringBuffer.append accepts null, e.g. BId
     * [bOne=x,bTwo=null]; uniqueId embeds this text.
     */
    public String toString() {
      StringBuffer _s = new StringBuffer();
      _s.append("BId [");
      _s.append("bOne=");
      _s.append(bOne);
      _s.append(",");
      _s.append("bTwo=");
      _s.append(bTwo);
      _s.append("]");
      return _s.toString();
    }

    /**
     * Compares both parts null-safely and requires the exact same class, so an instance of a
     * subclass never equals a plain BId.
     */
    @Override
    public boolean equals(Object obj) {
       if (obj == null) {
        return false;
       }
       if (getClass() != obj.getClass()) {
        return false;
       }
       final BId other = (BId) obj;
       return Objects.equal(this.bOne, other.bOne) &&   Objects.equal(this.bTwo, other.bTwo);    }

    /**
     * Hashes the same two parts that equals compares, so equal keys always have equal hashes as
     * hash-based collections require.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(bOne,bTwo);
    }


    public static Builder builder() {
      return new Builder();
    }

    /**
     * Copies whatever the builder holds; unset builder fields are null, not the empty-string field
     * defaults.
     */
    public BId(Builder builder) {
        this.bOne = builder.bOne;
        this.bTwo = builder.bTwo;
    }

    /**
     * Each setter returns the same builder, so BId.builder().bOne("x").bTwo("y").build() yields
     * the key x, y.
     */
    public static class Builder {
      private String bOne;
      private String bTwo;

      public Builder bOne(String bOne) {
        this.bOne = bOne;
        return this;
      }

      public Builder bTwo(String bTwo) {
        this.bTwo = bTwo;
        return this;
      }

      public BId build() {
        return new BId(this);
      }
    }  }

    /**
     * Static, so one value serves every B; set by Context.setEntityManagerFactory and read by
     * helper() and select().
     */
    private static Signaller signaller;


  public B() {}

  public B(BId id) {
    this.id = id;
  }

    @Transient
    private EntityHelper _helper;

    /**
     * Only wraps the key in a new, unmanaged instance; nothing is stored or related until persist
     * and relateAcrossR1 are called.
     */
    public static B create(BId id) {
      return new B(id);
    }

    /**
     * Delegates to Context.create, which passes the class and event to the current Signaller.
     */
    public static B create(CreationEvent<B> creationEvent) {
      return Context.create(B.class, creationEvent);
    }

    /**
     * Joins the class name and the key's toString, e.g. one_to_many.B:BId [bOne=x,bTwo=y].
     */
    public String uniqueId() {
        return B.class.getName() + ":" + getId();
    }
    /**
     * Package-private, so only code in this package, such as Context, replaces the signaller.
     */
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    /**
     * Lazily builds one helper per instance; synchronized so concurrent first calls share a single
     * helper. It captures the signaller current at the first call and is not rebuilt if the
     * signaller later changes, and the field is transient so it is never stored.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller, this);
        }
        return _helper;
    }
    @EmbeddedId

    private BId id;

    /**
     * B owns R1: its columns b_a_two and b_a_one reference A's composite key, and nullable=false
     * declares them not null, so a B should be related to an A before it is flushed.
     */
    @ManyToOne(targetEntity = A.class, fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "b_a_two", referencedColumnName = "a_two", nullable = false, insertable = true, updatable = true),
        @JoinColumn(name = "b_a_one", referencedColumnName = "a_one", nullable = false, insertable = true, updatable = true)
      })

   
    private A a_R1;

    public A getA_R1() {
      return a_R1;
    }

    public void setA_R1(A a_R1) {
      this.a_R1 = a_R1;
    }

    /**
     * Sets both ends in memory, because JPA does not update the inverse collection on A by itself;
     * only this side's field decides the stored columns. A null argument throws
     * NullPointerException after the field has already been set.
     */
    public B relateAcrossR1(A a_R1) {
      setA_R1(a_R1);
      a_R1.getB_R1().add(this);
      return this;
    }

    /**
     * Clears the link without checking that the given A is the current one, then removes this B
     * from that A's collection.
     */
    public B unrelateAcrossR1(A a_R1) {
      setA_R1(null);
      a_R1.getB_R1().remove(this);
      return this;
    }


      /**
       * JPA calls this before an update; a failed key rule throws and aborts the write, and a null
       * id throws NullPointerException.
       */
      @PreUpdate
      void validateBeforeUpdate() {

        // EmbeddedId attributes
        id.validateBOne();
        id.validateBTwo();
      }

      /**
       * Same checks before the first insert, in order bOne then bTwo.
       */
      @PrePersist
      void validateBeforePersist() {

        // EmbeddedId attributes
        id.validateBOne();
        id.validateBTwo();
      }

    @Override
    public BId getId() {
        return id;
    }

    public void setId(BId id) {
      this.id = id;
    }

    @Override
    public B signal(Event<B> event) {
        return this;
    }
    
    @Override
    public B signal(Event<B> event,  Duration delay) {
        return this;
    }
    
    /**
     * Converts an absolute wake time in epoch milliseconds into a relative delay, e.g. time = now
     * + 5000 gives 5000 ms; a past time gives a negative delay.
     */
    @Override
    public B signal(Event<B> event, long time) {
        return signal(event,Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }
    
    public B cancelSignal(String eventSignatureKey) {
        return this;
    }
    
    /**
     * Delegates using the event's signature key.
     */
    public B cancelSignal(Event<B> event) {
        return cancelSignal(event.signatureKey());
    }
    
    @Override
    public B event(Event<B> event) {
        return this;
    }

    /**
     * Returns the managed copy from the entity manager, not this instance, so later changes must
     * go to the returned object.
     */
    public B merge(javax.persistence.EntityManager em) {
        return em.merge(this);
    }

    public B persist(javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }

    /**
     * Uses Context's current entity manager without opening one or a transaction, unlike remove()
     * and load(), so a null current manager throws NullPointerException.
     */
    public B persist() {
        Context.em().persist(this);
        return this;
    }

    public B remove(javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }

    /**
     * Context.remove uses the current entity manager, or opens its own with a transaction and
     * merges this instance before removing it.
     */
    public B remove() {
        Context.remove(this);
        return this;
    }

    public B delete() {
        return remove();
    }

    public B refresh(javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    /**
     * Merges into the given entity manager, then refreshes the managed copy from the database and
     * returns that copy.
     */
    public B load(javax.persistence.EntityManager em) {
        return this.merge(em).refresh(em);
    }

    public B load() {
        return Context.load(this);
    }

    /**
     * Uses the current entity manager when there is one, otherwise opens a temporary one and
     * closes it in finally; an absent Optional means no row has that key.
     */
    public static com.google.common.base.Optional<B>  find(BId id) {
      if (Context.em() != null) {
        return com.google.common.base.Optional.fromNullable(Context.em().find(B.class, id));
      } else {
        EntityManager em = Context.createEntityManager();
        try {
            B result =  em.find(B.class, id);
            return com.google.common.base.Optional.fromNullable(result);
        } finally {
            em.close();
        }
      }
    }
    /**
     * Query fields named by property path: key parts through the embedded id, and A's key parts
     * through the R1 association.
     */
    public static class Attribute {
      public static final StringExpressionField<B> bOne = new StringExpressionField<>(new Field("id.bOne"));
      public static final StringExpressionField<B> bTwo = new StringExpressionField<>(new Field("id.bTwo"));
      public static final StringExpressionField<B> a_R1_aTwo = new StringExpressionField<>(new Field("a_R1.aTwo"));
      public static final StringExpressionField<B> a_R1_aOne = new StringExpressionField<>(new Field("a_R1.aOne"));
    }
  
    /**
     * Needs the static signaller to be set, since its info is handed to the builder.
     */
    public static SelectBuilder<B> select(  BooleanExpression<B> where){
        return new SelectBuilder<B>(where).entityClass(B.class).info(signaller.getInfo());
    }
    
    /**
     * Passes a null where clause to select.
     */
    public static SelectBuilder<B> select()
    {
        return select(null);
   }
  }
