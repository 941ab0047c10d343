/*
 * Persistent entity keyed by an embedded two-string id, with a required one-to-one link to an A
 * carried in two join columns. The id parts are checked for non-empty values in the JPA pre-insert
 * and pre-update callbacks. BId supplies value equality, hashing and a builder so it can serve as
 * the lookup key for find. Persistence, lookup and query methods mirror those of A and route
 * through the package Context and the shared signaller that Context installs.
 */
package lantetix;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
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
 * Entity stored in table b of schema lantetix. Its identity is the two-part BId, and it
 * always owns the join to an A.
 */
@Entity
@Table(
    schema="lantetix",
    name="b"
)
public class B  implements xuml.tools.model.compiler.runtime.Entity<B>  {

  /**
   * Set by Context.setEntityManagerFactory together with A's signaller; select and helper read it.
   */
  private static Signaller signaller;
  
  @Transient
  private EntityHelper _helper;
  
  /**
   * Composite key whose two parts map to columns of table b. It must be set before persisting,
   * because the callbacks read it.
   */
  @EmbeddedId
  private B.BId id;

  /**
   * Leaves id null, so set it before persisting, since the validation callbacks dereference it.
   */
  public B() {
  }

  public B(B.BId id) {
    this.id = id;
  }

  public static B create(B.BId id) {
    return new B(id);
  } 
  
  public static B create(CreationEvent<B> creationEvent) {
      return Context.create(B.class, creationEvent);
  }

  static void setSignaller_(Signaller sig) {
      signaller = sig;
  }  
      
  /**
   * Synchronized lazy creation of one helper per instance, bound to the signaller present at the
   * first call.
   */
  public synchronized EntityHelper helper() {
        if (_helper==null) {
            _helper = new EntityHelper(signaller,this);
        }
        return _helper;
  }
  
  /**
   * Embedded key class, Serializable as JPA requires of composite keys.
   */
  @Embeddable
  public static class BId implements Serializable {

    public BId() {
    }

    /**
     * Note the argument order: bTwo first, then bOne.
     */
    public BId(String bTwo,String bOne) {
      this.bTwo = bTwo;
      this.bOne = bOne;
    }
    @Column(name = "b_two", nullable=false, length=4096)
    private String bTwo = new String("");
    /**
     * Private, but B can still call it because members of a nested class are visible to the
     * enclosing class.
     */
    private void validateBTwo() {
        if (bTwo == null || bTwo.length() < 1) {
            throw new ValidationException("min length constraint not met");
        }
        if (!bTwo.startsWith("")) {
            throw new ValidationException("prefix constraint not met");
        }
        if (!bTwo.endsWith("")) {
            throw new ValidationException("suffix constraint not met");
        }
        if (!Pattern.matches(".*", bTwo)) {
            throw new ValidationException("validation pattern constraint not met");
        }
    }
    @Column(name = "b_one", nullable=false, length=4096)
    private String bOne = new String("");
    private void validateBOne() {
        if (bOne == null || bOne.length() < 1) {
            throw new ValidationException("min length constraint not met");
        }
        if (!bOne.startsWith("")) {
            throw new ValidationException("prefix constraint not met");
        }
        if (!bOne.endsWith("")) {
            throw new ValidationException("suffix constraint not met");
        }
        if (!Pattern.matches(".*", bOne)) {
            throw new ValidationException("validation pattern constraint not met");
        }
    }
    public String getBTwo() {
      return bTwo;
    }
    public void setBTwo(String bTwo) {
      this.bTwo = bTwo;
    }
    public String getBOne() {
      return bOne;
    }
    public void setBOne(String bOne) {
      this.bOne = bOne;
    }
    /**
     * Calls toString on both parts, so it throws NullPointerException if either part is null, as
     * with a BId from a builder that set only one part.
     */
    @Override
    public String toString() {
      StringBuffer _s = new StringBuffer();
      _s.append("BId [");
      _s.append("bTwo="); _s.append(bTwo.toString());
      _s.append(",");
      _s.append("bOne="); _s.append(bOne.toString());
      _s.append("]");
      return _s.toString();
    }
    /**
     * Requires exactly the same class and compares both parts null-safely. BId("x","y") equals
     * another BId("x","y") but not BId("y","x").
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
      return Objects.equal(this.bTwo, other.bTwo) && Objects.equal(this.bOne, other.bOne);
    }
    /**
     * Built from the same two parts as equals, so equal keys give equal hash codes.
     */
    @Override
    public int hashCode() {
      return Objects.hashCode(bTwo, bOne);
    }
    /**
     * Creates builder to build {@link BId}.
     */
    public static Builder builder() {
      return new Builder();
    }
    
    /**
     * Copies the builder's values as they are. Parts never set stay null rather than taking the
     * empty-string defaults of the other constructors.
     */
    public BId(Builder builder) {
      this.bTwo = builder.bTwo;
      this.bOne = builder.bOne;
    }

    /**
     * Builder to build {@link BId}
     */
    public static class Builder {
      private String bTwo;
      private String bOne;

      public Builder bTwo(String bTwo) {
        this.bTwo = bTwo;
        return this;
      }

