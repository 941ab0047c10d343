package lorlero;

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
import javax.persistence.OneToMany;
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
@Table(schema="lorlero", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {
    @Embeddable
    public static class AId implements Serializable {
        public AId() {
        }

        /**
         * Argument order is aTwo then aOne, so new AId("x", "y") sets aTwo to "x". The builder
         * names each part.
         */
        public AId(String aTwo, String aOne) {
            this.aTwo = aTwo;
            this.aOne = aOne;
        }
        @Column(name="a_two"
            , nullable=false
            , length=4096
        )
        private String aTwo = new String("");
            /**
             * Checks run in order and the first failure throws. Null fails at the min length
             * check. A value containing a line terminator fails the whole-value pattern match.
             */
            private void validateATwo() {
                if (aTwo != null && aTwo.length() >= 1) {}
                else throw new ValidationException("min length constraint not met");
                if (aTwo != null && aTwo.startsWith("")) {}
                else throw new ValidationException("prefix constraint not met");
                if (aTwo != null && aTwo.endsWith("")) {}
                else throw new ValidationException("suffix constraint not met");
                if (aTwo != null && Pattern.matches(".*", aTwo)) {}
                else throw new ValidationException("validation pattern constraint not met");
            }

        @Column(name="a_one"
            , nullable=false
            , length=4096
        )
        private String aOne = new String("");
            /**
             * Same rules as validateATwo, applied to aOne.
             */
            private void validateAOne() {
                if (aOne != null && aOne.length() >= 1) {}
                else throw new ValidationException("min length constraint not met");
                if (aOne != null && aOne.startsWith("")) {}
                else throw new ValidationException("prefix constraint not met");
                if (aOne != null && aOne.endsWith("")) {}
                else throw new ValidationException("suffix constraint not met");
                if (aOne != null && Pattern.matches(".*", aOne)) {}
                else throw new ValidationException("validation pattern constraint not met");
            }

        /**
        * Returns the aTwo
        * @return
        */
        public String getATwo() {
            return aTwo;
        }
        /**
        * Set the aTwo
        * @param aTwo
        */
        public void setATwo(String aTwo) {
            this.aTwo = aTwo;
        }

        /**
        * Returns the aOne
        * @return
        */
        public String getAOne() {
            return aOne;
        }
        /**
        * Set the aOne
        * @param aOne
        */
        public void setAOne(String aOne) {
            this.aOne = aOne;
        }
        @Override
        public String toString() {
            StringBuffer sb= new StringBuffer();
            sb.append("AId [");
            sb.append("aTwo=");
            sb.append(aTwo.toString());
            sb.append(",");
            sb.append("aOne=");
            sb.append(aOne.toString());
            sb.append("]");
            return sb.toString();
        }
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class comparison, so an instance of a subclass never equals an AId.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final AId other = (AId) obj;

            return 
                    Objects.equal(aTwo, other.aTwo)  && 
                    Objects.equal(aOne, other.aOne) ;
        }
        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal ids hash alike.
            return Objects.hashCode(aTwo, aOne);
        }

        public static Builder builder() {
            return new Builder();
        }
        /**
         * Unset builder fields stay null and fail validation on persist.
         */
        public AId(Builder builder) {
            this.aTwo = builder.aTwo;
            this.aOne = builder.aOne;
        }
        
        public static class Builder {
            private String aTwo;
            private String aOne;

            public Builder aTwo(String aTwo) {
                this.aTwo = aTwo;
                return this;
            }
            public Builder aOne(String aOne) {
                this.aOne = aOne;
                return this;
            }
            public AId build() {
                return new AId(this);
            }
        }

    }
        
    private static Signaller signaller;

    /**
    * For internal use only. Initialize the signaller facade.
    */
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    public String uniqueId() {
        // For example "lorlero.A:AId [aTwo=x,aOne=y]".
        return A.class.getName() + ":" + getId();
    }
    private void _validateB_R1()  {
        // An A needs at least one B. The set starts empty, so a new A fails persist until it is
        // related.
        if (this.b_R1.isEmpty()) {
            throw new RelationshipNotEstablishedException("? not established and is mandatory");
        }
    }
    /**
     * Inverse side: B.a_R1 owns the foreign key, so adding to this set alone writes nothing.
     * Cascade ALL passes persist, merge, remove, refresh and detach on A to every B in the set.
     */
    @OneToMany(
        fetch=FetchType.LAZY
        , cascade={CascadeType.ALL}
        , targetEntity=B.class
        
        , mappedBy="a_R1"
    )
    private Set<B> b_R1 = Sets.newHashSet();

    /**
    * Returns the b_R1
    * @return
    */
    public Set<B> getB_R1() {
        return b_R1;
    }

    /**
    * Set the b_R1
    * @param b_R1
    */
    public void setB_R1(Set<B> b_R1) {
        // Replaces the set without touching each B's a_R1, so the owning side decides what is
        // stored.
        this.b_R1 = b_R1;
    }
    /**
     * b_R1 must not be null. Both sides are set, so the owning B carries the key and the in-memory
     * set agrees with it.
     */
    public A relateAcrossR1(B b_R1) {
        getB_R1().add(b_R1);
        b_R1.setA_R1(this);
        return this;
    }

    /**
     * No orphan removal is configured, so the B row stays and only its foreign key is nulled on
     * flush. Set membership uses B's identity, so the same instance must be passed. Removing the
     * last B makes the next update of A fail _validateB_R1.
     */
    public A unrelateAcrossR1(B b_R1) {
        getB_R1().remove(b_R1);
        b_R1.setA_R1(null);
        return this;
    }
    /**
     * Order is the relationship first, then aOne, then aTwo. The first failure throws and aborts
     * the write.
     */
    @PreUpdate
    void validateBeforeUpdate() {
        _validateB_R1();
        id.validateAOne();
        id.validateATwo();
    }
    /**
     * Same checks before the first insert.
     */
    @PrePersist
    void validateBeforePersist() {
        _validateB_R1();
        id.validateAOne();
        id.validateATwo();
    }

    @EmbeddedId()
    private AId id;
    
    @Transient
    private EntityHelper _helper;
    /**
     * Synchronized so only one helper is built. It is transient, and it captures the signaller
     * current at the first call.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null)
            _helper=new EntityHelper(signaller, this);
        return _helper;
    }

    public A() {
    }

    public A(AId id) {
        this.id=id;
    }

    public static A create(AId id) {
        return new A(id);
    }
    public static A create(CreationEvent<A> creationEvent) {
        return Context.create(A.class, creationEvent);

    }

    /**
    * Returns the id
    * @return
    */
    @Override
    public AId getId() {
        return id;
    }
    /**
    * Set the id
    * @param id
    */
    public void setId(AId id) {
        this.id = id;
    }

    

    /**
     * Signal this entity with an event. To be implemented using entities provider
     * @param  event
     * @return       this
     */
    @Override
    public A signal(Event<A> event) {
        return this;
    }

    /**
     * Signal this entity with an event, with a time delay. To be implemented using entities provider
     * @param  event
     * @param  delay
     * @return       this
     */
    @Override
    public A signal(Event<A> event, Duration delay) {
        return this;
    }

    /**
     * Signal this entity with an event at a given time. To be implemented using entities provider
     * @param  event
     * @param  time
     * @return       this
     */
    @Override
    public A signal(Event<A> event, long time) {
        // For example, time = now + 5000 gives a 5000 ms delay, and a past time gives a negative
        // one.
        return signal(event,Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    /**
    * Cancels a previously enqueued delayed event.
    * Note: to be implemented through entities provider.
    * @param eventSignatureKey
    */
   public A cancelSignal(String eventSignatureKey) {
       return this;
   }

/**
* Cancels a previously enqueued delayed event.
* Note: to be implemented through entities provider.
* @param event
*/
public A cancelSignal(Event<A> event) {
    return cancelSignal(event.signatureKey());
}
    /**
     * Apply an event. To be implemented using entities provider.
     * @param  event 
     * @return       this
     */
    @Override
    public A event(Event<A> event) {
        return this;
    }

    /**
    * Merge this instance into the given EntityManager and return the managed instance.
    * @param em
    * @return
    */
    public A merge(EntityManager em) {
        return em.merge(this);
    }
    /**
        * Persist this instance with the given EntityManager.
        * @param em
        * @return
        */
        public A persist(EntityManager em) {
            em.persist(this);
            return this;
        }
    /**
        * Persist this instance with the current EntityManager.
        * @return
        */
        public A persist() {
            // Requires a current entity manager, since Context.em() is not checked for null here.
            // Cascade ALL also persists every B in b_R1.
            Context.em().persist(this);
            return this;
        }
    /**
        * Remove this instance from an EntityManager.
        * This instance must be attached to a particular EntityManager.
        * @param em
        * @return
        */
        public A remove(EntityManager em) {
            em.remove(this);
            return this;
        }
    /**
        * Remove this instance using the current EntityManager, or a new one if none is open.
        * @return
        */
        public A remove() {
            Context.remove(this);
            return this;
        }
        /**
        * Delete. Same as remove
        * @return
        */
        public A delete() {
            return remove();
        }

    /**
     * Refresh the state of the instance from the database, overwriting changes made to the entity.
     * @param  em 
     * @return    
     */
    public A refresh(EntityManager em) {
        em.refresh(this);
        return this;
    }
    
    
    /**
    * Loads a detached instance into the persisted context.
    * @param em
    * @return
    */
    public A load(EntityManager em) {
        // The managed copy is refreshed and returned, not this instance.
        return merge(em).refresh(em);
    }
    /**
    * Loads a detached instance into the persisted context.
    * @return
    */
    public A load() {
        return Context.load(this);
    }
    
    /**
    * Finds instance using provided identifier.
    * Uses the current EntityManager if there is one, otherwise a new one created from the underlying factory.
    * @param id
    * @return 
    */
    public static Optional<A> find(AId id) {
        //Use the current EntityManager if there is one
        if (Context.em() != null)
            return Optional.fromNullable(Context.em().find(A.class, id));
        // A private manager is closed in finally even if find throws. The result is detached, so
        // the lazy b_R1 may be unavailable.
        final EntityManager em = Context.createEntityManager();
        try {
            final A result = em.find(A.class, id);
            return Optional.fromNullable(result);
        }
        finally {
            em.close();
        }
    }

    public static class Attribute {
        
            /**
             * These paths go through the embedded id, where the key parts live.
             */
            public final static StringExpressionField<A> aTwo=new StringExpressionField<A>(new Field("id.aTwo"));
            
            public final static StringExpressionField<A> aOne=new StringExpressionField<A>(new Field("id.aOne"));
            
            public final static StringExpressionField<A> b_R1_bOne=new StringExpressionField<A>(new Field("b_R1.bOne"));
            
            public final static StringExpressionField<A> b_R1_bTwo=new StringExpressionField<A>(new Field("b_R1.bTwo"));
    }

    /**
    * Returns a select query builder for A restricted by the given condition.
    * @return
    */
    public static SelectBuilder<A> select(BooleanExpression<A> where) {
        // A null condition selects every A. Requires the signaller to be set.
        return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
    }
    /**
    * Returns a select query builder for all A instances.
    * @return
    */
    public static SelectBuilder<A> select() {
        return select(null);
    }

}
