/*
 * Maps one row of bookstore.product_selection to a JPA entity that holds a quantity and a unit
 * price, keyed by an Integer id that starts at 1. Callers build instances with create and change
 * them through plain or chaining setters. They store or fetch them through persist, merge, remove,
 * load and find, which use either an EntityManager passed in or one obtained from Context. JPA
 * runs the range checks before each insert and update, so an out-of-range value fails at flush
 * time, not when it is set. The static signaller must be set through setSignaller_ before select
 * or helper is used.
 */
package bookstore;

import com.google.common.base.Optional;

import java.math.BigDecimal;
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
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;

@Entity
@Table(schema = "bookstore", name = "product_selection")
public class ProductSelection implements xuml.tools.model.compiler.runtime.Entity<ProductSelection> {

	public ProductSelection() {
	}

	public ProductSelection(Integer id) {
		this.id = id;
	}

	public static ProductSelection create(Integer id) {
		return new ProductSelection(id);
	}

	public static ProductSelection create(CreationEvent<ProductSelection> creationEvent) {
		return Context.create(ProductSelection.class, creationEvent);
	}

	/**
	 * Shared by every instance and by the static select methods; select dereferences it, so
	 * calling select before setSignaller_ throws NullPointerException.
	 */
	private static Signaller signaller;
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	@Transient
	private EntityHelper _helper;

	/**
	 * Synchronized so two threads cannot each build a helper for the same entity; the helper
	 * captures the signaller current at the first call, and a later setSignaller_ does not reach a
	 * helper that already exists.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}

	@Id
	@Column(name = "product_selection_id", nullable = false)
	private Integer id = new java.lang.Integer("1");

	/**
	 * Class name plus id, for example bookstore.ProductSelection:7; a null id gives
	 * bookstore.ProductSelection:null.
	 */
	public String uniqueId() {
		return ProductSelection.class.getName() + ":" + getId();
	}

	@Column(name = "quantity", nullable = false)
	private Integer quantity = new java.lang.Integer("0");
	private static final BigDecimal QUANTITY_UPPER_LIMIT = new BigDecimal("999999999999");
	private static final BigDecimal QUANTITY_LOWER_LIMIT = new BigDecimal("0");

	/**
	 * Unboxes the Integer and compares it with the limits as doubles, so a null quantity throws
	 * NullPointerException here; -1 fails the lower check and 0 passes.
	 */
	private void validateQuantity() {
		if (QUANTITY_UPPER_LIMIT.doubleValue() < quantity)
			throw new ValidationException("upper limit of 999999999999 failed");
		if (QUANTITY_LOWER_LIMIT.doubleValue() > quantity)
			throw new ValidationException("lower limit of 0 failed");
	}

	@Column(name = "unit_price_of_selection", nullable = false, precision = 2)
	private Double unitPriceOfSelection = new Double("0");
	private static final BigDecimal UNITPRICEOFSELECTION_UPPER_LIMIT = new BigDecimal("999999999999");
	private static final BigDecimal UNITPRICEOFSELECTION_LOWER_LIMIT = new BigDecimal("0");

	/**
	 * Same scheme for the price: 0.0 passes, -0.01 throws the lower-limit ValidationException, and
	 * a null price throws NullPointerException on unboxing.
	 */
	private void validateUnitPriceOfSelection() {
		if (UNITPRICEOFSELECTION_UPPER_LIMIT.doubleValue() < unitPriceOfSelection)
			throw new ValidationException("upper limit of 999999999999 failed");
		if (UNITPRICEOFSELECTION_LOWER_LIMIT.doubleValue() > unitPriceOfSelection)
			throw new ValidationException("lower limit of 0 failed");
	}

	@PreUpdate
	void validateBeforeUpdate() {
		// Quantity is checked before price; the first failing check throws, and the update does
		// not go ahead.
		validateQuantity();
		validateUnitPriceOfSelection();
	}

	@PrePersist
	void validateBeforePersist() {
		// Same checks before the first insert, so a new row with a negative quantity or price
		// cannot be stored.
		validateQuantity();
		validateUnitPriceOfSelection();
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getQuantity() {
		return this.quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public ProductSelection setQuantity_(Integer quantity_) {
		this.setQuantity(quantity_);
		return this;
	}

	public Double getUnitPriceOfSelection() {
		return this.unitPriceOfSelection;
	}

	public void setUnitPriceOfSelection(Double unitPriceOfSelection) {
		this.unitPriceOfSelection = unitPriceOfSelection;
	}

	public ProductSelection setUnitPriceOfSelection_(Double unitPriceOfSelection_) {
		this.setUnitPriceOfSelection(unitPriceOfSelection_);
		return this;
	}

	public ProductSelection signal(Event<ProductSelection> event) {
		return this;
	}

	public ProductSelection signal(Event<ProductSelection> event, Duration delay) {
		return this;
	}

	// time is an absolute instant in epoch millis, turned into a delay from now
	public ProductSelection signal(Event<ProductSelection> event, long time) {
		// Example: a time of now plus 5000 gives a 5000 ms delay; a time already in the past gives
		// a negative duration, which is passed on unchanged.
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	public ProductSelection cancelSignal(String eventSignatureKey) {
		return this;
	}

	public ProductSelection cancelSignal(Event<ProductSelection> event) {
		return cancelSignal(event.signatureKey());
	}

	public ProductSelection event(Event<ProductSelection> event) {
		return this;
	}

	/**
	 * Returns the managed instance from the EntityManager, which may be a different object from
	 * this, so callers should keep using the returned one.
	 */
	public ProductSelection merge(EntityManager em) {
		return em.merge(this);
	}

	public ProductSelection persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public ProductSelection persist() {
		Context.em().persist(this);
		return this;
	}

	public ProductSelection remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public ProductSelection remove() {
		Context.remove(this);
		return this;
	}

	public ProductSelection delete() {
		return this.remove();
	}

	public ProductSelection refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}

	public ProductSelection load(EntityManager em) {
		// Merges first so that refresh works on a managed instance, then reloads that instance's
		// state from the database, discarding its unsaved changes.
		return merge(em).refresh(em);
	}

	public ProductSelection load() {
		return Context.load(this);
	}

	/**
	 * Reuses the EntityManager from Context when one is present; otherwise it opens a short-lived
	 * one and closes it in finally, which leaves the returned entity detached. An id with no row
	 * gives an absent Optional.
	 */
	public static Optional<ProductSelection> find(Integer id) {
		if (Context.em() != null)
			return Optional.fromNullable(Context.em().find(ProductSelection.class, id));
		else {
			final EntityManager em = Context.createEntityManager();
			try {
				final ProductSelection result = em.find(ProductSelection.class, id);
				return Optional.fromNullable(result);
			} finally {
					em.close();
			}
		}
	}

	/**
	 * Query handles that name the entity's Java properties, not its column names, for use in
	 * select conditions.
	 */
	public static class Attribute{
		public static final NumericExpressionField<ProductSelection> quantity = new NumericExpressionField<ProductSelection>(new Field("quantity"));
		public static final NumericExpressionField<ProductSelection> unitPriceOfSelection = new NumericExpressionField<ProductSelection>(new Field("unitPriceOfSelection"));
		public static final NumericExpressionField<ProductSelection> id = new NumericExpressionField<ProductSelection>(new Field("id"));
	}

	public static SelectBuilder<ProductSelection> select(final BooleanExpression<ProductSelection> where) {
		return new SelectBuilder<ProductSelection>(where).entityClass(ProductSelection.class).info(signaller.getInfo());
	}

	public static SelectBuilder<ProductSelection> select() {
		return select(null);
	}
}
