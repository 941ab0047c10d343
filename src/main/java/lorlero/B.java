/*
 * Maps the JPA entity that owns the many-to-one link to A: its two join columns reference A's two
 * key columns and both accept null, so a B can be stored with no A. Its key is an embedded pair of
 * required strings, checked by lifecycle callbacks before each insert and update. A static
 * Signaller set through Context.setEntityManagerFactory backs the lazily built helper and
 * select(). Writes go either through a passed EntityManager or through Context, which reuses the
 * current manager or opens and closes its own.
 */
package lorlero;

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
@Table(name = "b", schema = "lorlero")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {
	/**
	 * Static, so all B instances share the signaller that Context installs; it stays null until
	 * the entity manager factory is set.
	 */
	private static Signaller signaller;
	
	/**
	 * Not persisted; it is created on demand by helper().
	 */
	@Transient
	private EntityHelper _helper;
	
	@Embeddable
	public static class BId implements Serializable {
		
	    public BId() {
	    }
		public BId(String bOne, String bTwo) {
            this.bOne = bOne;
            this.bTwo = bTwo;
		}
		@Column(name="b_one", nullable=false, length=4096)
		private String bOne = new String("");
		/**
		 * The null-or-empty test comes first, so the remaining checks run only on a non-null
		 * value; a value holding a line break fails the pattern check because the regex dot does
		 * not match line terminators.
		 */
		private void validateBOne() {
            if (this.bOne == null || this.bOne.length() < 1)
                throw new ValidationException("min length constraint not met");
            if (this.bOne != null && !this.bOne.startsWith(""))
                throw new ValidationException("prefix constraint not met");
            if (this.bOne != null && !this.bOne.endsWith(""))
                throw new ValidationException("suffix constraint not met");
            if (this.bOne != null && !java.util.regex.Pattern.matches(".*", this.bOne))
                throw new ValidationException("validation pattern constraint not met");
        }
		@Column(name="b_two", nullable=false, length=4096)
		private String bTwo = new String("");
		private void validateBTwo() {
            if (this.bTwo == null || this.bTwo.length() < 1)
                throw new ValidationException("min length constraint not met");
            if (this.bTwo != null && !this.bTwo.startsWith(""))
                throw new ValidationException("prefix constraint not met");
            if (this.bTwo != null && !this.bTwo.endsWith(""))
                throw new ValidationException("suffix constraint not met");
            if (this.bTwo != null && !java.util.regex.Pattern.matches(".*", this.bTwo))
                throw new ValidationException("validation pattern constraint not met");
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
		
		/**
		 * Dereferences both parts, so each must be non-null; its text, e.g. BId [bOne=x,bTwo=y],
		 * forms the tail of uniqueId().
		 */
		public String toString() {
			StringBuffer _s = new StringBuffer();
			_s.append("BId [");
			_s.append("bOne=");_s.append(this.bOne.toString());_s.append(",");_s.append("bTwo=");_s.append(this.bTwo.toString());
			_s.append("]");
			return _s.toString();
        }
		
		/**
		 * An object of any other class, subclasses included, is unequal; otherwise both parts are
		 * compared null-tolerantly, matching hashCode.
		 */
		public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if ((getClass() != obj.getClass())) {
                return false;
            }
            final lorlero.B.BId other = (lorlero.B.BId) obj;
            return Objects.equal(this.bOne, other.bOne) && Objects.equal(this.bTwo, other.bTwo) ;
		}
		
		public int hashCode() {
		    return com.google.common.base.Objects.hashCode(this.bOne, this.bTwo);
		}
		
		public static Builder builder() {
			return new Builder();
		}
		
		public BId(Builder builder) {
            this.bOne = builder.bOne;
            this.bTwo = builder.bTwo;
		}
		
		/**
		 * Unset parts stay null and build() does no checking; validation happens only when JPA
		 * persists or updates the owning B.
		 */
		public static class Builder {
		    private String bOne;
		    
		    public Builder bOne(String bOne) {
		        this.bOne = bOne;
		        return this;
		    }
		    
		    private String bTwo;
		    
		    public Builder bTwo(String bTwo) {
		        this.bTwo = bTwo;
		        return this;
		    }
		    
		    
		    public BId build() {
		        return new BId(this);
		    }
		}
	}
	
	@EmbeddedId
	private BId id;
	/**
	 * Owning side: these join columns, b_a_two to a_two and b_a_one to a_one, store the link, and
	 * LAZY fetching loads the A on first access.
	 */
	@ManyToOne(targetEntity=A.class, fetch=FetchType.LAZY)
	@JoinColumns(value={
	    @JoinColumn(name="b_a_two", referencedColumnName="a_two", nullable=true, insertable=true, updatable=true),
	    @JoinColumn(name="b_a_one", referencedColumnName="a_one", nullable=true, insertable=true, updatable=true)})
	private A a_R1;

	public B() {
		super();
	}

	public B(BId id) {
		super();
		this.id = id;
	}
	
    public static B create(BId id) {
        return new B(id);
    }
    
    public static B create(CreationEvent<B> creationEvent) {
        return Context.create(B.class, creationEvent);
    }
	
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	/**
	 * Synchronized so a single helper is created under concurrent first calls; the helper captures
	 * the signaller current at that moment.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null) {
			_helper = new EntityHelper(signaller, this);
		}
		return _helper;
	}

	/**
	 * Example: lorlero.B:BId [bOne=x,bTwo=y].
	 */
	public String uniqueId() {
		return B.class.getName() + ":" + getId();
	}
	
	public A getA_R1() {
		return a_R1;
	}

	public void setA_R1(A a_R1) {
		this.a_R1 = a_R1;
	}

	/**
	 * Sets this side, which is the one stored, then updates the A side through its getter; the
	 * argument must be non-null.
	 */
	public B relateAcrossR1(A a_R1) {
		setA_R1(a_R1);
		a_R1.getB_R1().add(this);
		return this;
	}

	/**
	 * Clears the stored link and asks the A side to drop this B, without checking the two were
	 * related.
	 */
	public B unrelateAcrossR1(A a_R1) {
		setA_R1(null);
		a_R1.getB_R1().remove(this);
		return this;
	}
	
	/**
	 * JPA calls this before flushing an update; a ValidationException aborts the write, and id
	 * must be non-null.
	 */
	@PreUpdate @SuppressWarnings("unused")
	void validateBeforeUpdate() {
	    id.validateBOne();id.validateBTwo();
	}
	
	@PrePersist @SuppressWarnings("unused") 
	void validateBeforePersist() {
	    id.validateBOne();id.validateBTwo();
	}
	
	public BId getId() {
		return id;
	}

	public void setId(BId id) {
		this.id = id;
	}

	public B signal(Event<B> event) {
		return this;
	}
	
	public B signal(Event<B> event, Duration delay) {
		return this;
	}
	
	/**
	 * Converts an absolute epoch-millisecond time into a relative delay: 3000 ms ahead of now
	 * becomes a 3000 ms delay, and a past time goes negative.
	 */
	public B signal(Event<B> event, long time) {
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}
	
	public B cancelSignal(String eventSignatureKey) {
		return this;
	}
	
	/**
	 * Hands the event's signature key to the key-based overload.
	 */
	public B cancelSignal(Event<B> event) {
		return cancelSignal(event.signatureKey());
	}	
	
	public B event(Event<B> event) {
		return this;
	}

	/**
	 * Returns the managed instance from JPA, which may not be this object.
	 */
	public B merge (EntityManager em) {
		return em.merge(this);
	}

	public B persist (EntityManager em) {
		em.persist(this);
		return this;
	}
    
    /**
     * Requires a current EntityManager from Context.em(), and opens no transaction.
     */
    public B persist() {
        Context.em().persist(this);
        return this;
    }

	public B remove (EntityManager em) {
		em.remove(this);
		return this;
	}
	
	/**
	 * When no manager is current, Context.remove opens one inside its own transaction and merges
	 * first, so a detached B can be removed.
	 */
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

	/**
	 * The managed copy is merged, then overwritten with database state, and that copy is returned.
	 */
	public B load(EntityManager em) {
		return merge(em).refresh(em);
	}
	
	public B load() {
	    return Context.load(this);
	}
    
    /**
     * Prefers Context's current manager; failing that, it opens one for this lookup only and
     * closes it in the finally block. An absent Optional means no row has that key.
     */
    public static Optional<B> find(BId id) {
        if (Context.em() != null) {
            return Optional.fromNullable(Context.em().find(B.class, id));
        }
        final EntityManager em = Context.createEntityManager();
        try {
            final B result = em.find(B.class, id);
            return Optional.fromNullable(result);
        } finally {
            em.close();
        }
    }
    
    /**
     * Query paths: bOne and bTwo go through the embedded id, and the a_R1 entries go through the
     * many-to-one relation.
     */
    public static class Attribute {
        public static final StringExpressionField<B> bOne = new StringExpressionField<B>(new Field("id.bOne"));
        public static final StringExpressionField<B> bTwo = new StringExpressionField<B>(new Field("id.bTwo"));
        public static final StringExpressionField<B> a_R1_aTwo = new StringExpressionField<B>(new Field("a_R1.aTwo"));
        public static final StringExpressionField<B> a_R1_aOne = new StringExpressionField<B>(new Field("a_R1.aOne"));
    }
    
    /**
     * Fails unless the signaller was set, because its info is attached to the builder.
     */
    public static SelectBuilder<B> select (final BooleanExpression<B> where) {
        return new SelectBuilder<B>(where).entityClass(B.class).info(signaller.getInfo());
    }
    
    /**
     * Passes a null condition to the one-argument overload.
     */
    public static SelectBuilder<B> select () {
        return select(null);
    }
}
