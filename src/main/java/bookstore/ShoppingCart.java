/*
 * Maps a bookstore.shopping_cart row to a JPA entity whose only state is its Integer id, stored in
 * column cart_id and defaulting to 1. It offers the same creation, persistence, lookup and query
 * entry points as the other bookstore entities. A shared static signaller must be set before
 * select or helper is used.
 */
package bookstore;

import com.google.common.base.Optional;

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

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;

@Entity
@Table(schema = "bookstore", name = "shopping_cart")
public class ShoppingCart implements xuml.tools.model.compiler.runtime.Entity<ShoppingCart> {

	public ShoppingCart() {
	}

	public ShoppingCart(Integer id) {
		this.id = id;
	}

	public static ShoppingCart create(Integer id) {
		return new ShoppingCart(id);
	}

	public static ShoppingCart create(CreationEvent<ShoppingCart> creationEvent) {
		return Context.create(ShoppingCart.class, creationEvent);
	}

	/**
	 * Read by select and by each lazily built helper; select throws NullPointerException if this
	 * is still unset.
	 */
	private static Signaller signaller;
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	@Transient
	private EntityHelper _helper;

	/**
	 * Synchronized lazy creation; a helper built before setSignaller_ keeps the signaller that was
	 * in place at that moment.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}

	@Id
	@Column(name = "cart_id", nullable = false)
	private Integer id = new java.lang.Integer("1");

	/**
	 * For example, bookstore.ShoppingCart:3 for a cart with id 3.
	 */
	public String uniqueId() {
		return ShoppingCart.class.getName() + ":" + getId();
	}

	@PreUpdate
	void validateBeforeUpdate() {
	}

	@PrePersist
	void validateBeforePersist() {
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ShoppingCart signal(Event<ShoppingCart> event) {
		return this;
	}

	public ShoppingCart signal(Event<ShoppingCart> event, Duration delay) {
		return this;
	}

	// time is an absolute instant in epoch millis, turned into a delay from now
	public ShoppingCart signal(Event<ShoppingCart> event, long time) {
		// Example: a time 10000 ms ahead of now gives a 10000 ms delay; a past time gives a
		// negative one.
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	public ShoppingCart cancelSignal(String eventSignatureKey) {
		return this;
	}

	public ShoppingCart cancelSignal(Event<ShoppingCart> event) {
		return cancelSignal(event.signatureKey());
	}

	public ShoppingCart event(Event<ShoppingCart> event) {
		return this;
	}

	public ShoppingCart merge(EntityManager em) {
		// Returns the managed instance, which may not be this object.
		return em.merge(this);
	}

	public ShoppingCart persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public ShoppingCart persist() {
		Context.em().persist(this);
		return this;
	}

	public ShoppingCart remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public ShoppingCart remove() {
		Context.remove(this);
		return this;
	}

	public ShoppingCart delete() {
		return this.remove();
	}

	public ShoppingCart refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}

	public ShoppingCart load(EntityManager em) {
		// Merges so that refresh has a managed instance, then reloads it from the database.
		return merge(em).refresh(em);
	}

	public ShoppingCart load() {
		return Context.load(this);
	}

	/**
	 * Reuses the Context EntityManager if present; otherwise it opens its own and closes it in
	 * finally, so the result is detached, and an absent Optional means no row has this id.
	 */
	public static Optional<ShoppingCart> find(Integer id) {
		if (Context.em() != null)
			return Optional.fromNullable(Context.em().find(ShoppingCart.class, id));
		else {
			final EntityManager em = Context.createEntityManager();
			try {
				final ShoppingCart result = em.find(ShoppingCart.class, id);
				return Optional.fromNullable(result);
			} finally {
					em.close();
			}
		}
	}

	public static class Attribute{
		public static final NumericExpressionField<ShoppingCart> id = new NumericExpressionField<ShoppingCart>(new Field("id"));
	}

	public static SelectBuilder<ShoppingCart> select(final BooleanExpression<ShoppingCart> where) {
		// Depends on setSignaller_ having been called; otherwise getInfo is called on null.
		return new SelectBuilder<ShoppingCart>(where).entityClass(ShoppingCart.class).info(signaller.getInfo());
	}

	public static SelectBuilder<ShoppingCart> select() {
		return select(null);
	}
}
