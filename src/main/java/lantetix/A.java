/*
 * Maps a JPA entity keyed by an embedded pair of strings and linked one-to-one to B over R1. Its
 * persistence helpers either take an EntityManager or go through Context for the current one. The
 * static signaller, installed with setSignaller_, feeds both helper() and select(), so both depend
 * on it being set first. Both lifecycle callbacks run the id validators, so an id part that is
 * null or shorter than one character blocks a persist or update.
 */
package lantetix;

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
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema = "lantetix", name = "a_1")
public class A
	implements xuml.tools.model.compiler.runtime.Entity<A>
{
    /**
     * Shared by all instances and null until setSignaller_ runs; select() dereferences it
     * directly.
     */
    private static Signaller signaller;
    /**
     * Transient, so a loaded instance starts with null here and gets a helper on first use.
     */
    @Transient
    private EntityHelper _helper;
    @EmbeddedId
    private A.AId id;
    /**
     * Inverse side: mappedBy names B's a_R1 field, so the join columns sit on B's table and a
     * change made only here is not stored.
     */
    @OneToOne(mappedBy = "a_R1", fetch = FetchType.LAZY, targetEntity = B.class)
    private B b_R1;

    public A() {
    }

    public A(A.AId id) {
        this.id = id;
    }

    public static A create(A.AId id) {
        return new A(id);
    }

    public static A create(CreationEvent<A> creationEvent) {
        return Context.create(A.class, creationEvent);
    }

    /**
     * select() reads this value on every call, but helper() reads it only on its first call, so a
     * helper built earlier keeps the old signaller.
     */
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    /**
     * Synchronized so concurrent first calls cannot create two helpers for one instance.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller, this);
        }
        return _helper;
    }

    @Embeddable
    public static class AId implements Serializable {

        public AId() {
        }

        public AId(String aOne, String aTwo) {
            this.aOne = aOne;
            this.aTwo = aTwo;
        }

        @Column(name = "a_one", nullable = false, length = 4096)
        private String aOne = new String("");

        /**
         * Checks run in order and the first failure throws. A null or empty aOne fails the first
         * check, so that message wins; a Builder that never set aOne leaves it null, and this
         * throws the min length error.
         */
        private void validateAOne() {
            if (((aOne!= null)&&(aOne.length() >= 1)) == false) {
                throw new ValidationException("min length constraint not met");
            }
            if (((aOne!= null)&&aOne.startsWith("")) == false) {
                throw new ValidationException("prefix constraint not met");
            }
            if (((aOne!= null)&&aOne.endsWith("")) == false) {
                throw new ValidationException("suffix constraint not met");
            }
            if (((aOne!= null)&&Pattern.matches(".*", aOne)) == false) {
                throw new ValidationException("validation pattern constraint not met");
            }
        }
        @Column(name = "a_two", nullable = false, length = 4096)
        private String aTwo = new String("");

        private void validateATwo() {
            if (((aTwo!= null)&&(aTwo.length() >= 1)) == false) {
                throw new ValidationException("min length constraint not met");
            }
            if (((aTwo!= null)&&aTwo.startsWith("")) == false) {
                throw new ValidationException("prefix constraint not met");
            }
            if (((aTwo!= null)&&aTwo.endsWith("")) == false) {
                throw new ValidationException("suffix constraint not met");
            }
            if (((aTwo!= null)&&Pattern.matches(".*", aTwo)) == false) {
                throw new ValidationException("validation pattern constraint not met");
            }
        }

        public String getAOne() {
            return aOne;
        }

        public void setAOne(String aOne) {
            this.aOne = aOne;
        }

        public String getATwo() {
            return aTwo;
        }

        public void setATwo(String aTwo) {
            this.aTwo = aTwo;
        }

        @Override
        public String toString() {
            // Calls toString on each part, so an id with a null part throws NullPointerException
            // here and in uniqueId.
            StringBuffer _s = new StringBuffer();
            _s.append("AId [");
            _s.append("aOne=");
            _s.append(aOne.toString());
            _s.append(",");
            _s.append("aTwo=");
            _s.append(aTwo.toString());
            _s.append("]");
            return _s.toString();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class match, so a subclass instance never equals a plain AId.
            if (getClass()!= obj.getClass()) {
                return false;
            }
            final A.AId other = ((A.AId) obj);
            // Objects.equal counts two nulls as equal, so ids with the same missing part still
            // match.
            if (!Objects.equal(aOne, other.aOne)) {
                return false;
            }
            if (!Objects.equal(aTwo, other.aTwo)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(aOne, aTwo);
        }

        public static A.AId.Builder builder() {
            return new A.AId.Builder();
        }

        /**
         * Field initialisers run first and are then overwritten, so a part the builder never set
         * ends up null.
         */
        public AId(A.AId.Builder builder) {
            this.aOne = builder.aOne;
            this.aTwo = builder.aTwo;
        }

        public static class Builder {

            private String aOne;
            private String aTwo;

            public A.AId.Builder aOne(String aOne) {
                this.aOne = aOne;
                return this;
            }

            public A.AId.Builder aTwo(String aTwo) {
                this.aTwo = aTwo;
                return this;
            }

            public A.AId build() {
                return new A.AId(this);
            }

        }

    }

    /**
     * For example "lantetix.A:AId [aOne=x,aTwo=y]".
     */
    public String uniqueId() {
        return A.class.getName()+":"+getId();
    }

    public B getB_R1() {
        return b_R1;
    }

    public void setB_R1(B b_R1) {
        this.b_R1 = b_R1;
    }

    /**
     * Sets both ends in memory because only B's side is written by JPA; a null argument throws
     * after this side is already set.
     */
    public A relateAcrossR1(B b_R1_) {
        setB_R1(b_R1_);
        b_R1_.setA_R1(this);
        return this;
    }

    public A unrelateAcrossR1(B b_R1_) {
        setB_R1(null);
        b_R1_.setA_R1(null);
        return this;
    }

    /**
     * Runs before JPA flushes an update; a thrown ValidationException fails that flush, and a null
     * id throws NullPointerException.
     */
    @PreUpdate
    void validateBeforeUpdate() {
        id.validateAOne();
        id.validateATwo();
    }

    @PrePersist
    void validateBeforePersist() {
        id.validateAOne();
        id.validateATwo();
    }

    @Override
    public A.AId getId() {
        return id;
    }

    public void setId(A.AId id) {
        this.id = id;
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
     * Converts an absolute epoch-millisecond time to a delay from now: the current time plus 5000
     * gives 5000 ms, and a past time gives a negative delay.
     */
    @Override
    public A signal(Event<A> event, long time) {
        return signal(event, Duration.create((time - System.currentTimeMillis()), TimeUnit.MILLISECONDS));
    }

    public A cancelSignal(String eventSignatureKey) {
        return this;
    }

    public A cancelSignal(Event<A> event) {
        return cancelSignal(event.signatureKey());
    }

    @Override
    public A event(Event<A> event) {
        return this;
    }

    public A merge(EntityManager em) {
        return em.merge(this);
    }

    public A persist(EntityManager em) {
        em.persist(this);
        return this;
    }

    public A persist() {
        // Needs an open current entity manager. Unlike remove() and find, this method opens none
        // itself, so with none open the call throws NullPointerException.
        Context.em().persist(this);
        return this;
    }

    public A remove(EntityManager em) {
        em.remove(this);
        return this;
    }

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
     * Merges first because JPA refuses to refresh a detached instance; the managed copy returned
     * may not be this.
     */
    public A load(EntityManager em) {
        return merge(em).refresh(em);
    }

    public A load() {
        return Context.load(this);
    }

    /**
     * With a current entity manager the result stays managed in it. Otherwise a private one is
     * opened and closed in finally, so the entity comes back detached. No matching row gives
     * Optional.absent.
     */
    public static Optional<A> find(A.AId id) {
        if (Context.em()!= null) {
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

    public static class Attribute {

        /**
         * Field paths named from the entity's fields: id.aOne reaches into the embedded key, and
         * the b_R1 paths start from the R1 reference.
         */
        public final static StringExpressionField<A> aOne = new StringExpressionField(new Field("id.aOne"));
        public final static StringExpressionField<A> aTwo = new StringExpressionField(new Field("id.aTwo"));
        public final static StringExpressionField<A> b_R1_bTwo = new StringExpressionField(new Field("b_R1.bTwo"));
        public final static StringExpressionField<A> b_R1_bOne = new StringExpressionField(new Field("b_R1.bOne"));

    }

    public static SelectBuilder<A> select(BooleanExpression<A> where) {
        return new SelectBuilder(where).entityClass(A.class).info(signaller.getInfo());
    }

    public static SelectBuilder<A> select() {
        return select(null);
    }

}
