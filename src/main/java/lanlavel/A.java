/*
 * Persists a JPA entity keyed by two strings, with a self-referencing one-to-many relationship R1
 * in which a row may point to a parent row and a parent holds its children. The key lives in the
 * embedded AId, whose checks run before each insert and update. Creation, lookup, removal and
 * queries go through Context and the static Signaller that Context installs, so
 * Context.setEntityManagerFactory must run before create(CreationEvent), find or select are used.
 */
package lanlavel;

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
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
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
@Table(schema = "priterio_assocation", name = "a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {
	/**
	 * Shared by every A; stays null until Context.setEntityManagerFactory calls setSignaller_, and
	 * is replaced each time that method runs.
	 */
	private static Signaller signaller;
	
	/**
	 * Transient, so it is never stored in a column; each instance builds its own helper on demand.
	 */
	@Transient
	private EntityHelper _helper;

	/**
	 * No-argument constructor for JPA to use when loading rows; it leaves id null until set.
	 */
	public A() {
		
	}
	
	public A(AId id) {
		this.id = id;
	}

	public static A create(AId id) {
		return new A(id);
	}
	
	/**
	 * Delegates to the Signaller held by Context, so it throws NullPointerException until a
	 * factory has been set.
	 */
	public static A create(CreationEvent<A> creationEvent) {
		return Context.create(A.class, creationEvent);
	}

    static void setSignaller_(Signaller sig) {
    	signaller = sig;
    }
	
	/**
	 * Synchronized so concurrent callers share one helper; the helper captures whatever signaller
	 * is set at its first call and keeps it even if the signaller is later replaced.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}
	
	/**
	 * Composite primary key embedded in A; both parts map to non-null columns a_one and a_two.
	 */
	@Embeddable
	public static class AId implements Serializable {

		public AId() {
			
		}
		
		public AId(String aOne,String aTwo) {
			this.aOne = aOne;
			this.aTwo = aTwo;
		}
		
		/**
		 * New instances start with empty strings, which fail validateAOne, so a real value must be
		 * set before persisting.
		 */
		@Column(name = "a_one", nullable = false, length=4096)
		private String aOne = new String("");
		/**
		 * The first check rejects null and the empty string; for example "" has length 0 and
		 * throws "min length constraint not met", while "x" passes.
		 */
		private void validateAOne() {
			if (aOne == null || aOne.length() < 1)
				throw new ValidationException("min length constraint not met");
			if (aOne != null && !aOne.startsWith(""))
				throw new ValidationException("prefix constraint not met");
			if (aOne != null && !aOne.endsWith(""))
				throw new ValidationException("suffix constraint not met");
			if (aOne != null && !Pattern.matches(".*", aOne))
				throw new ValidationException("validation pattern constraint not met");
		}
		@Column(name = "a_two", nullable = false, length=4096)
		private String aTwo = new String("");
		/**
		 * Applies the same checks as validateAOne to aTwo.
		 */
		private void validateATwo() {
			if (aTwo == null || aTwo.length() < 1)
				throw new ValidationException("min length constraint not met");
			if (aTwo != null && !aTwo.startsWith(""))
				throw new ValidationException("prefix constraint not met");
			if (aTwo != null && !aTwo.endsWith(""))
				throw new ValidationException("suffix constraint not met");
			if (aTwo != null && !Pattern.matches(".*", aTwo))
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
		 * A null part, which the Builder leaves when one of its setters is not called, makes this
		 * throw NullPointerException on the toString call.
		 */
		public String toString() {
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

		/**
		 * Compares the class exactly, so a subclass instance never equals an AId; parts are
		 * compared with the null-safe Objects.equal.
		 */
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AId other = (AId) obj;
			return Objects.equal(this.aOne, other.aOne)
					&& Objects.equal(this.aTwo, other.aTwo);
		}

		/**
		 * Hashes both parts that equals compares, so equal keys always give equal hash codes.
		 */
		public int hashCode() {
			return Objects.hashCode(aOne, aTwo);
		}

		public static Builder builder() {
			return new Builder();
		}

		/**
		 * Copies the builder's fields as they are, so unset parts stay null rather than taking the
		 * empty defaults of the no-argument constructor.
		 */
		public AId(Builder builder) {
			this.aOne = builder.aOne;
			this.aTwo = builder.aTwo;
		}

		public static class Builder {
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
	}

	/**
	 * Class name plus the key's toString, e.g. "lanlavel.A:AId [aOne=x,aTwo=y]".
	 */
	public String uniqueId() {
		return A.class.getName() + ":" + getId();
	}

	/**
	 * Inverse side of R1: mappedBy names the parent field on each child, so the foreign key is
	 * written from the child's hasChildrenInverse_R1, and adding to this set alone does not link a
	 * child in the database. CascadeType.ALL carries persist, merge, remove and refresh of a
	 * parent on to its children.
	 */
	@OneToMany(mappedBy = "hasChildrenInverse_R1", cascade = CascadeType.ALL, fetch = FetchType.LAZY, targetEntity = A.class)
	private Set<A> hasChildren_R1 = Sets.newHashSet();
	/**
	 * Owning side of R1; the parent's two key parts are stored in a_one_r1 and a_two_r1, both
	 * nullable so a row may have no parent.
	 */
	@ManyToOne(targetEntity = A.class, fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "a_one_r1", referencedColumnName = "a_one", nullable = true, insertable = true, updatable = true),
			@JoinColumn(name = "a_two_r1", referencedColumnName = "a_two", nullable = true, insertable = true, updatable = true) })
	private A hasChildrenInverse_R1;
	
	public Set<A> getHasChildren_R1() {
		return hasChildren_R1;
	}

	/**
	 * Replaces the collection wholesale; the children's parent references are left as they were.
	 */
	public void setHasChildren_R1(Set<A> hasChildren_R1) {
		this.hasChildren_R1 = hasChildren_R1;
	}

	public A getHasChildrenInverse_R1() {
		return hasChildrenInverse_R1;
	}

	public void setHasChildrenInverse_R1(A hasChildrenInverse_R1) {
		this.hasChildrenInverse_R1 = hasChildrenInverse_R1;
	}
	
	/**
	 * JPA calls this before flushing an update, and a thrown ValidationException stops the write.
	 * It reads id directly, so id must be non-null.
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

	/**
	 * Maps AId's columns into table a_1 itself rather than into a separate table.
	 */
	@EmbeddedId
	private AId id;

	@Override
	public AId getId() {
		return id;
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
	 * Turns an absolute epoch time in milliseconds into a delay from now; for time = now + 5000
	 * the delay is 5000 ms, and a past time yields a negative delay.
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
	public A event(Event<A> event){
	    return this;
	  }
	
	/**
	 * Returns the managed copy from em.merge, which may be a different object from this.
	 */
	public A merge(EntityManager em) {
		return em.merge(this);
	}

	public A persist(EntityManager em) {
		em.persist(this);
		return this;
	}
	
	/**
	 * Needs a current entity manager from Context.em(); no transaction is opened here.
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
	 * Unlike remove(EntityManager), this works without an open entity manager, because
	 * Context.remove opens, commits and closes its own when none is current.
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
	 * Merges to get a managed copy, then reloads that copy's state from the database and returns
	 * it rather than this.
	 */
	public A load(EntityManager em) {
		return merge(em).refresh(em);
	}

	public A load() {
		return Context.load(this);
	}

	/**
	 * Reuses the current entity manager when one is open; otherwise opens a temporary one and
	 * closes it in finally, so the returned A is then detached. A missing row gives
	 * Optional.absent().
	 */
	public static Optional<A> find(AId id) {
		if (Context.em() != null)
			return Optional.fromNullable(Context.em().find(A.class, id));
		else {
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
	 * Query fields whose paths go through the embedded key, so aOne is addressed as id.aOne.
	 */
	public static class Attribute {
			public static final StringExpressionField<A> aOne = new StringExpressionField<A>(new Field("id.aOne"));		
			public static final StringExpressionField<A> aTwo = new StringExpressionField<A>(new Field("id.aTwo"));		
	}
	
 	/**
 	 * Reads the signaller's info, so it throws NullPointerException before
 	 * Context.setEntityManagerFactory has run.
 	 */
 	public static SelectBuilder<A> select(BooleanExpression<A> where) {
		return new SelectBuilder<A>(where)
				.entityClass(A.class).info(signaller.getInfo());
	}

	public static SelectBuilder<A> select() {
		return select(null);
	}


}
