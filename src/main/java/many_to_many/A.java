/*
 * Maps the A entity to table a_1 in schema many_to_many and holds its many-to-many R1 link to B,
 * stored in join table a_b, which A owns. Persistence goes either through a supplied EntityManager
 * or through Context, which uses its current entity manager when there is one and otherwise opens
 * a short-lived one. The static signaller is shared by every instance and is set by
 * Context.setEntityManagerFactory, which must run before helper() or select() is used.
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
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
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
@Table(schema="many_to_many", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<A> {

	public A() {}

	public A(String id) {
		this.id = id;
	}

	public static A create(String id) {
		return new A(id);
	}

	public static A create(CreationEvent<A> creationEvent) {
		return Context.create(A.class, creationEvent);
	}

	private static Signaller signaller;

	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	@Transient
	private EntityHelper _helper;

	/**
	 * Created on the first call with the signaller in place at that moment; synchronized so that
	 * concurrent first calls build only one helper.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}

	@Id
	@Column(name = "a_one", nullable = false, length = 4096)
	private String id = new String("");

	public String uniqueId() {
		// For id "x1" this yields "many_to_many.A:x1".
		return A.class.getName() + ":" + getId();
	}

	@ManyToMany(
			targetEntity = B.class, 
			cascade = CascadeType.ALL, 
			fetch = FetchType.LAZY)
	@JoinTable(
			name = "a_b", 
			schema="many_to_many",
			joinColumns = { 
					@JoinColumn(name = "a_a_one", referencedColumnName = "a_one") }, 
					inverseJoinColumns = { @JoinColumn(name = "b_b_one", referencedColumnName = "b_one") }
	)
	private Set<B> b_R1 = Sets.newHashSet();

	public Set<B> getB_R1() {
		return b_R1;
	}

	public void setB_R1(Set<B> b) {
		this.b_R1 = b;
	}

	/**
	 * Updates both sides so the in-memory graph matches what the owning side A.b_R1 writes to a_b;
	 * adding a B that is already present changes neither set.
	 */
	public A relateAcrossR1(B b_R1) {
		getB_R1().add(b_R1);
		b_R1.getA_R1().add(this);
		return this;
	}

	public A unrelateAcrossR1(B b_R1) {
		getB_R1().remove(b_R1);
		b_R1.getA_R1().remove(this);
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
	public A signal(Event<A> event) {
		return this;
	}
	
	@Override
	public A signal(Event<A> event, Duration delay) {
		return this;
	}

	@Override
	public A signal(Event<A> event, long time) {
		// Converts an absolute epoch-millisecond time to a delay from now, so a time 5000 ms ahead
		// gives a 5000 ms Duration and a time in the past gives a negative one.
		return signal(event, Duration.create(time - System.currentTimeMillis(),
				TimeUnit.MILLISECONDS));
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

	public A merge(EntityManager em) {
		return em.merge(this);
	}

	public A persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public A persist() {
		// Needs a current entity manager from Context.em(); unlike remove() and load(), there is
		// no fallback to a new one.
		Context.em().persist(this);
		return this;
	}

	public A remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public A remove() {
		return Context.remove(this);
	}
	
	/**
	 * Alias of remove()
	 */
	public A delete() {
		return remove();
	}

	public A refresh(EntityManager em){
		em.refresh(this);
		return this;
	}
	
	public A load(EntityManager em) {
		// merge returns the managed copy, which refresh then reloads from the database; that copy
		// is returned rather than this.
		return merge(em).refresh(em);
	}
	
	public A load() {
		return Context.load(this);
	}
	
	public static Optional<A> find(String id){
		// With no current entity manager a temporary one is created and closed in finally, so the
		// returned A is detached; an unknown id gives Optional.absent().
		if (Context.em() != null){
			return Optional.fromNullable(Context.em().find(A.class, id));
		} else {
			EntityManager em = Context.createEntityManager();
			try{
				A result = em.find(A.class, id);
				return Optional.fromNullable(result);
			} finally {
				em.close();
			}
		}
	}

	// Select methods

	public static class Attribute {
		public final static StringExpressionField<A> id = new StringExpressionField<A>(
				new Field("id"));
		/**
		 * Path through the R1 association, which lets a query filter A by the id of a related B.
		 */
		public final static StringExpressionField<A> b_R1_id = new StringExpressionField<A>(
				new Field("b_R1.id"));
	}

	public static SelectBuilder<A> select(BooleanExpression<A> where) {
		// Reads signaller, so Context.setEntityManagerFactory must have run first or this throws
		// NullPointerException.
		return new SelectBuilder<A>(where).entityClass(A.class).info(
				signaller.getInfo());
	}

	public static SelectBuilder<A> select() {
		return select(null);
	}
}
