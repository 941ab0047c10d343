/*
 * Maps a JPA entity whose primary key is an embedded pair of required string columns, AId, and
 * which sits on the non-owning side of a one-to-one link to B. The persist and update callbacks
 * validate the key, so a null or empty part stops the write with a ValidationException. A static
 * Signaller, installed by Context.setEntityManagerFactory, feeds the lazily built helper and the
 * query builder, so that setup must run before helper() or select(). Persistence calls either take
 * an explicit EntityManager or go through Context, which reuses the current manager or opens a
 * short-lived one.
 */
package branetra;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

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
@Table(name = "a_1", schema = "branetra")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {
	/**
	 * Shared by every instance; null until Context.setEntityManagerFactory passes one in, and
	 * replaced each time that method runs again.
	 */
	private static Signaller signaller;
	
	/**
	 * Transient so JPA neither stores nor loads it; it is built by the first call to helper().
	 */
	@Transient
	private EntityHelper _helper;
	
	/**
	 * Embedded composite key whose equals and hashCode cover both parts, so two AId values with
	 * equal strings name the same row.
	 */
	@Embeddable
	public static class AId implements Serializable {
		
	    public AId() {
	    }
		public AId(String aOne, String aTwo) {
            this.aOne = aOne;
            this.aTwo = aTwo;
		}
		@Column(name="a_one", nullable=false, length=4096)
		private String aOne = new String("");
		/**
		 * Rejects a null or empty value first, so the later checks only see a non-null value;
		 * because the regex dot does not match line terminators, a value containing a line break
		 * fails the pattern check.
		 */
		private void validateAOne() {
            if (this.aOne == null || this.aOne.length() < 1)
                throw new ValidationException("min length constraint not met");
            if (this.aOne != null && !this.aOne.startsWith(""))
                throw new ValidationException("prefix constraint not met");
            if (this.aOne != null && !this.aOne.endsWith(""))
                throw new ValidationException("suffix constraint not met");
            if (this.aOne != null && !java.util.regex.Pattern.matches(".*", this.aOne))
                throw new ValidationException("validation pattern constraint not met");
        }
		@Column(name="a_two", nullable=false, length=4096)
		private String aTwo = new String("");
		private void validateATwo() {
            if (this.aTwo == null || this.aTwo.length() < 1)
                throw new ValidationException("min length constraint not met");
            if (this.aTwo != null && !this.aTwo.startsWith(""))
                throw new ValidationException("prefix constraint not met");
            if (this.aTwo != null && !this.aTwo.endsWith(""))
                throw new ValidationException("suffix constraint not met");
            if (this.aTwo != null && !java.util.regex.Pattern.matches(".*", this.aTwo))
                throw new ValidationException("validation pattern constraint not met");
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
		
		/**
		 * Both parts must be non-null, since each is dereferenced; it yields text such as AId
		 * [aOne=x,aTwo=y], which uniqueId() embeds.
		 */
		public String toString() {
			StringBuffer _s = new StringBuffer();
			_s.append("AId [");
			_s.append("aOne=");_s.append(this.aOne.toString());_s.append(",");_s.append("aTwo=");_s.append(this.aTwo.toString());
			_s.append("]");
			return _s.toString();
        }
		
		/**
		 * Compares exact classes, so an instance of a subclass never equals an AId.
		 */
		public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if ((getClass() != obj.getClass())) {
                return false;
            }
            final branetra.A.AId other = (branetra.A.AId) obj;
            return Objects.equal(this.aOne, other.aOne) && Objects.equal(this.aTwo, other.aTwo) ;
		}
		
		public int hashCode() {
		    return com.google.common.base.Objects.hashCode(this.aOne, this.aTwo);
		}
		
		public static Builder builder() {
			return new Builder();
		}
		
		public AId(Builder builder) {
            this.aOne = builder.aOne;
            this.aTwo = builder.aTwo;
		}
		
		/**
		 * Parts left unset stay null and build() does not validate them; a null part is only
		 * caught by the persist or update callback.
		 */
		public static class Builder {
		    private String aOne;
		    
		    public Builder aOne(String aOne) {
		        this.aOne = aOne;
		        return this;
		    }
		    
		    private String aTwo;
		    
		    public Builder aTwo(String aTwo) {
		        this.aTwo = aTwo;
		        return this;
		    }
		    
		    
		    public AId build() {
		        return new AId(this);
		    }
		}
	}
	
	@EmbeddedId
	private AId id;
	/**
	 * Inverse side: B.a_R1 holds the join columns, so only the B end of the link is written to the
	 * database.
	 */
	@OneToOne(mappedBy="a_R1", fetch=FetchType.LAZY, targetEntity=B.class)
	private B b_R1;

	public A() {
		super();
	}

	public A(AId id) {
		super();
		this.id = id;
	}
	
    public static A create(AId id) {
        return new A(id);
    }
    
    public static A create(CreationEvent<A> creationEvent) {
        return Context.create(A.class, creationEvent);
    }
	
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	/**
	 * Synchronized so concurrent first calls build a single helper; that helper keeps the
	 * signaller that was current at its creation.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null) {
			_helper = new EntityHelper(signaller, this);
		}
		return _helper;
	}

	/**
	 * Example: branetra.A:AId [aOne=x,aTwo=y].
	 */
	public String uniqueId() {
		return A.class.getName() + ":" + getId();
	}
	
	public B getB_R1() {
		return b_R1;
	}

	public void setB_R1(B b_R1) {
		this.b_R1 = b_R1;
	}

	/**
	 * Sets both ends so the in-memory objects agree; the argument must be non-null, and only B's
	 * end is stored.
	 */
	public A relateAcrossR1(B b_R1) {
		setB_R1(b_R1);
		b_R1.setA_R1(this);
		return this;
	}

	/**
	 * Clears this side and the given B without checking that the two were related.
	 */
	public A unrelateAcrossR1(B b_R1) {
		setB_R1(null);
		b_R1.setA_R1(null);
		return this;
	}
	
	/**
	 * Runs before JPA flushes an update, and a ValidationException aborts it; id must be non-null
	 * here.
	 */
	@PreUpdate @SuppressWarnings("unused")
	void validateBeforeUpdate() {
	    id.validateAOne();id.validateATwo();
	}
	
	@PrePersist @SuppressWarnings("unused") 
	void validateBeforePersist() {
	    id.validateAOne();id.validateATwo();
	}
	
	public AId getId() {
		return id;
	}

	public void setId(AId id) {
		this.id = id;
	}

	public A signal(Event<A> event) {
		return this;
	}
	
	public A signal(Event<A> event, Duration delay) {
		return this;
	}
	
	/**
	 * Turns an absolute epoch-millisecond time into a delay: a time 5000 ms after now gives a
	 * delay of 5000 ms, and a past time gives a negative delay.
	 */
	public A signal(Event<A> event, long time) {
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}
	
	public A cancelSignal(String eventSignatureKey) {
		return this;
	}
	
	public A cancelSignal(Event<A> event) {
		return cancelSignal(event.signatureKey());
	}	
	
	public A event(Event<A> event) {
		return this;
	}

	/**
	 * JPA returns the managed instance, which may be a different object from this one.
	 */
	public A merge (EntityManager em) {
		return em.merge(this);
	}

	public A persist (EntityManager em) {
		em.persist(this);
		return this;
	}
    
    /**
     * Needs a current EntityManager from Context.em(); unlike remove(), it opens no manager or
     * transaction of its own.
     */
    public A persist() {
        Context.em().persist(this);
        return this;
    }

	public A remove (EntityManager em) {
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
	 * Merge then refresh, so the result is the managed copy holding database state, not this
	 * object.
	 */
	public A load(EntityManager em) {
		return merge(em).refresh(em);
	}
	
	/**
	 * Context reuses the current manager or opens one and closes it before returning, which leaves
	 * the result detached.
	 */
	public A load() {
	    return Context.load(this);
	}
    
    /**
     * Uses the current manager when Context has one; otherwise it opens a manager just for this
     * lookup and closes it even if the lookup throws. A missing row gives an absent Optional.
     */
    public static Optional<A> find(AId id) {
        if (Context.em() != null) {
            return Optional.fromNullable(Context.em().find(A.class, id));
        }
        final EntityManager em = Context.createEntityManager();
        try {
            final A result = em.find(A.class, id);
            return Optional.fromNullable(result);
        } finally {
            em.close();
        }
    }
    
    /**
     * Property paths for building query conditions: key parts go through the embedded id, and the
     * b_R1 paths go through the relation.
     */
    public static class Attribute {
        public static final StringExpressionField<A> aOne = new StringExpressionField<A>(new Field("id.aOne"));
        public static final StringExpressionField<A> aTwo = new StringExpressionField<A>(new Field("id.aTwo"));
        public static final StringExpressionField<A> b_R1_bOne = new StringExpressionField<A>(new Field("b_R1.bOne"));
        public static final StringExpressionField<A> b_R1_bTwo = new StringExpressionField<A>(new Field("b_R1.bTwo"));
    }
    
    /**
     * Reads the signaller's info, so the signaller must already be set.
     */
    public static SelectBuilder<A> select (final BooleanExpression<A> where) {
        return new SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
    }
    
    public static SelectBuilder<A> select () {
        return select(null);
    }
}
