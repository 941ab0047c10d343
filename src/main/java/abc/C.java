/*
 * Maps one row of table abc.c_1 to a JPA entity keyed by the four-part embedded CId, plus one
 * non-key string, cTwo. Three of the key columns also form the join to B across R2, so a linked
 * C's key contains the key of its B; C holds the owning side of that link and B keeps the inverse
 * set. JPA's persist and update hooks validate every key part and cTwo, throwing
 * ValidationException on failure. Static find and select read stored rows, and select and helper
 * depend on the static signaller that setSignaller_ installs.
 */
package abc;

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

@Entity
@Table(schema="abc",name="c_1")
public class C implements xuml.tools.model.compiler.runtime.Entity<C> {
/**
 * Shared by all C instances and installed through setSignaller_; helper and select read it.
 */
private static Signaller signaller;
/**
 * Not persisted; helper builds it on demand.
 */
@Transient private EntityHelper _helper;
										
/**
 * Four-part composite primary key embedded in C's row; equals and hashCode cover every part, as
 * JPA needs for identity and caching.
 */
@Embeddable
public static class CId implements Serializable {

  public CId() {};

  public CId(String cBOne, String cBATwo, String cOne, String cBAOne) {
    this.cBOne = cBOne;
    this.cBATwo = cBATwo;
    this.cOne = cOne;
    this.cBAOne = cBAOne;
  }

  /**
   * This mapping never writes the column, which is also the join column to B's b_one, so the key
   * part and the R2 link share storage.
   */
  @Column(name="c_b_one", nullable=false, length=4096, insertable=false, updatable=false)
  private String cBOne = new String("");

  /**
   * Rejects a null or empty value with ValidationException; it is reached only through C's persist
   * and update hooks.
   */
  private void validateCBOne() {
if(cBOne == null || cBOne.length() < 1) throw new ValidationException("min length constraint not met");
if(cBOne != null && !cBOne.startsWith("")) throw new ValidationException("prefix constraint not met");
if(cBOne != null && !cBOne.endsWith("")) throw new ValidationException("suffix constraint not met");
if(cBOne != null && !Pattern.matches(".*", cBOne)) throw new ValidationException("validation pattern constraint not met");
  }

  @Column(name="c_b_a_two", nullable=false, length=4096, insertable=false, updatable=false)
  private String cBATwo = new String("");

  private void validateCBATwo() {
if(cBATwo == null || cBATwo.length() < 1) throw new ValidationException("min length constraint not met");
if(cBATwo != null && !cBATwo.startsWith("")) throw new ValidationException("prefix constraint not met");
if(cBATwo != null && !cBATwo.endsWith("")) throw new ValidationException("suffix constraint not met");
if(cBATwo != null && !Pattern.matches(".*", cBATwo)) throw new ValidationException("validation pattern constraint not met");
  }

  /**
   * The only CId column that this mapping inserts and updates; the other three are read-only here
   * because they double as R2's join.
   */
  @Column(name="c_one", nullable=false, length=4096)
  private String cOne = new String("");

  private void validateCOne() {
if(cOne == null || cOne.length() < 1) throw new ValidationException("min length constraint not met");
if(cOne != null && !cOne.startsWith("")) throw new ValidationException("prefix constraint not met");
if(cOne != null && !cOne.endsWith("")) throw new ValidationException("suffix constraint not met");
if(cOne != null && !Pattern.matches(".*", cOne)) throw new ValidationException("validation pattern constraint not met");
  }

  @Column(name="c_b_a_one", nullable=false, length=4096, insertable=false, updatable=false)
  private String cBAOne = new String("");

  private void validateCBAOne() {
if(cBAOne == null || cBAOne.length() < 1) throw new ValidationException("min length constraint not met");
if(cBAOne != null && !cBAOne.startsWith("")) throw new ValidationException("prefix constraint not met");
if(cBAOne != null && !cBAOne.endsWith("")) throw new ValidationException("suffix constraint not met");
if(cBAOne != null && !Pattern.matches(".*", cBAOne)) throw new ValidationException("validation pattern constraint not met");
  }

  public String getCBOne() {
    return this.cBOne;
  }

  public void setCBOne(String cBOne) {
    this.cBOne = cBOne;
  }

  public String getCBATwo() {
    return this.cBATwo;
  }

  public void setCBATwo(String cBATwo) {
    this.cBATwo = cBATwo;
  }

  public String getCOne() {
    return this.cOne;
  }

  public void setCOne(String cOne) {
    this.cOne = cOne;
  }

  public String getCBAOne() {
    return this.cBAOne;
  }

  public void setCBAOne(String cBAOne) {
    this.cBAOne = cBAOne;
  }

  /**
   * Renders the parts in declaration order, e.g. CId [cBOne=p,cBATwo=q,cOne=r,cBAOne=s]; uniqueId
   * embeds this text.
   */
  @Override
  public String toString(){
    StringBuffer _s = new StringBuffer();
    _s.append("CId [");
    _s.append("cBOne=");
    _s.append(this.cBOne.toString());
    _s.append(",");
    _s.append("cBATwo=");
    _s.append(this.cBATwo.toString());
    _s.append(",");
    _s.append("cOne=");
    _s.append(this.cOne.toString());
    _s.append(",");
    _s.append("cBAOne=");
    _s.append(this.cBAOne.toString());
    _s.append("]");
    return _s.toString();
  }

