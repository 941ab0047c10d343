/*
 * Maps one row of table abc.b to a JPA entity whose three-part key lives in the embedded BId, plus
 * one non-key string, bTwo. Each B links to one A across R1, joined on two columns it shares with
 * its own key, and to many C across R2, where C holds the owning side and B cascades every
 * operation to its set. Before any insert or update, JPA runs the validation hooks, which check
 * each key part and bTwo and throw ValidationException on failure. Static find and select read
 * stored rows; select and helper read the static signaller, so setSignaller_ must run before
 * either.
 */
package abc;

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
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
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

@Entity
@Table(schema="abc",name="b")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {
/**
 * Shared by every B instance; set through setSignaller_ and read by helper and select.
 */
private static Signaller signaller;
/**
 * Transient, so JPA neither stores nor loads it; helper creates it on first use.
 */
@Transient private EntityHelper _helper;
										
/**
 * Composite primary key stored in the same row as B; JPA needs it Serializable, with equals and
 * hashCode over every key part, to use it as an identity.
 */
@Embeddable
public static class BId implements Serializable {

  public BId() {};

  public BId(String bATwo, String bAOne, String bOne) {
    this.bATwo = bATwo;
    this.bAOne = bAOne;
    this.bOne = bOne;
  }

  /**
   * This mapping never writes the column on insert or update, and its name matches one of R1's
   * join columns, so the key part and the link to A share one column.
   */
  @Column(name="b_a_two", nullable=false, length=4096, insertable=false, updatable=false)
  private String bATwo = new String("");

  /**
   * Throws ValidationException when the value is null or empty; it runs from the entity's persist
   * and update hooks, so a bad key part aborts the write.
   */
  private void validateBATwo() {
if(bATwo == null || bATwo.length() < 1) throw new ValidationException("min length constraint not met");
if(bATwo != null && !bATwo.startsWith("")) throw new ValidationException("prefix constraint not met");
if(bATwo != null && !bATwo.endsWith("")) throw new ValidationException("suffix constraint not met");
if(bATwo != null && !Pattern.matches(".*", bATwo)) throw new ValidationException("validation pattern constraint not met");
  }

  @Column(name="b_a_one", nullable=false, length=4096, insertable=false, updatable=false)
  private String bAOne = new String("");

  private void validateBAOne() {
if(bAOne == null || bAOne.length() < 1) throw new ValidationException("min length constraint not met");
if(bAOne != null && !bAOne.startsWith("")) throw new ValidationException("prefix constraint not met");
if(bAOne != null && !bAOne.endsWith("")) throw new ValidationException("suffix constraint not met");
if(bAOne != null && !Pattern.matches(".*", bAOne)) throw new ValidationException("validation pattern constraint not met");
  }

  /**
   * Unlike the other two key parts, this column is insertable and updatable, so it is the only
   * part of BId that this mapping writes.
   */
  @Column(name="b_one", nullable=false, length=4096)
  private String bOne = new String("");

  private void validateBOne() {
if(bOne == null || bOne.length() < 1) throw new ValidationException("min length constraint not met");
if(bOne != null && !bOne.startsWith("")) throw new ValidationException("prefix constraint not met");
if(bOne != null && !bOne.endsWith("")) throw new ValidationException("suffix constraint not met");
if(bOne != null && !Pattern.matches(".*", bOne)) throw new ValidationException("validation pattern constraint not met");
  }

  public String getBATwo() {
    return this.bATwo;
  }

  public void setBATwo(String bATwo) {
    this.bATwo = bATwo;
  }

  public String getBAOne() {
    return this.bAOne;
  }

  public void setBAOne(String bAOne) {
    this.bAOne = bAOne;
  }

  public String getBOne() {
    return this.bOne;
  }

  public void setBOne(String bOne) {
    this.bOne = bOne;
  }

  /**
   * Produces text such as BId [bATwo=x,bAOne=y,bOne=z]; uniqueId embeds this text.
   */
  @Override
  public String toString(){
    StringBuffer _s = new StringBuffer();
    _s.append("BId [");
    _s.append("bATwo=");
    _s.append(this.bATwo.toString());
    _s.append(",");
    _s.append("bAOne=");
    _s.append(this.bAOne.toString());
    _s.append(",");
    _s.append("bOne=");
    _s.append(this.bOne.toString());
    _s.append("]");
    return _s.toString();
  }

  /**
   * Requires an exact class match rather than instanceof, so a subclass instance never equals a
   * BId; Guava's Objects.equal counts two nulls as equal.
   */
  @Override
  public boolean equals(final Object obj){
    if(obj == null){
      return false;
    }
    if(getClass() != obj.getClass()){
      return false;
    }
    final BId other = (BId)obj;
    return
        Objects.equal(this.bATwo, other.bATwo)&& 
        Objects.equal(this.bAOne, other.bAOne)&& 
        Objects.equal(this.bOne, other.bOne);
  }

  /**
   * Hashes the same three fields that equals compares, which keeps the two consistent for use as a
   * set or map key.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.bATwo,
        this.bAOne,
        this.bOne);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Copies the builder's values as they stand, so a part that was never set stays null and fails
   * validation at persist time.
   */
  public BId(Builder builder){
    this.bATwo = builder.bATwo;
    this.bAOne = builder.bAOne;
    this.bOne = builder.bOne;
  }

  /**
   * Each setter returns the builder so calls chain, e.g.
   * BId.builder().bATwo("x").bAOne("y").bOne("z").build().
   */
  public static class Builder {
    private String bATwo;
    private String bAOne;
    private String bOne;

    public Builder bATwo(String bATwo) {
      this.bATwo = bATwo;
      return this;
    }

    public Builder bAOne(String bAOne) {
      this.bAOne = bAOne;
      return this;
    }

    public Builder bOne(String bOne) {
      this.bOne = bOne;
      return this;
    }

    public BId build() {
      return new BId(this);
    }

  }

  
}

/**
 * Joins the class name to the id's toString, e.g. abc.B:BId [bATwo=x,bAOne=y,bOne=z], so equal ids
 * give equal strings.
 */
public String uniqueId() {
  return B.class.getName() + ":" + this.getId();
}										

@Column(name="b_two", nullable=false, length=4096)
private String bTwo = new String("");

/**
 * Applies the same rule as the key parts: a null or empty bTwo throws ValidationException from the
 * persist and update hooks.
 */
private void validateBTwo() {
if(bTwo == null || bTwo.length() < 1) throw new ValidationException("min length constraint not met");
if(bTwo != null && !bTwo.startsWith("")) throw new ValidationException("prefix constraint not met");
if(bTwo != null && !bTwo.endsWith("")) throw new ValidationException("suffix constraint not met");
if(bTwo != null && !Pattern.matches(".*", bTwo)) throw new ValidationException("validation pattern constraint not met");
}
/**
 * Lazy link to the single A of R1; the join reuses the key columns b_a_one and b_a_two, matched to
 * A's a_one and a_two.
 */
@ManyToOne(targetEntity=A.class, fetch=FetchType.LAZY)
@JoinColumns(value={
@JoinColumn(name="b_a_one", referencedColumnName="a_one", nullable=true, insertable=false,updatable=false)
,@JoinColumn(name="b_a_two", referencedColumnName="a_two", nullable=true, insertable=false,updatable=false)
})private A a_R1;

public A getA_R1() {
  return this.a_R1;
}

public void setA_R1(A a_R1) {
  this.a_R1 = a_R1;
}

/**
 * Sets this end and adds this B to the A's set so both ends agree in memory; a null argument
 * throws once the A's set is reached.
 */
public B relateAcrossR1(A a_R1) {
  this.setA_R1(a_R1)
;
  a_R1.getB_R1().add(this);
  return this;
}

/**
 * Clears this end and removes this B from the given A's set, so the argument must be the A that is
 * currently linked.
 */
public B unrelateAcrossR1(A a_R1) {
  this.setA_R1(null)
;
  a_R1.getB_R1().remove(this);
  return this;
}

/**
 * Inverse side of R2, because C.b_R2 owns the join; CascadeType.ALL carries persist, merge, remove
 * and refresh from this B to every C in the set.
 */
@OneToMany(mappedBy="b_R2", cascade=CascadeType.ALL, fetch=FetchType.LAZY, targetEntity=C.class)
private Set<C> c_R2 = Sets.newHashSet();

public Set<C> getC_R2() {
  return this.c_R2;
}
  
public void setC_R2(Set<C> c_R2) {
  this.c_R2 = c_R2;
}

/**
 * Updates both ends: it adds the C here and points the C at this B, which is the side JPA stores.
 */
public B relateAcrossR2(C c_R2) {
  this.getC_R2().add(c_R2)
;
  c_R2.setB_R2(this);
  return this;
}

/**
 * Removes the C from the set and clears its link to B; the C itself is kept.
 */
public B unrelateAcrossR2(C c_R2) {
  this.getC_R2().remove(c_R2)
;
  c_R2.setB_R2(null);
  return this;
}

	
/**
 * JPA calls this before it flushes changes to a managed B, and a thrown ValidationException stops
 * the update; id must be set, because every key check reads it.
 */
@PreUpdate
void validateBeforeUpdate() {
  this.id.validateBAOne();
  this.id.validateBATwo();
  this.id.validateBOne();
  this.validateBTwo();
}

/**
 * Runs the same checks before the first insert, so a new B with a missing or empty key part or
 * bTwo is never stored.
 */
@PrePersist
void validateBeforePersist() {
  this.id.validateBAOne();
  this.id.validateBATwo();
  this.id.validateBOne();
  this.validateBTwo();
}
							
								
@EmbeddedId
private BId id;

public B() {}

public B(BId id) {
  this.id = id;
}

@Override
public BId getId() {
  return this.id;
}

public void setId(BId id) {
  this.id = id;
}

public String getBTwo() {
  return this.bTwo;
}

public void setBTwo(String bTwo) {
  this.bTwo = bTwo;
}

/**
 * Fluent form of setBTwo for chained construction, e.g. B.create(id).setBTwo_("v").
 */
public B setBTwo_(String bTwo) {
  this.setBTwo(bTwo);
  return this;
}

/**
 * Visible only within package abc; it affects every B, but an EntityHelper that already exists
 * keeps the signaller it was built with.
 */
static void setSignaller_(final Signaller sig) {
  signaller = sig;
}
											
  
  public static B create(BId id) {
    return new B(id);
  }
    
  public static B create(final CreationEvent<B> creationEvent) {
    return Context.create(B.class,creationEvent);
  }
  
  /**
   * Synchronized lazy creation, so concurrent callers share one helper built with the signaller
   * current at the first call.
   */
  public synchronized EntityHelper helper() {
    if(_helper == null) {
      _helper = new EntityHelper(signaller,this);
    }
    return _helper;
  } 
  
  @Override
  public B signal(Event<B> event) {
    return this;
  }
  
  @Override
	public B signal(final Event<B> event, final Duration delay) {
    return this; 
  } 
  
  /**
   * Turns an absolute time in epoch milliseconds into a delay: a time 5000 ms ahead of now gives a
   * 5000 ms delay, and a past time gives a negative one.
   */
  @Override
	public B signal(final Event<B> event, final long time) {
    return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS)); 
  } 
  
  public B cancelSignal(final String eventSignatureKey) {
    return this;
  }
    
  public B cancelSignal(final Event<B> event) {
    return cancelSignal(event.signatureKey());
  }

  

	@Override
	public B event(final Event<B> event) {
    return this; // for state model interface
  }    
  
  /**
   * Returns the managed copy held by the EntityManager, which may be a different object from this;
   * callers should continue with the result.
   */
  public B merge(final EntityManager em) {
    return em.merge(this);
  }
  
  public B persist(final EntityManager em) {
    em.persist(this);
    return this;
  }
  
  /**
   * Uses the EntityManager held by Context; if Context holds none, this throws
   * NullPointerException.
   */
  public B persist() {
    Context.em().persist(this);
    return this;
  }
  
  public B remove(final EntityManager em) {
    em.remove(this);
    return this;
  }
  
  public B remove() {
    Context.remove(this);
    return this;
  }
  
  public B delete() {
    return this.remove();
  }
  
  public B refresh(final EntityManager em) {
    em.refresh(this);
    return this;
  }

  /**
   * Merges first so that a detached B becomes managed, then refreshes it from the database; the
   * result is the managed instance, not necessarily this.
   */
  public B load(final EntityManager em) {
    return merge(em).refresh(em);
  }

  public B load() {
    return Context.load(this);
  }

  /**
   * Prefers Context's EntityManager; otherwise it opens a temporary one and closes it in finally,
   * so a B found that way comes back detached, and a missing row gives Optional.absent().
   */
  public static Optional<B> find(final BId id) {
    if(Context.em() != null) {
      return Optional.fromNullable( Context.em().find(
        B.class, id));
    } else {
      final EntityManager em = Context.createEntityManager();
      try {
        final B result = em.find(B.class, id);
        return Optional.fromNullable(result);
      } finally {
        em.close();
      }
    }
  }
  
  /**
   * Query handles whose Field paths name B's properties, with id. reaching embedded key parts and
   * a_R1. or c_R2. reaching across R1 or R2.
   */
  public static class Attribute {
    public static final StringExpressionField<B> bTwo =
      new StringExpressionField<>(
      new Field("bTwo"));
    public static final StringExpressionField<B> bATwo =
      new StringExpressionField<>(
      new Field("id.bATwo"));
    public static final StringExpressionField<B> bAOne =
      new StringExpressionField<>(
      new Field("id.bAOne"));
    public static final StringExpressionField<B> bOne =
      new StringExpressionField<>(
      new Field("id.bOne"));

    public static final StringExpressionField<B> a_R1_aOne =
      new StringExpressionField<B>(
      new Field("a_R1.aOne"));
    public static final StringExpressionField<B> a_R1_aTwo =
      new StringExpressionField<B>(
      new Field("a_R1.aTwo"));
    
    public static final StringExpressionField<B> c_R2_cBOne =
      new StringExpressionField<B>(
      new Field("c_R2.cBOne"));
    public static final StringExpressionField<B> c_R2_cBATwo =
      new StringExpressionField<B>(
      new Field("c_R2.cBATwo"));
    public static final StringExpressionField<B> c_R2_cOne =
      new StringExpressionField<B>(
      new Field("c_R2.cOne"));
    public static final StringExpressionField<B> c_R2_cBAOne =
      new StringExpressionField<B>(
      new Field("c_R2.cBAOne"));
    
  }

  /**
   * Starts a query on B with the given condition; it dereferences signaller, so it throws
   * NullPointerException unless setSignaller_ has run.
   */
  public static SelectBuilder<B> select(final BooleanExpression<B> where) {
    return new SelectBuilder<B>(where).entityClass(B.class).info(signaller.getInfo());
  }  
  
  public static SelectBuilder<B> select() {
    return select(null);
  }
   
    
}
