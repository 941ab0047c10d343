/*
 * A persistent entity with a two-string composite key, one string attribute, a stored state and a
 * one-to-many link to B, driven by a small state machine. Every constructor asks the static
 * BehaviourFactory for a Behaviour, so the factory must be set before any A is built or loaded.
 * Events passed to event() run between the helper's beforeEvent and afterEvent, move state from
 * null to HAS_STARTED to DONE_SOMETHING, and call the matching Behaviour entry method. Length
 * checks run in the PrePersist and PreUpdate hooks. The static signaller is shared by all
 * instances and read by helper() and select().
 */
package abc;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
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

import xuml.tools.model.compiler.runtime.BehaviourFactoryNotSetException;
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
 * Rows live in table a_1 of schema abc; the primary key is the embedded AId, and each instance
 * holds a Behaviour built by the factory at construction.
 */
@Entity
@Table(schema = "abc", name = "a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {

	/**
	 * A does not declare a behaviour implementation. Use a Factory to assign
	 * one.
	 */
	public static interface BehaviourFactory {
		/**
		 * Called from inside A's constructor with the entity still being built, so its id and
		 * state are not yet assigned when the Behaviour is made.
		 */
		A.Behaviour create(A entity);
	}

	/**
	 * Local factory for new behaviour implementations. This is typically set
	 * once in the App class.
	 */
	private static volatile BehaviourFactory _behaviourFactory;

	/**
	 * Transient, so it is never stored; an A that JPA loads through the no-arg constructor still
	 * gets a Behaviour from the factory.
	 */
	@Transient
	private Behaviour _behaviour;

	/**
	 * Static and shared by all A instances; set through setSignaller_ and read by helper() and
	 * select().
	 */
	private static Signaller signaller;

	/**
	 * Created on first use by helper() and not stored.
	 */
	@Transient
	private EntityHelper _helper;

	/**
	 * The business rules for A
	 * 
	 */
	public static interface Behaviour {
		//**********************************
		//Entry Behaviour methods.
		//**********************************
		void onEntryHasStarted(Events.Create event);
		/**
		 * Takes the signature interface, so any event implementing StateSignature_DoneSomething
		 * fits; processEvent passes SomethingDone here.
		 */
		void onEntryDoneSomething(Events.StateSignature_DoneSomething event);
	}

	public A() {
		// Throws before any field is set, which makes loading A rows fail as well until a factory
		// is configured.
		if (_behaviourFactory == null)
			throw new BehaviourFactoryNotSetException(
					"A does not have a BehaviourFactory set. Use A.setBehaviourFactory in your App class (one-time setup).");
		_behaviour = _behaviourFactory.create(this);
	}

	public static void setBehaviourFactory(BehaviourFactory factory) {
		// The field is volatile, so a factory set on one thread is seen by constructors running on
		// other threads.
		_behaviourFactory = factory;
	}

	public static void setBehaviourFactory(
			final Class<? extends Behaviour> cls) {
		_behaviourFactory = createBehaviourFactory(cls);
	}

	public static BehaviourFactory getBehaviourFactory() {
		return _behaviourFactory;
	}

	/**
	 * Like A(), this constructor needs a behaviour factory and assigns a behaviour.
	 */
	public A(AId id) {
		// this() runs first and creates the Behaviour, so the factory sees a null id; the id is
		// assigned only afterwards.
		this();
		this.id = id;
	}

	/**
	 * Factory method for creating a new instance which is populated with the
	 * specified Id attributes in accordance with the Id constructor that takes
	 * the Id attributes.
	 */
	public static A create(A.AId id) {
		return new A(id);
	}

	/**
	 * Factory method to create a new entity from a creation event.
	 * 
	 * @param creationEvent
	 *            The creation event for the entity.
	 * @return The new entity.
	 */
	public static A create(CreationEvent<A> creationEvent) {
		return Context.create(A.class, creationEvent);
	}

	/**
	 * Sets the signaller used by all A entities.
	 */
	static void setSignaller_(Signaller sig) {
		// Helpers that already exist were built with the earlier signaller value; only helpers
		// created later receive this one.
		A.signaller = sig;
	}

	/**
	 * Synchronized so that two threads calling at once share one EntityHelper instead of each
	 * creating its own.
	 */
	public synchronized EntityHelper helper() {
		if (this._helper == null)
			this._helper = new EntityHelper(A.signaller, this);
		return this._helper;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Id class for entity A.
	 * 
	 */
	@Embeddable
	public static class AId implements Serializable {

		/**
		 * No-arg constructor for JPA; both parts keep their "" defaults, which the length checks
		 * reject.
		 */
		public AId() {
		}

		public AId(String aOne, String aTwo) {
			this.aOne = aOne;
			this.aTwo = aTwo;
		}

		/**
		 * A non-null column of up to 4096 characters; the "" default fails validateAOne, so a key
		 * left at its default cannot be persisted.
		 */
		@Column(name = "a_one", nullable = false, length = 4096)
		private String aOne = new String("");

		private void validateAOne() {
			double minimumLength = 1;
			String prefix = "";
			String suffix = "";
			// The minimum length is 1. A null or "" value takes the else branch and throws "min
			// length constraint not met". With an empty prefix and suffix, startsWith and endsWith
			// are true, so a value such as "ab" passes both of those checks.
			if (aOne != null && aOne.length() >= minimumLength) {
				if (aOne != null && !aOne.startsWith(prefix)) {
					throw new ValidationException("prefix constraint not met");
				}
				if (aOne != null && !aOne.endsWith(suffix)) {
					throw new ValidationException("suffix constraint not met");
				}
				if (aOne != null && !Pattern.matches(".*", aOne)) {
					throw new ValidationException(
							"validation pattern constraint not met");
				}
			} else {
				throw new ValidationException("min length constraint not met");
			}
		}

		@Column(name = "a_two", nullable = false, length = 4096)
		private String aTwo = new String("");

		private void validateATwo() {
			double minimumLength = 1;
			String prefix = "";
			String suffix = "";
			// Same rules as validateAOne: a null or empty aTwo throws the min length error.
			if (aTwo != null && aTwo.length() >= minimumLength) {
				if (aTwo != null && !aTwo.startsWith(prefix)) {
					throw new ValidationException("prefix constraint not met");
				}
				if (aTwo != null && !aTwo.endsWith(suffix)) {
					throw new ValidationException("suffix constraint not met");
				}
				if (aTwo != null && !Pattern.matches(".*", aTwo)) {
					throw new ValidationException(
							"validation pattern constraint not met");
				}
			} else {
				throw new ValidationException("min length constraint not met");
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
			StringBuffer _s = new StringBuffer();
			_s.append("AId [");
			_s.append("aOne=");
			// Calls toString on both parts, so a null aOne or aTwo (possible through the setters
			// or the Builder) throws NullPointerException here.
			_s.append(this.aOne.toString());
			_s.append(",");
			_s.append("aTwo=");
			_s.append(this.aTwo.toString());
			_s.append("]");
			return _s.toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			// The exact class must match, so an instance of an AId subclass never equals a plain
			// AId.
			if (getClass() != obj.getClass()) {
				return false;
			}
			final A.AId other = (A.AId) obj;
			// Objects.equal treats two nulls as equal; equals and hashCode use the same two
			// fields, which keeps the key consistent in hash sets and in JPA.
			return Objects.equal(this.aOne, other.aOne)
					&& Objects.equal(this.aTwo, other.aTwo);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(aOne, aTwo);
		}

		public static Builder builder() {
			return new Builder();
		}

		/**
		 * Fields not set stay null and pass straight into AId(Builder), so a built id can hold
		 * nulls, unlike the "" defaults of new AId().
		 */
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

			public A.AId build() {
				return new A.AId(this);
			}
		}

		public AId(Builder builder) {
			this.aOne = builder.aOne;
			this.aTwo = builder.aTwo;
		}

	}

	////////////////////////////////////////////////////////////////////////////
	public String uniqueId() {
		// Joins the class name with the id's toString, for example "abc.A:AId [aOne=x,aTwo=y]";
		// with a null id the result is "abc.A:null".
		return A.class.getName() + ":" + this.getId();
	}

	@EmbeddedId
	private AId id;

	@Column(name = "a_three", nullable = false, length = 4096)
	private String aThree = new String("");

	private void validateAThree() {
		double minimumLength = 1;
		String prefix = "";
		String suffix = "";
		// The same length rule applies to aThree: null or "" throws "min length constraint not
		// met".
		if (aThree != null && aThree.length() >= minimumLength) {
			if (aThree != null && !aThree.startsWith(prefix)) {
				throw new ValidationException("prefix constraint not met");
			}
			if (aThree != null && !aThree.endsWith(suffix)) {
				throw new ValidationException("suffix constraint not met");
			}
			if (aThree != null && !Pattern.matches(".*", aThree)) {
				throw new ValidationException(
						"validation pattern constraint not met");
			}
		} else {
			throw new ValidationException("min length constraint not met");
		}
	}

	/**
	 * Holds the State name as text; it is null until a Create event is processed, and the column
	 * cannot be null, so the creation event must be handled before an insert.
	 */
	@Column(name = "state", nullable = false)
	private String state;

	public static enum State {
		DONE_SOMETHING, DONE_SOMETHING_ELSE, HAS_STARTED
	}

	/**
	 * B's a_R1 field owns the foreign key (mappedBy). CascadeType.ALL carries persist, merge and
	 * remove from A to its Bs, and the set loads lazily.
	 */
	@OneToMany(mappedBy = "a_R1", cascade = CascadeType.ALL, fetch = FetchType.LAZY, targetEntity = B.class)
	private Set<B> b_R1 = Sets.<B>newHashSet();

	public Set<B> getB_R1() {
		return this.b_R1;
	}

	/**
	 * Replaces only the collection reference; no B's a_R1 is changed.
	 */
	public void setB_R1(Set<B> b_R1) {
		this.b_R1 = b_R1;
	}

	/**
	 * Both sides are updated, but B owns the association (mappedBy), so only b_R1.setA_R1 decides
	 * the stored link.
	 */
	public A relateAcrossR1(B b_R1) {
		// Adds to the in-memory set and sets the owning side, so the loaded collection and the
		// stored link agree; returns this for chaining.
		this.getB_R1().add(b_R1);
		b_R1.setA_R1(this);
		return this;
	}

	public A unrelateAcrossR1(B b_R1) {
		this.getB_R1().remove(b_R1);
		// Clears the owning side, which is what the stored link follows.
		b_R1.setA_R1(null);
		return this;
	}

	@PreUpdate
	void validateBeforeUpdate() {
		// Needs a non-null id, or this throws NullPointerException. The checks run in the order
		// aOne, aTwo, aThree, and the first one that fails aborts the update.
		id.validateAOne();
		id.validateATwo();
		validateAThree();
	}

	@PrePersist
	void validateBeforePersist() {
		// The same checks as before an update, so an empty key part or empty aThree stops the
		// insert.
		id.validateAOne();
		id.validateATwo();
		validateAThree();
	}

	public A.AId getId() {
		return this.id;
	}

	public void setId(A.AId id) {
		this.id = id;
	}

	public String getAThree() {
		return this.aThree;
	}

	public void setAThree(String aThree) {
		this.aThree = aThree;
	}

	public A setAThree_(String aThree) {
		this.setAThree(aThree);
		return this;
	}

	public String getState() {
		return this.state;
	}

	/**
	 * Stores any text without checking it against State; a value that is not one of the enum names
	 * makes processEvent ignore SomethingDone.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public void setState(A.State state) {
		// State does not override toString, so this stores the constant name, for example
		// "HAS_STARTED".
		this.state = state.toString();
	}

	public static class Events {

		/**
		 * Creation Event
		 * 
		 */
		public static class Create
				implements Event<A>, Serializable, CreationEvent<A> {

			/**
			 * Lists the constructor parameter types in order: three Strings.
			 */
			public static final String signatureKey = "java.lang.String;java.lang.String;java.lang.String;";

			@Override
			public String signatureKey() {
				return signatureKey;
			}

			public Create(
				String aOne
				, String aTwo
				, String accountNumber) {
			super();
				// Each argument is checked for null before it is assigned, and the error message
				// names the missing field.
				if (aOne == null) throw new NullPointerException("aOne cannot be null");
				this.aOne = aOne;
				if (aTwo == null) throw new NullPointerException("aTwo cannot be null");
				this.aTwo = aTwo;
				if (accountNumber == null) throw new NullPointerException("accountNumber cannot be null");
				this.accountNumber = accountNumber;
			}

			private final String aOne;
			private final String aTwo;
			private final String accountNumber;

			public String getAOne() {
				return this.aOne;
			}

			public String getATwo() {
				return this.aTwo;
			}

			public String getAccountNumber() {
				return this.accountNumber;
			}

			private Create(Builder builder) {
				// The builder path applies the same null checks, so build() throws
				// NullPointerException for any field that was not given.
				if (builder.aOne == null) throw new NullPointerException("aOne cannot be null");
				this.aOne = builder.aOne;
				if (builder.aTwo == null) throw new NullPointerException("aTwo cannot be null");
				this.aTwo = builder.aTwo;
				if (builder.accountNumber == null) throw new NullPointerException("accountNumber cannot be null");
				this.accountNumber = builder.accountNumber;
			}

			public static Builder builder() {
				return new Builder();
			}
				
			public static class Builder {

				private String aOne;
				private String aTwo;
				private String accountNumber;

				public Builder aOne(String aOne) {
					this.aOne = aOne;
					return this;
				}
				public Builder aTwo(String aTwo) {
					this.aTwo = aTwo;
					return this;
				}
				public Builder accountNumber(String accountNumber) {
					this.accountNumber = accountNumber;
					return this;
				}

				public A.Events.Create build(){ return new A.Events.Create(this); }
			}

			public String toString() {
				return MoreObjects.toStringHelper(this.getClass()).add("aOne", this.aOne).add("aTwo", this.aTwo).add("accountNumber", this.accountNumber).toString();
			}

		}

		/**
		 * State Signature - DoneSomething
		 * 
		 */
		public static interface StateSignature_DoneSomething {

			Integer getTheCount();
		}

		/**
		 * Signal Event - SomethingDone
		 * 
		 */
		public static class SomethingDone
				implements Event<A>, Serializable, StateSignature_DoneSomething {

			/**
			 * The signature for a single Integer parameter.
			 */
			public static final String signatureKey = "java.lang.Integer;";

			@Override
			public String signatureKey() {
				return signatureKey;
			}

			public SomethingDone(
				Integer theCount) {
			super();
				// A null count is rejected here, so getTheCount never returns null.
				if (theCount == null) throw new NullPointerException("theCount cannot be null");
				this.theCount = theCount;
			}

			private final Integer theCount;

			@Override
			public Integer getTheCount() {
				return this.theCount;
			}

			private SomethingDone(Builder builder) {
				if (builder.theCount == null) throw new NullPointerException("theCount cannot be null");
				this.theCount = builder.theCount;
			}

			public static Builder builder() {
				return new Builder();
			}
				
			public static class Builder {

				private Integer theCount;

				public Builder theCount(Integer theCount) {
					this.theCount = theCount;
					return this;
				}

				public A.Events.SomethingDone build(){ return new A.Events.SomethingDone(this); }
			}

			public String toString() {
				return MoreObjects.toStringHelper(this.getClass()).add("theCount", this.theCount).toString();
			}

		}

	}

	public A signal(Event<A> event) {
		this.helper().signal(event);
		return this;
	}

	public A signal(Event<A> event, Duration delay) {
		// Optional.of rejects null, so a null delay throws NullPointerException.
		this.helper().signal(event, Optional.<Duration> of(delay));
		return this;
	}

	public A signal(Event<A> event, long time) {
		// Turns an absolute epoch-millisecond time into a delay: with time = now + 5000 the delay
		// is 5000 ms; a time in the past gives a negative duration, which is passed on unchanged.
		return signal(event, Duration.create((time - System.currentTimeMillis()),
				TimeUnit.MILLISECONDS));
	}

	public A cancelSignal(String eventSignatureKey) {
		return this;
	}

	public A cancelSignal(Event<A> event) {
		return cancelSignal(event.signatureKey());
	}

	/**
	 * xuml.tools.model.compiler.runtime - default Event processing for event
	 * classes declared in this model class.
	 */
	public A event(Event<A> event) {
		this.helper().beforeEvent();
		// The two instanceof checks are independent; an event of neither type only runs
		// beforeEvent and afterEvent.
		if (event instanceof Events.Create) processEvent((Events.Create)event);
		if (event instanceof Events.SomethingDone) processEvent((Events.SomethingDone)event);
		this.helper().afterEvent();
		return this;
	}

	private void processEvent(Events.Create event) {
		// Handled only while state is null, so a second Create is ignored. State is set before the
		// entry call, so the Behaviour already sees HAS_STARTED.
		if (this.state == null) {
			this.state = State.HAS_STARTED.toString();
			// Locks on the entity, the same monitor helper() uses, so entry actions for one
			// instance do not run at the same time.
			synchronized (this) {
				this._behaviour.onEntryHasStarted(event);
			}
		}
	}

	private void processEvent(Events.SomethingDone event) {
		// Needs state to be set: a SomethingDone that arrives before Create throws
		// NullPointerException. Only HAS_STARTED moves to DONE_SOMETHING; in any other state the
		// event is ignored.
		if (this.state.equals(State.HAS_STARTED.toString())) {
			this.state = State.DONE_SOMETHING.toString();
			synchronized (this) {
				this._behaviour.onEntryDoneSomething(event);
			}
		}
	}

	/**
	 * This method ensures that the entity is created and persisted and that the
	 * creation event is processed.
	 */
	public static A create(EntityManager em, CreationEvent<A> event) {
		// The order matters: the event sets state before persist, so the PrePersist hook sees it.
		// new A() leaves id null, so unless event processing sets it, id.validateAOne() throws
		// NullPointerException.
		A entity = new A();
		entity.event(event);
		em.persist(entity);
		return entity;
	}

	public A merge(EntityManager em) {
		// JPA merge returns the managed copy and leaves this instance detached, so callers must
		// use the returned value.
		return em.merge(this);
	}

	public A persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public A persist() {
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
		return this.remove();
	}

	public A refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}

	public A load(EntityManager em) {
		// Merges, then refreshes the managed copy from the database, which overwrites any unsaved
		// changes in that copy.
		return this.merge(em).refresh(em);
	}

	public A load() {
		return Context.load(this);
	}

	public static A.BehaviourFactory createBehaviourFactory(
			final Class<? extends Behaviour> cls) {
		return new BehaviourFactory() {
			@Override
			public Behaviour create(A entity) {
				// getConstructors lists only public constructors; exactly one must exist, and it
				// must take an A. The check runs again on every entity construction.
				if (cls.getConstructors().length != 1)
					throw new RuntimeException(
							"expected only one constructor in the Behaviour implementation");
				try {
					return (Behaviour) (cls.getConstructors()[0].newInstance(entity));
				} catch (InstantiationException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					// Wraps the exception thrown by the Behaviour constructor itself.
					throw new RuntimeException(e);
				} catch (SecurityException e) {
					throw new RuntimeException(e);
				}
			}

		};
	}

	public static Optional<A> find(A.AId id) {
		// Uses the context's current manager when there is one and leaves it open. Otherwise it
		// opens a temporary manager and closes it in finally, which detaches the result. A missing
		// row gives Optional.absent().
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

	public static class Attribute {

		/**
		 * Key attributes use an "id." path because they live in the embedded AId; the b_R1 fields
		 * navigate through the association to B.
		 */
		public static final StringExpressionField<A> aThree = new StringExpressionField<A>(
				new Field("aThree"));
		public static final StringExpressionField<A> aOne = new StringExpressionField<A>(
				new Field("id.aOne"));
		public static final StringExpressionField<A> aTwo = new StringExpressionField<A>(
				new Field("id.aTwo"));
		public static final StringExpressionField<A> b_R1_bATwo = new StringExpressionField<A>(
				new Field("b_R1.bATwo"));
		public static final StringExpressionField<A> b_R1_bAOne = new StringExpressionField<A>(
				new Field("b_R1.bAOne"));
		public static final StringExpressionField<A> b_R1_bOne = new StringExpressionField<A>(
				new Field("b_R1.bOne"));
	}

	public static SelectBuilder<A> select(
			BooleanExpression<A> where) {
		// Dereferences the static signaller, so setSignaller_ must have been called first or this
		// throws NullPointerException.
		return new SelectBuilder<A>(where).entityClass(A.class).info(
				signaller.getInfo());
	}

	public static SelectBuilder<A> select() {
		return select(null);
	}

}