  /**
   * Requires the exact same class and compares all four parts null-safely through Guava's
   * Objects.equal.
   */
  @Override
  public boolean equals(final Object obj){
    if(obj == null){
      return false;
    }
    if(getClass() != obj.getClass()){
      return false;
    }
    final CId other = (CId)obj;
    return
        Objects.equal(this.cBOne, other.cBOne)&& 
        Objects.equal(this.cBATwo, other.cBATwo)&& 
        Objects.equal(this.cOne, other.cOne)&& 
        Objects.equal(this.cBAOne, other.cBAOne);
  }

  /**
   * Hashes exactly the four parts that equals compares, so equal ids always land in the same hash
   * bucket.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.cBOne,
        this.cBATwo,
        this.cOne,
        this.cBAOne);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Takes the builder's values unchanged; any part left unset is null and will fail the min-length
   * check when the C is persisted.
   */
  public CId(Builder builder){
    this.cBOne = builder.cBOne;
    this.cBATwo = builder.cBATwo;
    this.cOne = builder.cOne;
    this.cBAOne = builder.cBAOne;
  }

  /**
   * Chainable setters, e.g. CId.builder().cBOne("p").cBATwo("q").cOne("r").cBAOne("s").build().
   */
  public static class Builder {
    private String cBOne;
    private String cBATwo;
    private String cOne;
    private String cBAOne;

    public Builder cBOne(String cBOne) {
      this.cBOne = cBOne;
      return this;
    }

    public Builder cBATwo(String cBATwo) {
      this.cBATwo = cBATwo;
      return this;
    }

    public Builder cOne(String cOne) {
      this.cOne = cOne;
      return this;
    }

    public Builder cBAOne(String cBAOne) {
      this.cBAOne = cBAOne;
      return this;
    }

    public CId build() {
      return new CId(this);
    }

  }

  
}

/**
 * Class name, a colon and the id's text, e.g. abc.C:CId [cBOne=p,cBATwo=q,cOne=r,cBAOne=s].
 */
public String uniqueId() {
  return C.class.getName() + ":" + this.getId();
}										

@Column(name="c_two", nullable=false, length=4096)
private String cTwo = new String("");

/**
 * A null or empty cTwo makes the persist or update hook throw ValidationException.
 */
private void validateCTwo() {
if(cTwo == null || cTwo.length() < 1) throw new ValidationException("min length constraint not met");
if(cTwo != null && !cTwo.startsWith("")) throw new ValidationException("prefix constraint not met");
if(cTwo != null && !cTwo.endsWith("")) throw new ValidationException("suffix constraint not met");
if(cTwo != null && !Pattern.matches(".*", cTwo)) throw new ValidationException("validation pattern constraint not met");
}
/**
 * Owning side of R2: three columns of C's key are matched to B's three key columns, and the B is
 * loaded lazily on first access.
 */
@ManyToOne(targetEntity=B.class, fetch=FetchType.LAZY)
@JoinColumns(value={
@JoinColumn(name="c_b_a_two", referencedColumnName="b_a_two", nullable=true, insertable=false,updatable=false)
,@JoinColumn(name="c_b_a_one", referencedColumnName="b_a_one", nullable=true, insertable=false,updatable=false)
,@JoinColumn(name="c_b_one", referencedColumnName="b_one", nullable=true, insertable=false,updatable=false)
})private B b_R2;

public B getB_R2() {
  return this.b_R2;
}

public void setB_R2(B b_R2) {
  this.b_R2 = b_R2;
}

/**
 * Points this C at the B and adds it to the B's set so both ends agree before a flush; a null
 * argument fails on the set access.
 */
public C relateAcrossR2(B b_R2) {
  this.setB_R2(b_R2)
;
  b_R2.getC_R2().add(this);
  return this;
}

/**
 * Clears this C's link and drops it from the given B's set, so pass the B that is currently linked
 * or that set is left unchanged.
 */
public C unrelateAcrossR2(B b_R2) {
  this.setB_R2(null)
;
  b_R2.getC_R2().remove(this);
  return this;
}

	
/**
 * Called by JPA before an update is flushed; it checks all four key parts, then cTwo, and needs id
 * to be set.
 */
@PreUpdate
void validateBeforeUpdate() {
  this.id.validateCBAOne();
  this.id.validateCBATwo();
  this.id.validateCBOne();
  this.id.validateCOne();
  this.validateCTwo();
}

/**
 * Runs the same checks before the first insert, so an incomplete key or an empty cTwo is never
 * written.
 */
@PrePersist
void validateBeforePersist() {
  this.id.validateCBAOne();
  this.id.validateCBATwo();
  this.id.validateCBOne();
  this.id.validateCOne();
  this.validateCTwo();
}
							
								
/**
 * Primary key holding all four CId columns in table c_1.
 */
@EmbeddedId
private CId id;

public C() {}

public C(CId id) {
  this.id = id;
}

@Override
public CId getId() {
  return this.id;
}

public void setId(CId id) {
  this.id = id;
}

public String getCTwo() {
  return this.cTwo;
}

public void setCTwo(String cTwo) {
  this.cTwo = cTwo;
}

/**
 * Returns this so construction can chain, e.g. C.create(id).setCTwo_("v").
 */
public C setCTwo_(String cTwo) {
  this.setCTwo(cTwo);
  return this;
}

/**
 * Visible only within package abc; every C shares the value, though a helper that already exists
 * keeps the signaller it was given.
 */
static void setSignaller_(final Signaller sig) {
  signaller = sig;
}
											
  
  public static C create(CId id) {
    return new C(id);
  }
    
