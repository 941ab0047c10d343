/*
 * Maps the B entity to table b in schema many_to_many as the inverse side of the many-to-many R1
 * link with A. Because mappedBy points at A.b_R1, the join table is written only from A's set.
 * Lookups, persistence and queries mirror A: they use Context's current entity manager when one
 * exists and a short-lived one otherwise. The static signaller shared by all instances is
 * installed by Context.setEntityManagerFactory.
 */
package many_to_many;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema="many_to_many", name="b")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {

	public B() {}

	public B(String id) {
		this.id = id;
	}

	public static B create(String id) {
		return new B(id);
	}

	public static B create(CreationEvent<B> creationEvent) {
		return Context.create(B.class, creationEvent);
	}

	private static Signaller signaller;

	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	@Transient
	private EntityHelper _helper;

	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}

	@Id
	@Column(name = "b_one", nullable = false, length = 4096)
	private String id = new String("");

	public String uniqueId() {
		return B.class.getName() + ":" + getId();
	}

	/**
	 * CascadeType.ALL makes persist, merge, remove, refresh and detach on a B carry over to its
	 * related A entities.
	 */
	@ManyToMany(
			targetEntity = A.class, 
			cascade = CascadeType.ALL, 
			fetch=FetchType.LAZY, 
			mappedBy="b_R1")
	private Set<A> a_R1 = Sets.newHashSet();

	public Set<A> getA_R1() {
		return a_R1;
	}

	public void setA_R1(Set<A> a) {
		this.a_R1 = a;
	}

	/**
	 * Both sets are changed so that the owning side, A.b_R1, carries the link to the database.
	 */
	public B relateAcrossR1(A a_R1) {
		getA_R1().add(a_R1);
		a_R1.getB_R1().add(this);
		return this;
	}

	/**
	 * Removes the link from both sides; only the change to A.b_R1 deletes the a_b row when the
	 * change is flushed.
	 */
	public B unrelateAcrossR1(A a_R1) {
		getA_R1().remove(a_R1);
		a_R1.getB_R1().remove(this);
		return this;
	}

	@PreUpdate
	void validateBeforeUpdate() {

	}

	@PrePersist
	void validateBeforePersist() {

	}

	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}



	// signalling methods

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
		// A time of now plus 2000 ms becomes a 2000 ms delay for the Duration overload.
		return signal(event, Duration.create(time - System.currentTimeMillis(),
				TimeUnit.MILLISECONDS));
	}

	public B cancelSignal(String eventSignatureKey) {
		return this;
	}

	public B cancelSignal(Event<B> event) {
		// Delegates by signature key, so cancelling by event and cancelling by key take the same
		// path.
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

	/**
	 * Unlike remove() and load(), persisting without an argument has no fallback and requires
	 * Context.em() to return an open entity manager.
	 */
	public B persist() {
		Context.em().persist(this);
		return this;
	}

	public B remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public B remove() {
		return Context.remove(this);
	}
	
	/**
	 * Alias of remove()
	 */
	public B delete() {
		return remove();
	}

	public B refresh(EntityManager em){
		em.refresh(this);
		return this;
	}
	
	public B load(EntityManager em) {
		// Reattaches a possibly detached B and reloads its state; callers must use the returned
		// instance, not this.
		return merge(em).refresh(em);
	}
	
	public B load() {
		return Context.load(this);
	}
	
	public static Optional<B> find(String id){
		// Uses the current entity manager when present; otherwise one is opened and closed here,
		// and a null result from find becomes Optional.absent().
		if (Context.em() != null){
			return Optional.fromNullable(Context.em().find(B.class, id));
		} else {
			EntityManager em = Context.createEntityManager();
			try{
				B result = em.find(B.class, id);
				return Optional.fromNullable(result);
			} finally {
				em.close();
			}
		}
	}

	// Select methods

	public static class Attribute {
		public final static StringExpressionField<B> id = new StringExpressionField<B>(
				new Field("id"));
		/**
		 * Dotted path across R1, so queries can match B by the id of a related A.
		 */
		public final static StringExpressionField<B> a_R1_id = new StringExpressionField<B>(
				new Field("a_R1.id"));
	}

	public static SelectBuilder<B> select(BooleanExpression<B> where) {
		return new SelectBuilder<B>(where).entityClass(B.class).info(
				signaller.getInfo());
	}

	public static SelectBuilder<B> select() {
		return select(null);
	}
}
