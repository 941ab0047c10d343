package branetra;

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
 * JPA entity for table b in schema branetra. Its identity is the composite key BId,
 * and it relates to at most one A across R1.
 */
@Entity
@Table(schema="branetra", name="b")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {

    /**
     * Shared by all instances. helper() and select() read it, so setSignaller_ must run before
     * either is used.
     */
    private static Signaller signaller;

    /** Set the signaller for the entity class. Package level visibility 
      * required for accessor classes.
      * @param  signaller  signaller to use with the entity class
      */
    static void setSignaller_(@SuppressWarnings("hiding") Signaller signaller) {
          B.signaller = signaller;
    }

    /** Contains transient fields that don't get persisted. */
    @SuppressWarnings("serial")
    @Transient
    private EntityHelper _helper;

    /** The EntityHelper for an entity instance is created on demand and then cached. 

      * @return  an EntityHelper for this entity
      */
    public synchronized EntityHelper helper() {
        // Created on first use under the instance lock, so concurrent callers get the same helper.
        // The field is transient, so the helper is never persisted.
        if (this._helper == null) {
            this._helper = new EntityHelper(signaller, this);
        }
        return this._helper;
    }

    @EmbeddedId
    private BId id;

    /**
     * Optional one-to-one link to A, loaded lazily. Both join columns are nullable, so a B with no
     * A stores nulls in b_a_one and b_a_two.
     */
    @OneToOne(
        fetch=FetchType.LAZY, targetEntity=A.class
    )

    @JoinColumns({
        // Each pair maps one part of A's composite key: b_a_one to a_one and b_a_two to a_two.
        @JoinColumn(name="b_a_one" ,referencedColumnName="a_one", nullable=true, insertable=true, updatable=true)        ,
        @JoinColumn(name="b_a_two" ,referencedColumnName="a_two", nullable=true, insertable=true, updatable=true)
    })
    private A a_R1;

    public B() {
    }

    public B(BId id) {
        this.id = id;
    }

    /**
     * Builds an unsaved instance; nothing reaches the database until persist is called.
     */
    static public B create(B.BId id) {
        return new B(id);
    }

    /**
     * Goes through Context to the shared signaller, so Context.setEntityManagerFactory must have
     * been called first.
     */
    static public B create(CreationEvent<B> creationEvent) {
        return Context.create(B.class, creationEvent);
    }

    /**
     * Composite primary key. equals and hashCode cover both parts, so two ids with the same parts
     * identify the same row.
     */
    @Embeddable
    static public class BId implements Serializable {

        public BId() {
        }

        public BId(String bOne, String bTwo) {
            this.bOne = bOne;
            this.bTwo = bTwo;
        }

        /**
         * The default empty string fails validateBOne, because "" has length 0, which is below the
         * minimum of 1. A real value must be set before persisting.
         */
        @Column(
            name = "b_one", nullable = false, length=4096
        )
        private String bOne = new String("");

        /** Checks bOne against its constraints; a null value fails the min length check.
      */
        private void validateBOne() {

            // Minimum length is 1: null and "" throw, while "x" passes.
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


        @Column(
            name = "b_two", nullable = false, length=4096
        )
        private String bTwo = new String("");

        /** Checks bTwo against its constraints; a null value fails the min length check.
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BId other = (BId) obj;
            return Objects.equal(this.bOne, other.bOne) && Objects.equal(this.bTwo, other.bTwo);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(bOne, bTwo);
        }

        static public Builder builder() {
            return new Builder();
        }

        /**
         * Copies the builder values as they are. A part never set on the builder stays null and
         * fails validation when persisted or updated.
         */
        public BId(Builder builder) {

            this.bOne = builder.bOne;

            this.bTwo = builder.bTwo;

        }

        static public class Builder {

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
        }
    }

    /** Return a String that represents an entity uniquely.
      *
      * @return a String that uniquely represents an entity
      */
    public String uniqueId() {
        // The class name, a colon, then BId.toString(), for example "branetra.B:BId
        // [bOne=x,bTwo=y]".
        return B.class.getName() + ":" + this.getId();
    }

    public A getA_R1() {
        return this.a_R1;
    }

    public void setA_R1(A a_R1) {
        this.a_R1 = a_R1;
    }

    /** Across relationship relating this instance to instance <var>a_R1</var>.
  * @param  a_R1  instance to relate this instance to
  *
  * @return  this instance, to assist with reusing this relate statement
  */
    public B relateAcrossR1(A a_R1) {
        // Sets both sides so the pair stays consistent in memory. a_R1 must be non-null, because
        // the second call dereferences it.
        this.setA_R1(a_R1);
        a_R1.setB_R1(this);
        return this;
    }

    /** Across unrelate for relationship <code>R1</code> across from this instance to <var>a_R1</var>.
      *
      * @param a_R1  instance to unrelate this instance from
      * @return the instance on which the unrelate statement was executed
      */
    public B unrelateAcrossR1(A a_R1) {
        // Clears this side first, then the given A's side. a_R1 must be non-null.
        this.setA_R1(null);
        a_R1.setB_R1(null);
        return this;
    }

    /**
     * JPA lifecycle callback: a ValidationException thrown here aborts the update, and the same
     * checks guard the insert below.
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
    public BId getId() {
        return this.id;
    }

    public void setId(BId id) {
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
    public B signal(Event<B> event, long epochTimeMs) {
        // Turns an absolute time into a delay from now. For example, a time 5000 ms ahead gives a
        // 5000 ms delay, and a past time gives a negative one.
        return signal(event, Duration.create(epochTimeMs - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    public B cancelSignal(String signatureKey) {
        return this;
    }

    public B cancelSignal(Event<B> event) {
        return cancelSignal(event.signatureKey());
    }

    @Override
    public B event(Event<B> event) {
        return this;
    }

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

    public B load(EntityManager em) {
        // merge returns a managed copy and refresh reloads it from the database. The result is
        // that managed copy, not this instance.
        return merge(em).refresh(em);
    }

    public B load() {
        return Context.load(this);
    }


    /** find a single instance using identity field(s)
  * @param id identity attribute
  * @return  an Optional containing the the instance found
  */
    static public Optional<B> find(BId id) {
        // Reuses the entity manager bound to the current context if there is one. Otherwise it
        // opens a short-lived one and closes it in finally, even if find throws.
        if (Context.em()!=null) {
            // The Optional is empty when no row has this id.
            return Optional.fromNullable(Context.em().find(B.class, id));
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

    static public class Attribute {
        /**
         * Field names are JPA paths: key parts under id, and A's key parts through the
         * a_R1association.
         */
        static public final StringExpressionField<B> bOne = new StringExpressionField<B>(new Field("id.bOne"));
        static public final StringExpressionField<B> bTwo = new StringExpressionField<B>(new Field("id.bTwo"));
        static public final StringExpressionField<B> a_R1_aOne = new StringExpressionField<B>(new Field("a_R1.aOne"));
        static public final StringExpressionField<B> a_R1_aTwo = new StringExpressionField<B>(new Field("a_R1.aTwo"));
    }

    /**
     * A null where means no filter, which is what select() passes.
     */
    static public SelectBuilder<B> select(final BooleanExpression<B> where) {
        return new SelectBuilder<B>(where)
         .entityClass(B.class)
         .info(signaller.getInfo());
    }

    static public SelectBuilder<B> select() {
        return select(null);
    }
    
}
