/*
 * Maps a JPA entity to table b of schema one_to_one, keyed by the two-string BId. It holds a
 * lazily fetched reference to its A through two join columns that mirror A's two key columns.
 * Signals and events are ignored and the entity itself is returned, and the static Signaller is
 * set by same-package code through setSignaller_.
 */
package one_to_one;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;

/**
 * Entity stored in table b of schema one_to_one. It owns R1: its join columns hold the key of its
 * A, and are null while it has none.
 */
@Entity
@Table(
    schema="one_to_one",
    name="b"
)
public class B  implements xuml.tools.model.compiler.runtime.Entity<B>  {

  /**
   * Shared by every B and replaced on each setSignaller_ call.
   */
  private static Signaller signaller;

  @EmbeddedId
  private B.BId id;

  /**
   * No-argument constructor used by JPA when it loads a row.
   */
  public B() {
  }

  public B(B.BId id) {
    this.id = id;
  }

  static void setSignaller_(Signaller sig) {
      signaller = sig;
  }

  @Embeddable
  public static class BId implements Serializable {

    public BId() {
    }

    /**
     * Arguments go bTwo first, so new BId("x","y") gives bTwo "x" and bOne "y".
     */
    public BId(String bTwo,String bOne) {
      this.bTwo = bTwo;
      this.bOne = bOne;
    }
    @Column(name = "b_two", nullable=false, length=4096)
    private String bTwo = new String("");
    @Column(name = "b_one", nullable=false, length=4096)
    private String bOne = new String("");
    @Override
    public String toString() {
      return "BId [bTwo=" + bTwo + ",bOne=" + bOne + "]";
    }
    /**
     * Matches only an exact BId class with equal parts; hashCode uses the same two fields, keeping
     * the pair consistent for hash-based lookups.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      final BId other = (BId) obj;
      return Objects.equal(this.bTwo, other.bTwo) && Objects.equal(this.bOne, other.bOne);
    }
    @Override
    public int hashCode() {
      return Objects.hashCode(bTwo, bOne);
    }
  }

  /**
   * For BId("x","y") this gives "one_to_one.B:BId [bTwo=x,bOne=y]".
   */
  public String uniqueId() {
    return B.class.getName() + ":" + this.getId();
  }

  /**
   * b_a_one pairs with A's a_one and b_a_two with a_two; lazy fetching lets JPA put off loading
   * the A until it is used.
   */
  @OneToOne(targetEntity = A.class, fetch = FetchType.LAZY)
  @JoinColumns(value = { 
    @JoinColumn(name = "b_a_one", referencedColumnName = "a_one", nullable = true, insertable = true, updatable = true),
    @JoinColumn(name = "b_a_two", referencedColumnName = "a_two", nullable = true, insertable = true, updatable = true) 
  })
  private A a_R1;

  public A getA_R1() {
    return a_R1;
  }
  
  /**
   * Only stores the reference; the join columns take A's key when this B is next written.
   */
  public void setA_R1(A a_R1) {
    this.a_R1 = a_R1;
  }

  @Override
  public B.BId getId() {
    return id;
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
     * Turns an absolute epoch-millisecond time into a delay from now, so 200 ms ahead gives 200 ms
     * and a past time a negative delay, then delegates to the overload that returns this.
     */
    @Override
    public B signal(Event<B> event, long time) {
        return signal(event,Duration.create(time-System.currentTimeMillis(),TimeUnit.MILLISECONDS));
    }
      
  @Override
  public B event(Event<B> event) {
      return this;
  }
}