      public Builder bOne(String bOne) {
        this.bOne = bOne;
        return this;
      }

      /**
       * Each call creates a new BId from the builder's current values, so one builder can produce
       * several keys.
       */
      public BId build() {
        return new BId(this);
      }
    }
  }

  /**
   * Class name plus the BId text, e.g. "lantetix.B:BId [bTwo=x,bOne=y]".
   */
  public String uniqueId() {
    return B.class.getName() + ":" + this.getId();
  }

  /**
   * Cascade ALL means persisting, merging or removing a B does the same to its A, and lazy fetch
   * defers loading the A until it is accessed. Both join columns are non-nullable, so a B needs an
   * A before insert.
   */
  @OneToOne(targetEntity = lantetix.A.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  @JoinColumns(value = { 
    @JoinColumn(name = "b_a_one", referencedColumnName = "a_one", nullable = false, insertable = true, updatable = true),
    @JoinColumn(name = "b_a_two", referencedColumnName = "a_two", nullable = false, insertable = true, updatable = true) 
  })
  private A a_R1;

  public A getA_R1() {
    return a_R1;
  }
  
  /**
   * Sets only this side; relateAcrossR1 also updates the A.
   */
  public void setA_R1(A a_R1) {
    this.a_R1 = a_R1;
  }

  /**
   * Links both sides so the in-memory objects agree. The argument must be non-null, since its
   * setter is called.
   */
  public B relateAcrossR1(A a_R1) {
    setA_R1(a_R1);
    a_R1.setB_R1(this);
    return this;
  }
  /**
   * Clears this side no matter which A is passed, and clears the passed A's link.
   */
  public B unrelateAcrossR1(A a_R1) {
    setA_R1(null);
    a_R1.setB_R1(null);
    return this;
  }

  /**
   * Validates bOne before bTwo, so with both parts empty the error comes from bOne.
   */
  @PreUpdate
  void validateBeforeUpdate() {
    id.validateBOne();
    id.validateBTwo();
  }

  @PrePersist
  void validateBeforePersist() {
    id.validateBOne();
    id.validateBTwo();
  }


  @Override
  public B.BId getId() {
    return id;
  }

  public void setId(B.BId id) {
    this.id = id;
  }
  
    @Override
    public B signal(Event<B> event) {
        return this;
    }
    @Override
    public B signal(Event<B> event, Duration delay) {
        return this;
    }

    /**
     * Converts absolute epoch milliseconds into a delay, e.g. a time 2000 ms ahead becomes a 2000
     * ms Duration.
     */
    @Override
    public B signal(Event<B> event, long time) {
        return signal(event,Duration.create(time-System.currentTimeMillis(),TimeUnit.MILLISECONDS));
    }
  
    public B cancelSignal(String eventSignatureKey) {
        return this;
    }
    
    public B cancelSignal(Event<B> event) {
        return cancelSignal(event.signatureKey());
    }
      
  @Override
  public B event(Event<B> event) {
      return this;
  }

  /**
   * The result is the managed instance, which may not be this object.
   */
  public B merge(EntityManager em) {
    return em.merge(this);
  }

  public B persist(EntityManager em) {
    em.persist(this);
    return this;
  }

  /**
   * Needs an EntityManager that is already current in Context.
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
   * Goes through Context, which merges and commits in its own transaction when no EntityManager is
   * current. With cascade ALL, the linked A is removed as well.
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
   * Refreshes the merged copy and returns it rather than this.
   */
  public B load(EntityManager em) {
    return this.merge(em).refresh(em);
  }

  public B load() {
    return Context.load(this);
  }

  /**
   * Returns absent when no row matches the key. When a temporary EntityManager is used, the result
   * is detached once it closes.
   */
  public static Optional<B> find(B.BId id) {
    if (Context.em() != null) {
      return Optional.fromNullable(Context.em().find(B.class, id));  
    } else {
      EntityManager em = Context.createEntityManager();
      try {
        B result = em.find(B.class, id);
        return Optional.fromNullable(result);
      } finally {
          em.close();
      }
    }

  }


  /**
   * Paths run through the embedded id and the R1 link, e.g. id.bTwo or a_R1.aTwo, so queries can
   * filter on properties of the related A.
   */
  public static class Attribute {
    
    public final static StringExpressionField<B> bTwo = new StringExpressionField<B>(
        new Field("id.bTwo")
    );
    public final static StringExpressionField<B> bOne = new StringExpressionField<B>(
        new Field("id.bOne")
    );
    public final static StringExpressionField<B> a_R1_aOne = new StringExpressionField<B>(
        new Field("a_R1.aOne")
    );
    public final static StringExpressionField<B> a_R1_aTwo = new StringExpressionField<B>(
        new Field("a_R1.aTwo")
    );
  }
  /**
   * Needs the shared signaller set, since its info is attached to the builder.
   */
  public static SelectBuilder<B> select(BooleanExpression<B> where) {
    return new SelectBuilder<B>(where).entityClass(B.class).info(signaller.getInfo());
  }
  public static SelectBuilder<B> select() {
    return select(null);
  }
  
  
}
