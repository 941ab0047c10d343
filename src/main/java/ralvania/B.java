/*
 * Maps a JPA entity keyed by an embedded pair of strings that holds the owning side of R1: a
 * mandatory many-to-one reference to A, stored as two foreign-key columns.
 * Context.setEntityManagerFactory installs the shared signaller through setSignaller_. That
 * signaller backs helper(), select() and the Context calls used by create, persist, remove, load
 * and find. Before every persist or update, the reference to A is checked first and then each id
 * part, so a missing A is reported ahead of a bad key.
 */
package ralvania;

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
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema = "ralvania", name = "b")
public class B
	implements xuml.tools.model.compiler.runtime.Entity<B>
{
    /**
     * Static, so the value passed in by Context.setEntityManagerFactory serves every B; it is null
     * before that call.
     */
    private static Signaller signaller;
    @Transient
    private EntityHelper _helper;
    @EmbeddedId
    private B.BId id;
    /**
     * Owning side of R1: the two join columns copy A's composite key, b_a_two from a_two and
     * b_a_one from a_one, and both are non-null in the schema.
     */
    @ManyToOne(targetEntity = A.class)
    @JoinColumns({
        @JoinColumn(name = "b_a_two", referencedColumnName = "a_two", nullable = false, insertable = true, updatable = true),
        @JoinColumn(name = "b_a_one", referencedColumnName = "a_one", nullable = false, insertable = true, updatable = true)})
    private A a_R1;

    public B() {
    }

    public B(B.BId id) {
        this.id = id;
    }

    /**
     * Only wraps the constructor: nothing is persisted and no A is linked, so the result fails
     * validation until relateAcrossR1 or setA_R1 supplies one.
     */
    public static B create(B.BId id) {
        return new B(id);
    }

    /**
     * Leaves construction to the signaller, unlike create(BId), which calls the constructor
     * directly.
     */
    public static B create(CreationEvent<B> creationEvent) {
        return Context.create(B.class, creationEvent);
    }

    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller, this);
        }
        return _helper;
    }

    /**
     * Key type whose equals and hashCode both use bOne and bTwo, as JPA needs for matching keys.
     */
    @Embeddable
    public static class BId implements Serializable {

        public BId() {
        }

        public BId(String bOne, String bTwo) {
            this.bOne = bOne;
            this.bTwo = bTwo;
        }

        @Column(name = "b_one", nullable = false, length = 4096)
        private String bOne = new String("");

        /**
         * Checks run in order and the first failure throws; a null bOne fails the first check, so
         * it reports the min length message rather than a later one.
         */
        private void validateBOne() {
            if (((bOne!= null)&&(bOne.length() >= 1)) == false) {
                throw new ValidationException("min length constraint not met");
            }
            if (((bOne!= null)&&bOne.startsWith("")) == false) {
                throw new ValidationException("prefix constraint not met");
            }
            if (((bOne!= null)&&bOne.endsWith("")) == false) {
                throw new ValidationException("suffix constraint not met");
            }
            if (((bOne!= null)&&Pattern.matches(".*", bOne)) == false) {
                throw new ValidationException("validation pattern constraint not met");
            }
        }
        @Column(name = "b_two", nullable = false, length = 4096)
        private String bTwo = new String("");

        /**
         * Called after validateBOne, so when both parts are bad only the bOne error surfaces.
         */
        private void validateBTwo() {
            if (((bTwo!= null)&&(bTwo.length() >= 1)) == false) {
                throw new ValidationException("min length constraint not met");
            }
            if (((bTwo!= null)&&bTwo.startsWith("")) == false) {
                throw new ValidationException("prefix constraint not met");
            }
            if (((bTwo!= null)&&bTwo.endsWith("")) == false) {
                throw new ValidationException("suffix constraint not met");
            }
            if (((bTwo!= null)&&Pattern.matches(".*", bTwo)) == false) {
                throw new ValidationException("validation pattern constraint not met");
            }
        }

        public String getBOne() {
            return bOne;
        }

        public void setBOne(String bOne) {
            this.bOne = bOne;
        }

        public String getBTwo() {
            return bTwo;
        }

        public void setBTwo(String bTwo) {
            this.bTwo = bTwo;
        }

        @Override
        public String toString() {
            StringBuffer _s = new StringBuffer();
            _s.append("BId [");
            _s.append("bOne=");
            _s.append(bOne.toString());
            _s.append(",");
            _s.append("bTwo=");
            _s.append(bTwo.toString());
            _s.append("]");
            return _s.toString();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass()!= obj.getClass()) {
                return false;
            }
            final B.BId other = ((B.BId) obj);
            if (!Objects.equal(bOne, other.bOne)) {
                return false;
            }
            if (!Objects.equal(bTwo, other.bTwo)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(bOne, bTwo);
        }

        /**
         * Builder fields start null, so build() with only bOne set yields an id whose bTwo is null
         * and whose toString throws NullPointerException.
         */
        public static B.BId.Builder builder() {
            return new B.BId.Builder();
        }

        public BId(B.BId.Builder builder) {
            this.bOne = builder.bOne;
            this.bTwo = builder.bTwo;
        }

        public static class Builder {

            private String bOne;
            private String bTwo;

            public B.BId.Builder bOne(String bOne) {
                this.bOne = bOne;
                return this;
            }

            public B.BId.Builder bTwo(String bTwo) {
                this.bTwo = bTwo;
                return this;
            }

            public B.BId build() {
                return new B.BId(this);
            }

        }

    }

    /**
     * Combines the package-qualified class name with BId.toString, for example
     * "ralvania.B:BId [bOne=x,bTwo=y]".
     */
    public String uniqueId() {
        // A null id gives ralvania.B:null, because string concatenation renders null as text.
        return B.class.getName()+":"+getId();
    }

    /**
     * Runs from the lifecycle callbacks before JPA writes the row, so a missing A surfaces as
     * RelationshipNotEstablishedException rather than a database error on the non-null join
     * columns.
     */
    private void _validateA_R1() {
        if (a_R1 == null) {
            throw new RelationshipNotEstablishedException("? not established and is mandatory");
        }
    }

    public A getA_R1() {
        return a_R1;
    }

    public void setA_R1(A a_R1) {
        this.a_R1 = a_R1;
    }

    /**
     * Sets the owning field, which is what JPA stores, then updates the A side through getB_R1 so
     * the in-memory link holds both ways. A null argument throws after this side is already set.
     */
    public B relateAcrossR1(A a_R1_) {
        setA_R1(a_R1_);
        a_R1_.getB_R1().add(this);
        return this;
    }

    /**
     * Clears the owning field, so the next persist or update of this B fails _validateA_R1 unless
     * another A is related first.
     */
    public B unrelateAcrossR1(A a_R1_) {
        setA_R1(null);
        a_R1_.getB_R1().remove(this);
        return this;
    }

    /**
     * The R1 check comes first, so a B that lacks its A and also has a bad key reports the
     * relationship error.
     */
    @PreUpdate
    void validateBeforeUpdate() {
        _validateA_R1();
        id.validateBOne();
        id.validateBTwo();
    }

    @PrePersist
    void validateBeforePersist() {
        _validateA_R1();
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

    @Override
    public B signal(Event<B> event, long time) {
        // Subtracting now from time gives the delay: a time 2000 ms in the future yields a 2000 ms
        // Duration.
        return signal(event, Duration.create((time - System.currentTimeMillis()), TimeUnit.MILLISECONDS));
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
     * JPA merge may return a different, managed instance; callers should continue with the return
     * value.
     */
    public B merge(EntityManager em) {
        return em.merge(this);
    }

    public B persist(EntityManager em) {
        em.persist(this);
        return this;
    }

    public B persist() {
        Context.em().persist(this);
        return this;
    }

    public B remove(EntityManager em) {
        em.remove(this);
        return this;
    }

    public B remove() {
        // Context.remove uses the current entity manager if one is open. Otherwise it opens one,
        // merges this detached instance, then removes it and commits in its own transaction.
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
     * Returns the refreshed managed copy, whose fields reflect the database rather than the
     * possibly stale this.
     */
    public B load(EntityManager em) {
        return merge(em).refresh(em);
    }

    public B load() {
        return Context.load(this);
    }

    /**
     * Context.em() dereferences the signaller, so find throws NullPointerException before
     * Context.setEntityManagerFactory has run. When no current entity manager is open, find uses
     * one it closes itself.
     */
    public static Optional<B> find(B.BId id) {
        if (Context.em()!= null) {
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
     * Each field wraps a dotted path starting at a B field: id.bOne leads into the key, and the
     * a_R1 paths go across R1.
     */
    public static class Attribute {

        public final static StringExpressionField<B> bOne = new StringExpressionField(new Field("id.bOne"));
        public final static StringExpressionField<B> bTwo = new StringExpressionField(new Field("id.bTwo"));
        public final static StringExpressionField<B> a_R1_aTwo = new StringExpressionField(new Field("a_R1.aTwo"));
        public final static StringExpressionField<B> a_R1_aOne = new StringExpressionField(new Field("a_R1.aOne"));

    }

    /**
     * Attaches the entity class and the signaller's info to the builder; select() forwards a null
     * condition.
     */
    public static SelectBuilder<B> select(BooleanExpression<B> where) {
        return new SelectBuilder(where).entityClass(B.class).info(signaller.getInfo());
    }

    public static SelectBuilder<B> select() {
        return select(null);
    }

}