  public static C create(final CreationEvent<C> creationEvent) {
    return Context.create(C.class,creationEvent);
  }
  
  /**
   * Synchronized so only one helper is ever created per C; it captures the signaller as it stands
   * at the first call.
   */
  public synchronized EntityHelper helper() {
    if(_helper == null) {
      _helper = new EntityHelper(signaller,this);
    }
    return _helper;
  } 
  
  @Override
  public C signal(Event<C> event) {
    return this;
  }
  
  @Override
	public C signal(final Event<C> event, final Duration delay) {
    return this; 
  } 
  
  /**
   * Converts an epoch-millisecond time into a relative delay: 3000 ms after now becomes 3000 ms,
   * and a time already past becomes negative.
   */
  @Override
	public C signal(final Event<C> event, final long time) {
    return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS)); 
  } 
  
  public C cancelSignal(final String eventSignatureKey) {
    return this;
  }
    
  public C cancelSignal(final Event<C> event) {
    return cancelSignal(event.signatureKey());
  }

  

	@Override
	public C event(final Event<C> event) {
    return this; // for state model interface
  }    
  
  /**
   * JPA's merge returns the managed instance, which can be a different object from this; continue
   * with the returned one.
   */
  public C merge(final EntityManager em) {
    return em.merge(this);
  }
  
  public C persist(final EntityManager em) {
    em.persist(this);
    return this;
  }
  
  /**
   * Relies on Context supplying an EntityManager; when it has none, this throws
   * NullPointerException.
   */
  public C persist() {
    Context.em().persist(this);
    return this;
  }
  
  public C remove(final EntityManager em) {
    em.remove(this);
    return this;
  }
  
  public C remove() {
    Context.remove(this);
    return this;
  }
  
  public C delete() {
    return this.remove();
  }
  
  public C refresh(final EntityManager em) {
    em.refresh(this);
    return this;
  }

  /**
   * Merge, then refresh, so the returned managed C reflects the current database row, overwriting
   * any unflushed changes it held.
   */
  public C load(final EntityManager em) {
    return merge(em).refresh(em);
  }

  public C load() {
    return Context.load(this);
  }

  /**
   * Uses Context's EntityManager when one exists; otherwise a short-lived one is opened and always
   * closed, leaving any C found detached, and an absent row yields Optional.absent().
   */
  public static Optional<C> find(final CId id) {
    if(Context.em() != null) {
      return Optional.fromNullable( Context.em().find(
        C.class, id));
    } else {
      final EntityManager em = Context.createEntityManager();
      try {
        final C result = em.find(C.class, id);
        return Optional.fromNullable(result);
      } finally {
        em.close();
      }
    }
  }
  
  /**
   * Field paths for queries: plain names are C's own properties, id. reaches key parts, and b_R2.
   * navigates to the linked B.
   */
  public static class Attribute {
    public static final StringExpressionField<C> cTwo =
      new StringExpressionField<>(
      new Field("cTwo"));
    public static final StringExpressionField<C> cBOne =
      new StringExpressionField<>(
      new Field("id.cBOne"));
    public static final StringExpressionField<C> cBATwo =
      new StringExpressionField<>(
      new Field("id.cBATwo"));
    public static final StringExpressionField<C> cOne =
      new StringExpressionField<>(
      new Field("id.cOne"));
    public static final StringExpressionField<C> cBAOne =
      new StringExpressionField<>(
      new Field("id.cBAOne"));

    public static final StringExpressionField<C> b_R2_bATwo =
      new StringExpressionField<C>(
      new Field("b_R2.bATwo"));
    public static final StringExpressionField<C> b_R2_bAOne =
      new StringExpressionField<C>(
      new Field("b_R2.bAOne"));
    public static final StringExpressionField<C> b_R2_bOne =
      new StringExpressionField<C>(
      new Field("b_R2.bOne"));
    
  }

  /**
   * Builds a query on C filtered by the condition; it calls signaller.getInfo(), so setSignaller_
   * must have run or this throws NullPointerException.
   */
  public static SelectBuilder<C> select(final BooleanExpression<C> where) {
    return new SelectBuilder<C>(where).entityClass(C.class).info(signaller.getInfo());
  }  
  
  /**
   * Delegates with a null condition.
   */
  public static SelectBuilder<C> select() {
    return select(null);
  }
   
    
}
