package lanmenix;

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
@Table(schema="lanmenix", name="b")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {
    @Embeddable
    public static class BId implements Serializable {
        public BId() {
        }

        /**
         * Arguments are taken as bOne then bTwo.
         */
        public BId(String bOne, String bTwo) {
            this.bOne = bOne;
            this.bTwo = bTwo;
        }
        @Column(name="b_one"
            , nullable=false
            , length=4096
        )
        private String bOne = new String("");
            /**
             * Checks run in order and the first failure throws. A null value fails at the first
             * check with the min length message. Pattern.matches needs the whole value to match,
             * and '.' does not match line terminators, so a value containing a newline fails the
             * last check.
             */
            private void validateBOne() {
                if (bOne != null && bOne.length() >= 1) {}
                else throw new ValidationException("min length constraint not met");
                if (bOne != null && bOne.startsWith("")) {}
                else throw new ValidationException("prefix constraint not met");
                if (bOne != null && bOne.endsWith("")) {}
                else throw new ValidationException("suffix constraint not met");
                if (bOne != null && Pattern.matches(".*", bOne)) {}
                else throw new ValidationException("validation pattern constraint not met");
            }

        @Column(name="b_two"
            , nullable=false
            , length=4096
        )
        private String bTwo = new String("");
            /**
             * Same rules as validateBOne, applied to bTwo.
             */
            private void validateBTwo() {
                if (bTwo != null && bTwo.length() >= 1) {}
                else throw new ValidationException("min length constraint not met");
                if (bTwo != null && bTwo.startsWith("")) {}
                else throw new ValidationException("prefix constraint not met");
                if (bTwo != null && bTwo.endsWith("")) {}
                else throw new ValidationException("suffix constraint not met");
                if (bTwo != null && Pattern.matches(".*", bTwo)) {}
                else throw new ValidationException("validation pattern constraint not met");
            }

        /**
        * Returns the bOne
        * @return
        */
        public String getBOne() {
            return bOne;
        }
        /**
        * Set the bOne
        * @param bOne
        */
        public void setBOne(String bOne) {
            this.bOne = bOne;
        }

        /**
        * Returns the bTwo
        * @return
        */
        public String getBTwo() {
            return bTwo;
        }
        /**
        * Set the bTwo
        * @param bTwo
        */
        public void setBTwo(String bTwo) {
            this.bTwo = bTwo;
        }
        @Override
        public String toString() {
            StringBuffer sb= new StringBuffer();
            sb.append("BId [");
            sb.append("bOne=");
            sb.append(bOne.toString());
            sb.append(",");
            sb.append("bTwo=");
            sb.append(bTwo.toString());
            sb.append("]");
            return sb.toString();
        }
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class comparison, so an instance of a subclass never equals a BId.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BId other = (BId) obj;

            return 
                    Objects.equal(bOne, other.bOne)  && 
                    Objects.equal(bTwo, other.bTwo) ;
        }
        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal ids hash alike, as an embedded key
            // requires.
            return Objects.hashCode(bOne, bTwo);
        }

        public static Builder builder() {
            return new Builder();
        }
        /**
         * Fields not set on the builder stay null, unlike with the no-arg constructor, and then
         * fail validation on persist.
         */
        public BId(Builder builder) {
            this.bOne = builder.bOne;
            this.bTwo = builder.bTwo;
        }
        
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
        }

    }
        
    /**
     * Shared by all B instances. It is set through setSignaller_ and must be set before select or
     * helper is used.
     */
    private static Signaller signaller;

    /**
    * For internal use only. Initialize the signaller facade.
    */
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    public String uniqueId() {
        // For example "lanmenix.B:BId [bOne=x,bTwo=y]". A null id gives a ":null" suffix.
        return B.class.getName() + ":" + getId();
    }
    
    @ManyToOne(
        fetch=FetchType.LAZY
        , targetEntity=A.class
        
    )
    @JoinColumns({
        // The two join columns form a composite foreign key to A's two key columns. Both are
        // nullable, so a B may exist with no A. B owns this association, so a_R1 alone decides
        // what is written, not A's set.
        @JoinColumn(name="b_a_one", referencedColumnName="a_one", nullable=true, updatable=true, insertable=true),@JoinColumn(name="b_a_two", referencedColumnName="a_two", nullable=true, updatable=true, insertable=true)
    })
    private A a_R1;

    /**
    * Returns the a_R1
    * @return
    */
    public A getA_R1() {
        return a_R1;
    }

    /**
    * Set the a_R1
    * @param a_R1
    */
    public void setA_R1(A a_R1) {
        this.a_R1 = a_R1;
    }
    /**
     * a_R1 must not be null. The owning side is set first, then this B is added to A's in-memory
     * set so both sides agree before flush. B keeps object identity equality, so the set holds
     * this exact instance.
     */
    public B relateAcrossR1(A a_R1) {
        setA_R1(a_R1);
        a_R1.getB_R1().add(this);
        return this;
    }

    /**
     * Clears the link without checking that this B was related to the given A. a_R1 must not be
     * null, and removal from its set only finds this same instance.
     */
    public B unrelateAcrossR1(A a_R1) {
        setA_R1(null);
        a_R1.getB_R1().remove(this);
        return this;
    }
    /**
     * JPA calls this before an update is flushed. bOne is checked before bTwo, and a
     * ValidationException aborts the write.
     */
    @PreUpdate
    void validateBeforeUpdate() {
        id.validateBOne();
        id.validateBTwo();
    }
    /**
     * Same checks before the first insert.
     */
    @PrePersist
    void validateBeforePersist() {
        id.validateBOne();
        id.validateBTwo();
    }

    @EmbeddedId()
    private BId id;
    
    @Transient
    private EntityHelper _helper;
    /**
     * Synchronized so concurrent first calls build only one helper. It is transient, so it is
     * never persisted, and it captures the signaller current at the first call.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null)
            _helper=new EntityHelper(signaller, this);
        return _helper;
    }

    public B() {
    }

    public B(BId id) {
        this.id=id;
    }

    public static B create(BId id) {
        return new B(id);
    }
    public static B create(CreationEvent<B> creationEvent) {
        return Context.create(B.class, creationEvent);

    }

    /**
    * Returns the id
    * @return
    */
    @Override
    public BId getId() {
        return id;
    }
    /**
    * Set the id
    * @param id
    */
    public void setId(BId id) {
        this.id = id;
    }

    

    /**
     * Signal this entity with an event. To be implemented using entities provider
     * @param  event
     * @return       this
     */
    @Override
    public B signal(Event<B> event) {
        return this;
    }

    /**
     * Signal this entity with an event, with a time delay. To be implemented using entities provider
     * @param  event
     * @param  delay
     * @return       this
     */
    @Override
    public B signal(Event<B> event, Duration delay) {
        return this;
    }

    /**
     * Signal this entity with an event at a given time. To be implemented using entities provider
     * @param  event
     * @param  time
     * @return       this
     */
    @Override
    public B signal(Event<B> event, long time) {
        // The absolute time in milliseconds becomes a delay relative to now. For example, time =
        // now + 5000 gives 5000 ms, and a past time gives a negative delay.
        return signal(event,Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    /**
    * Cancels a previously enqueued delayed event.
    * Note: to be implemented through entities provider.
    * @param eventSignatureKey
    */
   public B cancelSignal(String eventSignatureKey) {
       return this;
   }

/**
* Cancels a previously enqueued delayed event.
* Note: to be implemented through entities provider.
* @param event
*/
public B cancelSignal(Event<B> event) {
    return cancelSignal(event.signatureKey());
}
    /**
     * Apply an event. To be implemented using entities provider.
     * @param  event 
     * @return       this
     */
    @Override
    public B event(Event<B> event) {
        return this;
    }

    /**
    * Merge this instance into the given EntityManager and return the managed instance.
    * @param em
    * @return
    */
    public B merge(EntityManager em) {
        return em.merge(this);
    }
    /**
        * Persist this instance with the given EntityManager.
        * @param em
        * @return
        */
        public B persist(EntityManager em) {
            em.persist(this);
            return this;
        }
    /**
        * Persist this instance with the current EntityManager.
        * @return
        */
        public B persist() {
            // Requires a current entity manager, since Context.em() is not checked for null here.
            Context.em().persist(this);
            return this;
        }
    /**
        * Remove this instance from an EntityManager.
        * This instance must be attached to a particular EntityManager.
        * @param em
        * @return
        */
        public B remove(EntityManager em) {
            em.remove(this);
            return this;
        }
    /**
        * Remove this instance using the current EntityManager, or a new one if none is open.
        * @return
        */
        public B remove() {
            Context.remove(this);
            return this;
        }
        /**
        * Delete. Same as remove
        * @return
        */
        public B delete() {
            return remove();
        }

    /**
     * Refresh the state of the instance from the database, overwriting changes made to the entity.
     * @param  em 
     * @return    
     */
    public B refresh(EntityManager em) {
        em.refresh(this);
        return this;
    }
    
    
    /**
    * Loads a detached instance into the persisted context.
    * @param em
    * @return
    */
    public B load(EntityManager em) {
        // merge returns the managed copy and refresh runs on that copy. The result is that copy,
        // not this detached instance.
        return merge(em).refresh(em);
    }
    /**
    * Loads a detached instance into the persisted context.
    * @return
    */
    public B load() {
        return Context.load(this);
    }
    
    /**
    * Finds instance using provided identifier.
    * Uses the current EntityManager if there is one, otherwise a new one created from the underlying factory.
    * @param id
    * @return 
    */
    public static Optional<B> find(BId id) {
        //Use the current EntityManager if there is one
        if (Context.em() != null)
            return Optional.fromNullable(Context.em().find(B.class, id));
        // With no current manager, a private one is opened and closed in finally, even if find
        // throws. The returned B is then detached, so state not yet fetched, such as the lazy
        // a_R1, may be unavailable.
        final EntityManager em = Context.createEntityManager();
        try {
            final B result = em.find(B.class, id);
            return Optional.fromNullable(result);
        }
        finally {
            em.close();
        }
    }

    public static class Attribute {
        
            /**
             * These paths go through the embedded id, because the key parts live in BId.
             */
            public final static StringExpressionField<B> bOne=new StringExpressionField<B>(new Field("id.bOne"));
            
            public final static StringExpressionField<B> bTwo=new StringExpressionField<B>(new Field("id.bTwo"));
            
            public final static StringExpressionField<B> a_R1_aOne=new StringExpressionField<B>(new Field("a_R1.aOne"));
            
            public final static StringExpressionField<B> a_R1_aTwo=new StringExpressionField<B>(new Field("a_R1.aTwo"));
    }

    /**
    * Returns a select query builder for B restricted by the given condition.
    * @return
    */
    public static SelectBuilder<B> select(BooleanExpression<B> where) {
        // A null condition selects every B, which select() relies on. Requires the signaller to be
        // set.
        return new SelectBuilder<B>(where).entityClass(B.class).info(signaller.getInfo());
    }
    /**
    * Returns a select query builder for all B instances.
    * @return
    */
    public static SelectBuilder<B> select() {
        return select(null);
    }

}
