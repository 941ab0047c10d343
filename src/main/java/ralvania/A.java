/*
 * Maps a JPA entity to table a_1 of schema ralvania, keyed by the two-string AId. Each signal and
 * event method leaves the entity untouched and returns it, so signals never move an A. The Bs
 * pointing here through their stored a_R1 are exposed as b_R1, and the static Signaller is shared
 * by all instances.
 */
package ralvania;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;

/**
 * The inverse side of R1: each B's a_R1 holds the stored link, and b_R1 lists the Bs that point
 * here.
 */
@Entity
@Table(schema = "ralvania", name = "a_1")
public class A
	implements xuml.tools.model.compiler.runtime.Entity<A>
{
    /**
     * Class-wide value, overwritten whenever setSignaller_ is called.
     */
    private static Signaller signaller;
    @EmbeddedId
    private A.AId id;
    /**
     * Empty until filled; mappedBy makes B.a_R1 the stored side, so adding to this set alone saves
     * nothing.
     */
    @OneToMany(mappedBy = "a_R1", targetEntity = B.class)
    private Set<B> b_R1 = Sets.newHashSet();

    /**
     * JPA needs this no-argument constructor to create instances when reading rows.
     */
    public A() {
    }

    public A(A.AId id) {
        this.id = id;
    }

    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    @Embeddable
    public static class AId implements Serializable {

        public AId() {
        }

        public AId(String aOne, String aTwo) {
            this.aOne = aOne;
            this.aTwo = aTwo;
        }

        /**
         * Non-null key columns; the empty-string defaults mean a key made without arguments has no
         * null parts.
         */
        @Column(name = "a_one", nullable = false, length = 4096)
        private String aOne = new String("");
        @Column(name = "a_two", nullable = false, length = 4096)
        private String aTwo = new String("");

        @Override
        public String toString() {
            return "AId [aOne=" + aOne + ",aTwo=" + aTwo + "]";
        }

        /**
         * Two AIds are equal only when both are exactly AId and both parts match; hashCode covers
         * the same parts, as hash-based collections require.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final AId other = (AId) obj;
            return Objects.equal(aOne, other.aOne) && Objects.equal(aTwo, other.aTwo);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(aOne, aTwo);
        }
    }

    /**
     * For key parts p and q this yields "ralvania.A:AId [aOne=p,aTwo=q]" through AId.toString.
     */
    public String uniqueId() {
        return A.class.getName() + ":" + getId();
    }

    @Override
    public A.AId getId() {
        return id;
    }

    public Set<B> getB_R1() {
        return b_R1;
    }

    @Override
    public A signal(Event<A> event) {
        return this;
    }

    @Override
    public A signal(Event<A> event, Duration delay) {
        return this;
    }

    /**
     * The absolute time is turned into a delay from now, so 300 ms ahead gives 300 ms and a past
     * time gives a negative delay; the delay overload then returns this.
     */
    @Override
    public A signal(Event<A> event, long time) {
        return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    @Override
    public A event(Event<A> event) {
        return this;
    }
}
