package zenrotor;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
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
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;

@Entity
@Table(schema="zenrotor", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<zenrotor.A> {

	/**
	 * Both transitions into STATE1 (from CREATED and from STATE2) call the same onEntryState, so
	 * an implementation cannot tell from the event which state it left.
	 */
	public interface Behaviour {
		/**
		 * Called when a Create creation event is raised.
		 *
		 * @param event
		*/
		void onEntryCreated(A.Events.Create event);
		/**
		 * Called when a First transition event is raised
		 * and the current state is CREATED,
		 * also called when a First transition event is raised
		 * and the current state is STATE2.
		 * Transition to state STATE1.
		 *
		 * @param event
		*/
		void onEntryState(A.Events.First event);
	}

	public interface BehaviourFactory {
		A.Behaviour create(A entity);
	}

	/**
	 * Shared by every A. It must be set before the no-arg constructor runs, and JPA providers use
	 * that constructor when loading rows too.
	 */
	private static volatile BehaviourFactory _behaviourFactory = null;
	@Transient
	private Behaviour _behaviour;
	private static Signaller signaller;
	@Transient
	private EntityHelper _helper;

	public A() {
		// Failing here stops an instance from being built with no behaviour, which processEvent
		// would otherwise dereference.
		if (_behaviourFactory == null)
			throw new BehaviourFactoryNotSetException("A does not have a BehaviourFactory set. "
					+ "Use A.setBehaviourFactory in your App class (one-time setup).");	
		this._behaviour = _behaviourFactory.create(this);
	}

	/**
	 * Sets the BehaviourFactory used by all instances of A to create behaviour objects when needed. 
	*/
	public static void setBehaviourFactory(A.BehaviourFactory factory){
		_behaviourFactory = factory;
	}

	/**
	 * Creates and sets a BehaviourFactory using instances of the given class as behaviour objects.
	 * For each instance created a constructor is called with the given entity as a parameter.
	 * 
	 * <p>
	 * A constructor with the signature is needed <code>public &lt;T&gt;(A entity) {...}</code>
	 * 
	 * @param cls
	*/
	public static void setBehaviourFactory(final Class<? extends A.Behaviour> cls){
		_behaviourFactory = createBehaviourFactory(cls);
	}

	/**
	 *
	 * @return currently set BehaviourFactory instance.
	 */
	public static BehaviourFactory getBehaviourFactory(){
		return _behaviourFactory;
	}

	public A(Integer id) {
		this();
		this.id = id;
	}

	/**
	 * Creates a zenrotor.A passing the identifying attributes as parameters.
	*/
	public static A create(Integer id) {
		return new A(id);
	}

	/**
	 * Creates an A by passing the creation event to the Signaller.
	 *
	 * @param creationEvent
	 *
	 * @return A
	*/
	public static A create(CreationEvent<A> creationEvent) {
		return Context.create(A.class, creationEvent);
	}

	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	/**
	 * Built lazily from whatever static signaller is set at the first call; later calls to
	 * setSignaller_ do not reach this instance's helper.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null) {
			_helper = new EntityHelper(signaller, this);
		}
		return _helper;
	}

	@Id
	@Column(name="id", nullable=false )
	private Integer id = new Integer("0") ;
	/**
	 * Null only until a Create event is processed; the column is not nullable, so an instance must
	 * have handled Create before it is flushed.
	 */
	@Column(name="state", nullable=false )
	private java.lang.String state ;


	public String uniqueId() {
		return A.class.getName() + ":" + getId();
	}

	@PreUpdate
	void validateBeforeUpdate(){
	}

	@PrePersist
	void validateBeforePersist(){
	}

	/**
	 * Nullable: false
	 *
	 * @return id
	*/
	public Integer getId() {
		return this.id;
	}

	/**
	 * Nullable: false
	 *
	 * @param id
	*/
	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * Nullable: false
	 *
	 * @return state
	*/
	public java.lang.String getState() {
		return this.state;
	}

	/**
	 * Nullable: false
	 *
	 * @param state
	*/
	public void setState(final java.lang.String state) {
		this.state = state;
	}

	/**
	 * Nullable: false
	 *
	 * @param state
	*/
	public void setState(final zenrotor.A.State state) {
		// Stores the enum name, which is the same form processEvent compares against.
		this.state = state.toString();
	}

	public static enum State {
		CREATED, STATE1, STATE2
	}

	public static class Events {

		public static class Create  implements  Event<A> , Serializable, CreationEvent<A>{
			public static final String signatureKey = "";

			public String signatureKey(){
				return "";
			}

			public Create(){
			}

			private Create(Builder builder) {
			}

			public static Builder builder() {
				return new Builder();
			}

			public static class Builder {
				public Create build(){
					return new Create(this);
				}
			}
		}
		public static class First  implements  Event<A> , Serializable{
			public static final String signatureKey = "";

			public String signatureKey(){
				return "";
			}

			public First(){
			}

			private First(Builder builder) {
			}

			public static Builder builder() {
				return new Builder();
			}

			public static class Builder {
				public First build(){
					return new First(this);
				}
			}
		}

	}


	/**
	 * Signals the event to this entity through its EntityHelper.
	 */
	public A signal(Event<A> event){
		helper().signal(event);
		return this;
	}

	/**
	 * Signals the event to this entity through its EntityHelper after the given delay.
	*/
	public A signal(Event<A> event, Duration delay){
		helper().signal(event, Optional.of(delay));
		return this;
	}

	/**
	 * Delay until a specific epoch time in ms. This implementation just does a 
	 * conversion of the epoch time to a delay and uses <code>signal(Event, Duration)</code>.
	*/
	public A signal(Event<A> event, long time) {
		// Converts an absolute epoch time to a relative delay. For example, time = now + 5000
		// gives a 5-second delay, and a time in the past gives a negative duration.
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	/**
	 * Does nothing and returns this entity.
	 *
	 * @param eventSignatureKey
	*/
	public A cancelSignal(String eventSignatureKey) {
		return this;
	}

	/**
	 * Cancels using the signature key of the given event.
	 *
	 * @param event signal to cancel
	*/
	public A cancelSignal(Event<A> event) {
		return cancelSignal(event.signatureKey());
	}

	/**
	 * Processes the event, moving this entity to the next state and calling the
	 * state entry behaviour.
	 */
	public A event(Event<A> event) {
		// afterEvent runs only when processing returns normally. Event types other than Create and
		// First pass through with just the before and after calls.
		helper().beforeEvent();
		if (event instanceof Events.Create)
			processEvent((Events.Create)event);
		else if (event instanceof Events.First)
			processEvent((Events.First)event);
		
		helper().afterEvent();
		return this;
	}

	/**
	 * Acts only when state is null, so a second Create on the same entity is a no-op. State is set
	 * before the behaviour runs, so the behaviour already sees CREATED.
	 */
	private void processEvent(Events.Create event){
		if (this.state==null){
			this.state = State.CREATED.toString();
			// Locks the same monitor as helper(). The state assignment above sits outside the
			// lock.
			synchronized (this) {
				this._behaviour.onEntryCreated(event);
			}
		}
	}

	/**
	 * Requires state to be non-null, so Create must have been processed first. A First event while
	 * in STATE1 matches neither branch and changes nothing.
	 */
	private void processEvent(Events.First event){
		if (this.state.equals(State.CREATED.toString())){
			this.state = State.STATE1.toString();
			synchronized (this) {
				this._behaviour.onEntryState(event);
			}
		}
		else if (this.state.equals(State.STATE2.toString())){
			this.state = State.STATE1.toString();
			synchronized (this) {
				this._behaviour.onEntryState(event);
			}
		}
	}

	/**
	 * Sends the event, persists, and returns the resulting A.
	 * @param em
	 * @param event
	 * @return A
	*/
	public static A create(EntityManager em, CreationEvent<A> event){
		// Processes the event directly rather than through the signaller, then persists. This
		// order gives state a value before the non-null column is written.
		A entity = new A();
		entity.event(event);
		em.persist(entity);
		return entity;
	}

	public A merge(EntityManager em) {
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
		return remove();
	}

	public A refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}

	public A load(EntityManager em) {
		// Returns the managed copy from merge, refreshed from the database, not this instance.
		return merge(em).refresh(em);
	}

	/**
	 * Reads this A using a pre-existing EntityManager in Context or a new EntityManager if there is
	 * not one in Context. The returned A's state is not guaranteed to remain in sync with the database.
	 *
	 * @return A
	*/
	public A load() {
		return Context.load(this);
	}

	/**
	 * Creates a BehaviourFactory that reflectively calls the single public constructor
	 * of class cls (exception if more than one or none) to create instances.
	 * 
	 * @param cls
	 * @return
	 */
	public static BehaviourFactory createBehaviourFactory(final Class<? extends Behaviour> cls) {
		// The constructor count is checked on every create call, not when the factory is built.
		// Only public constructors are counted, and any reflection failure is rethrown unchecked.
		return 
			new BehaviourFactory() {
				@Override
				public Behaviour create(A entity) {
					if (cls.getConstructors().length!=1)
						throw new RuntimeException("expected only one constructor in the Behaviour implementation");
					try {
						return (Behaviour) cls.getConstructors()[0].newInstance(entity);
					} catch (InstantiationException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (IllegalArgumentException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e);
					} catch (SecurityException e) {
						throw new RuntimeException(e);
					}
				}};
	}

	/**
	 * Uses the current EntityManager if there is one. Otherwise it opens a temporary one and
	 * closes it, so the result is detached.
	 */
	public static Optional<A> find(final Integer id){
		if (Context.em() != null) {
			return Optional.fromNullable(Context.em().find(zenrotor.A.class, id));
		} else {
			EntityManager em = Context.createEntityManager();
			try {
				A result = em.find(zenrotor.A.class, id);
				return Optional.fromNullable(result);
			} finally {
				em.close();
			}
		}
	}

	public static class Attribute{
		public final static NumericExpressionField<A> id = new NumericExpressionField<A>(new Field("id"));
	}

	/**
	 * Reads A's static signaller, so Context.setEntityManagerFactory must have run first.
	 */
	public static SelectBuilder<A> select(BooleanExpression<A> where){
		return new SelectBuilder<A>(where)
				.entityClass( zenrotor.A.class)
				.info(signaller.getInfo());
	}

	public static SelectBuilder<A> select(){
		return select(null);
	}
}
