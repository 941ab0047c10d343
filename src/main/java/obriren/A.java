/*
 * Defines a persistent entity keyed by a two-string embedded id and linked one-to-one to another
 * instance of itself through relationship R1. One side of R1 holds a two-column foreign key, and
 * the other side is mapped by it. Static creation, lookup and query methods use the Signaller that
 * Context installs through setSignaller_. Persistence goes either to a passed EntityManager or to
 * Context's current one. The JPA callbacks before insert and update validate only the key parts.
 */
package obriren;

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

@Entity
@Table(schema="obriren", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {

    
    /**
     * Shared by every instance and replaced only through setSignaller_; helper and select read it.
     */
    private static Signaller signaller;
    
    /**
     * Transient, so it is not stored; helper builds it on first use.
     */
    @Transient
    private EntityHelper _helper;
    
    public A() {
    }
    
    
    /**
     * No R1 partner is set here. The callbacks do not require one, but the join columns are
     * declared non-nullable.
     */
    public A(AId id) {
        this.id = id;
        
    }
    
    public static A create(AId id) {
        return new A(id);
    }
    
    /**
     * Delegates through Context to the Signaller, which must already exist.
     */
    public static A create(CreationEvent<A> creationEvent) {
        return Context.create(A.class, creationEvent);
    }
    
    /**
     * Package-private; Context.setEntityManagerFactory calls it with each Signaller it builds.
     */
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }

    /**
     * Synchronized lazy creation. The helper keeps the Signaller that was current at the first
     * call, even if Context later installs another.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller,this);
        }
        return _helper;
    }
    
    /**
     * Embedded composite key mapped to columns a_one and a_two. equals and hashCode both cover the
     * two parts, so it serves as a JPA identity.
     */
    @Embeddable
    public static class AId implements Serializable {
        public AId() {}
        
        /**
         * Performs no checks; null or empty parts are rejected only when the entity is persisted
         * or updated.
         */
        public AId(String aOne, String aTwo) {
            this.aOne = aOne;
            this.aTwo = aTwo;
            
            
            
        }
        
        @Column(name="a_one", nullable=false, length=4096)
        private String aOne = new String("");
        
        /**
         * Run from the entity callbacks. A null or empty aOne fails the first check: for example,
         * "" throws "min length constraint not met".
         */
        private void validateAOne() {
            if (aOne == null || aOne.length()<1) {
                throw new ValidationException("min length constraint not met");
            }
            if (aOne != null && !aOne.startsWith("")) {
                throw new ValidationException("prefix constraint not met");
            }
            if (aOne != null && !aOne.endsWith("")) {
                throw new ValidationException("suffix constraint not met");
            }
            if (aOne != null && !Pattern.matches(".*",aOne)) {
                throw new ValidationException("validation pattern constraint not met");
            }
        }
        
        @Column(name="a_two", nullable=false, length=4096)
        private String aTwo = new String("");
        
        /**
         * Same checks as validateAOne for aTwo. It runs second, so if both parts are empty only
         * the aOne error is reported.
         */
        private void validateATwo() {
            if (aTwo == null || aTwo.length()<1) {
                throw new ValidationException("min length constraint not met");
            }
            if (aTwo != null && !aTwo.startsWith("")) {
                throw new ValidationException("prefix constraint not met");
            }
            if (aTwo != null && !aTwo.endsWith("")) {
                throw new ValidationException("suffix constraint not met");
            }
            if (aTwo != null && !Pattern.matches(".*",aTwo)) {
                throw new ValidationException("validation pattern constraint not met");
            }
        }
        
        public String getAOne() {
            return this.aOne;
        }
        
        public void setAOne(String aOne) {
            this.aOne = aOne;
        }
        
        public String getATwo() {
            return this.aTwo;
        }
        
        public void setATwo(String aTwo) {
            this.aTwo = aTwo;
        }

        @Override
        public String toString() {
            // Produces the text that uniqueId places after the class name and a colon.
            StringBuffer _s = new StringBuffer();
            _s.append("AId [");
            _s.append("aOne=");
            _s.append(this.aOne.toString());
            _s.append(",");
            _s.append("aTwo=");
            _s.append(this.aTwo.toString());
            _s.append("]");
            return _s.toString();
        }
        
        @Override
        public boolean equals(Object obj) {
            // Requires an exact class match, so a subclass instance is never equal. Objects.equal
            // treats null parts as equal to each other.
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final AId other = (AId)obj;
            return Objects.equal(this.aOne,other.aOne) && 
                    Objects.equal(this.aTwo,other.aTwo);
        }
        
        @Override
        public int hashCode() {
            // Hashes both parts, consistent with equals.
            return Objects.hashCode(this.aOne,this.aTwo);
        }
        
        public static Builder builder() {
            return new Builder();
        }
        
        /**
         * Fields default to null here, not empty strings, so unset parts stay null in the built
         * key.
         */
        public static class Builder {
            public Builder() {}
            
            private String aOne;
            
            private String aTwo;
            
            public Builder aOne(String aOne) {
                this.aOne = aOne;
                return this;
            }
            
            public Builder aTwo(String aTwo) {
                this.aTwo = aTwo;
                return this;
            }
            
            
            public AId build() {
                return new AId(this);
            }
        }
        
        /**
         * Copies values unchecked; validation waits for the entity callbacks.
         */
        public AId(Builder builder) {
            this.aOne = builder.aOne;
            this.aTwo = builder.aTwo;
            
            
        }
    }
    
    /**
     * Built from AId.toString, e.g. "obriren.A:AId [aOne=x,aTwo=y]". Throws if either key part
     * is null.
     */
    public String uniqueId() {
        return A.class.getName() + ":" + getId();
    }

    
    
    /**
     * Self-referencing one-to-one R1. This side is the inverse of hasParentInverse_R1: the partner
     * is the A whose a_one_r1 and a_two_r1 hold this one's key. Cascade ALL makes persist, merge
     * and remove on this instance reach the partner.
     */
    @OneToOne(mappedBy="hasParentInverse_R1", targetEntity=A.class
        , cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    private A hasParent_R1;
    
    public A getHasParent_R1() {
        return this.hasParent_R1;
    }
    
    public void setHasParent_R1(A hasParent_R1) {
        this.hasParent_R1 = hasParent_R1;
    }
    
    
    
    /**
     * Owning side of R1. It stores the partner's key in a_one_r1 and a_two_r1, declared
     * non-nullable. Cascade ALL carries persist, merge and remove to the partner, and because
     * hasParent_R1 also cascades, removing either end reaches the other.
     */
    @OneToOne(targetEntity=A.class
        , cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name="a_one_r1", referencedColumnName="a_one"
            , nullable=false, insertable=true, updatable=true)
        ,
        @JoinColumn(name="a_two_r1", referencedColumnName="a_two"
            , nullable=false, insertable=true, updatable=true)
    })
    private A hasParentInverse_R1;
    
    public A getHasParentInverse_R1() {
        return this.hasParentInverse_R1;
    }
    
    public void setHasParentInverse_R1(A hasParentInverse_R1) {
        this.hasParentInverse_R1 = hasParentInverse_R1;
    }
    
    
    
    /**
     * Checks only the key parts, aOne before aTwo; the R1 links are not checked here.
     */
    @PreUpdate
    void validateBeforeUpdate() {
        this.id.validateAOne();
        this.id.validateATwo();
        
    }

    /**
     * Same key checks as validateBeforeUpdate, run before the first insert.
     */
    @PrePersist
    void validateBeforePersist() {
        this.id.validateAOne();
        this.id.validateATwo();
        
    }
    
    /**
     * The callbacks dereference this field, so persisting an instance with a null id throws
     * NullPointerException.
     */
    @EmbeddedId
    private AId id;
    
    @Override
    public AId getId() {
        return this.id;
    }
    
    public void setId(AId id) {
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
     * Converts an epoch-millisecond time into a delay from now. Now plus 2000 ms gives a 2000 ms
     * Duration; a past time gives a negative one.
     */
    @Override
    public A signal(Event<A> event, long time) {
        return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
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
    
    /**
     * Returns the managed copy from merge, which may not be this instance.
     */
    public A merge(EntityManager em) {
        return em.merge(this);
    }
    
    public A persist(EntityManager em) {
        em.persist(this);
        return this;
    }
    
    /**
     * Requires a manager to be current in Context; this method neither opens nor commits one.
     */
    public A persist() {
        Context.em().persist(this);
        return this;
    }
    
    public A remove(EntityManager em) {
        em.remove(this);
        return this;
    }
    
    /**
     * Context.remove runs its own transaction when no manager is current.
     */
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
     * Merges, then refreshes the managed copy from the database and returns that copy, not this
     * instance.
     */
    public A load(EntityManager em) {
        return merge(em).refresh(em);
    }
    
    /**
     * Callers must use the returned instance, which can differ from this one.
     */
    public A load() {
        return Context.load(this);
    }
    
    /**
     * Reuses the current manager if there is one. Otherwise it opens a temporary manager, closes
     * it in finally, and returns a detached result, or Optional.absent() when no row matches.
     */
    public static Optional<A> find(AId id) {
        if (Context.em() != null) {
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
    
    /**
     * Query fields on the embedded-id paths id.aOne and id.aTwo.
     */
    public static class Attribute {
        public static final StringExpressionField<A> aOne = new StringExpressionField<A>(new Field("id.aOne"));
        
        public static final StringExpressionField<A> aTwo = new StringExpressionField<A>(new Field("id.aTwo"));
        
        
    }
    
    /**
     * Depends on the Signaller's info, so setEntityManagerFactory must have run first.
     */
    public static SelectBuilder<A> select(BooleanExpression<A> where) {
        return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
    }
    
    /**
     * Hands a null where expression to the one-argument select.
     */
    public static SelectBuilder<A> select() {
        return select(null);
    }
}
