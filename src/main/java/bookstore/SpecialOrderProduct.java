package bookstore;

import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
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
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

/**
 * Special Order Product:Product-A product that requires a special order supplier (i.e., its fulfillment requires special
 * instructions, staff decisions, etc.)
 */

@Entity()
@Table(name = "special_order_product", schema = "bookstore")
public class SpecialOrderProduct implements xuml.tools.model.compiler.runtime.Entity<SpecialOrderProduct> {

  /**
   * No-arg constructor for JPA. The id keeps its field default of 1 until it is set.
   */
  public SpecialOrderProduct() {}

  public SpecialOrderProduct(Integer id) {
    this.id = id;
  }

  /**
   * Builds an unmanaged instance. Nothing is persisted or validated until persist is called.
   */
  public static SpecialOrderProduct create(Integer id) {
    return new SpecialOrderProduct(id);
  }

  public static SpecialOrderProduct create(CreationEvent<SpecialOrderProduct> creationEvent) {
    return Context.create(SpecialOrderProduct.class, creationEvent);
  }

  /**
   * Signaller instance.
   */
  private static Signaller signaller;

  /**
   * EntityHelper instance (helper methods).
   */
  @Transient
  private EntityHelper _helper;

  /**
   * Set Signaller instance.
   *
   * @param sig the signaller instance
   */
  static void setSignaller_(Signaller sig) {
    // One signaller is shared by every SpecialOrderProduct. Helpers already created keep the
    // signaller they were built with.
    signaller = sig;
  }

  /**
   * Obtain EntityHelper instance (helper methods)
   *
   * @return the EntityHelper instance
   */
  public synchronized EntityHelper helper() {
    // Creation is lazy and synchronized, so concurrent callers on one instance get the same
    // helper. The field is transient, so an instance loaded by JPA starts without a helper and
    // gets one here.
    if (_helper == null) {
      _helper = new EntityHelper(signaller, this);
    }
    return _helper;
  }

  @Id()
  @Column(name = "special_order_product_id", nullable = false)
  private Integer id = new Integer("1");

  /**
   * Obtain the unique id of the particular entity row
   *
   * @return the unique Id of this instance
   */
  public String uniqueId() {

    // For id 7 this gives "bookstore.SpecialOrderProduct:7". A null id gives the suffix "null".
    return SpecialOrderProduct.class.getName() + ":"
        + (getId());
  }

  /**
   * Instructions for Special Order:Text describing the unique requirements for ordering the Special Order Product from the
   * Special Order Supplier (procurement methods, contacts, special requirements).
   */
  @Column(name = "special_order_instructions", nullable = false, length = 4096)
  private String specialOrderInstructions = new String("");

  /**
   * Validation method for specialOrderInstructions (length, prefix, suffix and pattern constraints)
   */
  private void validateSpecialOrderInstructions() {
    // Null and empty text are rejected, and a single character is enough. The field default of an
    // empty string fails here unless instructions are set before persisting.
    if (specialOrderInstructions == null || specialOrderInstructions.length() < 1) {
      throw new ValidationException("min length constraint not met");
    }
    if (specialOrderInstructions != null && (!specialOrderInstructions.startsWith(""))) {
      throw new ValidationException("prefix constraint not met");
    }
    if (specialOrderInstructions != null && (!specialOrderInstructions.endsWith(""))) {
      throw new ValidationException("suffix constraint not met");
    }
    if (specialOrderInstructions != null && (!Pattern.matches(".*", specialOrderInstructions))) {
      throw new ValidationException("validation pattern constraint not met");
    }
  }

  /**
   * Days to Deliver:Number of days that will elapse between the order of a Special Order Product and its delivery.
   */
  @Column(name = "days_to_deliver", nullable = false)
  private Integer daysToDeliver = new Integer("0");


  private static final BigDecimal DAYSTODELIVER_UPPER_LIMIT = new BigDecimal("999999999999");

  private static final BigDecimal DAYSTODELIVER_LOWER_LIMIT = new BigDecimal("0");

  /**
   * Validation method for daysToDeliver (properties with upper limit or lower limit constraints)
   */
  private void validateDaysToDeliver() {
    // The int is widened to double for the comparison, which is exact for every int value.
    if (DAYSTODELIVER_UPPER_LIMIT.doubleValue() < daysToDeliver.intValue()) {
      throw new ValidationException("upper limit of 999999999999 failed");
    }
    // Zero is allowed. A value of -1 throws "lower limit of 0 failed".
    if (DAYSTODELIVER_LOWER_LIMIT.doubleValue() > daysToDeliver.intValue()) {
      throw new ValidationException("lower limit of 0 failed");
    }
  }

  /**
   * Id Of Product:Foreign key attribute related to Product.
   */
  @OneToOne(targetEntity = Product.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  @JoinColumns(value = {
      @JoinColumn(name = "product", referencedColumnName = "product_id", nullable = false, insertable = true, updatable = true)})
  private Product product_R12;


  public Product getProduct_R12() {
    return product_R12;
  }

  public void setProduct_R12(Product product_R12) {
    this.product_R12 = product_R12;
  }

  /**
   * Relate across R12.
   *
   * @param product_R12 specifies the Product instance to relate
   * @return SpecialOrderProduct instance
   */
  public SpecialOrderProduct relateAcrossR12(Product product_R12) {
    // Both sides are set so the in-memory objects agree before flush. The argument must not be
    // null, because this side is already changed when the call on it runs.
    setProduct_R12(product_R12);
    product_R12.setSpecialOrderProduct_R12(this);
    return this;
  }

  /**
   * Unrelate across R12.
   *
   * @param product_R12 specifies the previously related Product instance to unrelate
   * @return SpecialOrderProduct instance
   */
  public SpecialOrderProduct unrelateAcrossR12(Product product_R12) {
    // This side is cleared unconditionally. The argument is not compared with the current product,
    // so the caller must pass the one actually related.
    setProduct_R12(null);
    product_R12.setSpecialOrderProduct_R12(null);
    return this;
  }

  /**
   * The JPA provider calls this before an update is flushed, and a ValidationException here stops
   * the update. Setters do not validate, so invalid values are caught only here or before insert.
   * Days are checked before instructions, so a row failing both reports the days error.
   */
  @PreUpdate()
  void validateBeforeUpdate() {
    validateDaysToDeliver();
    validateSpecialOrderInstructions();
  }

  /**
   * The same checks run before the first insert, so new rows need non-empty instructions and
   * non-negative days.
   */
  @PrePersist()
  void validateBeforePersist() {
    validateDaysToDeliver();
    validateSpecialOrderInstructions();
  }

  @Override
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getSpecialOrderInstructions() {
    return specialOrderInstructions;
  }

  /**
   * No validation here; the value is checked only in the JPA callbacks.
   */
  public void setSpecialOrderInstructions(String specialOrderInstructions) {
    this.specialOrderInstructions = specialOrderInstructions;
  }

  /**
   * Set the Special Order Instructions property.
   *
   * @param specialOrderInstructions the Special Order Instructions property
   */
  public SpecialOrderProduct setSpecialOrderInstructions_(String specialOrderInstructions) {
    setSpecialOrderInstructions(specialOrderInstructions);
    return this;
  }

  public Integer getDaysToDeliver() {
    return daysToDeliver;
  }

  public void setDaysToDeliver(Integer daysToDeliver) {
    this.daysToDeliver = daysToDeliver;
  }

  /**
   * Set the Days To Deliver property.
   *
   * @param daysToDeliver the Days To Deliver property
   */
  public SpecialOrderProduct setDaysToDeliver_(Integer daysToDeliver) {
    setDaysToDeliver(daysToDeliver);
    return this;
  }

  /**
   * Signal an event immediately; this entity ignores events.
   *
   * @param event the event to send
   */
  @Override
  public SpecialOrderProduct signal(Event<SpecialOrderProduct> event) {
    return this;
  }

  /**
   * Signal an event with a specified duration delay; this entity ignores events.
   *
   * @param event the event to send
   * @param delay the delay
   */
  @Override
  public SpecialOrderProduct signal(Event<SpecialOrderProduct> event, Duration delay) {
    return this;
  }

  /**
   * Signal an event at a specified time.
   *
   * @param event the event to send
   * @param time the time at which to send the event
   */
  @Override
  public SpecialOrderProduct signal(Event<SpecialOrderProduct> event, long time) {
    // Turns an absolute time in epoch milliseconds into a delay. A time 5000 ms from now gives a 5
    // second delay, and a past time gives a negative one. The delay overload ignores events, so
    // this has no effect either.
    return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
  }

  /**
   * Cancel a scheduled signal; nothing to cancel for this entity.
   *
   * @param eventSignatureKey the event signature key of the signal that should be cancelled
   */
  public SpecialOrderProduct cancelSignal(String eventSignatureKey) {
    return this;
  }

  /**
   * Cancel a scheduled signal.
   *
   * @param event the event to cancel
   */
  public SpecialOrderProduct cancelSignal(Event<SpecialOrderProduct> event) {
    // The event must not be null, since its signature key is read here.
    return cancelSignal(event.signatureKey());
  }

  /**
   * Send a non-creation event; this entity ignores events.
   */
  @Override
  public SpecialOrderProduct event(Event<SpecialOrderProduct> event) {
    return this;
  }

  /**
   * Instance level merge with an EntityManager.
   *
   * @param em the EntityManager to use for the merge
   * @return the updated SpecialOrderProduct instance
   */
  public SpecialOrderProduct merge(EntityManager em) {
    // JPA merge returns the managed copy, not this object, so further changes must go to the
    // returned instance.
    return em.merge(this);
  }

  /**
   * Persist this instance.
   *
   * @param em the EntityManager to use to persist this instance
   * @return this instance
   */
  public SpecialOrderProduct persist(EntityManager em) {
    // CascadeType.ALL on product_R12 makes persisting this also persist the related Product.
    em.persist(this);
    return this;
  }

  /**
   * Persist this instance using the current EntityManager.
   *
   * @return this instance
   */
  public SpecialOrderProduct persist() {
    Context.em().persist(this);
    return this;
  }

  /**
   * Remove this instance.
   *
   * @param em the EntityManager to use to remove this instance
   * @return this instance
   */
  public SpecialOrderProduct remove(EntityManager em) {
    // CascadeType.ALL on product_R12 makes removing this also remove the related Product.
    em.remove(this);
    return this;
  }

  /**
   * Remove this instance using the Context.
   *
   * @return this instance
   */
  public SpecialOrderProduct remove() {
    Context.remove(this);
    return this;
  }

  /**
   * Delete this instance (same as remove()).
   *
   * @return this instance
   */
  public SpecialOrderProduct delete() {
    return remove();
  }

  /**
   * Refresh (reload state)
   *
   * @param em the entity manager
   * @return the instance
   */
  public SpecialOrderProduct refresh(EntityManager em) {
    em.refresh(this);
    return this;
  }

  /**
   * Merge followed by refresh, returning merged instance.
   *
   * @param em the entity manager
   * @return the merged instance
   */
  public SpecialOrderProduct load(EntityManager em) {
    // Refresh overwrites the merged copy with database state, so changes carried in by merge but
    // not yet flushed are replaced by the stored row.
    return merge(em).refresh(em);
  }

  /**
   * Load the instance using the Context.
   *
   * @return the instance
   */
  public SpecialOrderProduct load() {
    return Context.load(this);
  }

  /**
   * Finds the SpecialOrderProduct instance by its unique Id.
   *
   * @param id the Id attribute
   * @return the found SpecialOrderProduct instance or absent
   */
  public static Optional<SpecialOrderProduct> find(Integer id) {
    // The current EntityManager is reused when one is active, so the result stays managed by it.
    if (Context.em() != null) {
      return Optional.fromNullable(Context.em().find(SpecialOrderProduct.class, id));
    }
    // Otherwise a temporary manager is opened and closed in finally, so the result comes back
    // detached and its lazy product_R12 may not be loadable. A missing row gives absent.
    EntityManager em = Context.createEntityManager();
    try {
      SpecialOrderProduct result = em.find(SpecialOrderProduct.class, id);
      return Optional.fromNullable(result);
    } finally {
      em.close();
    }
  }

  /**
   * Attribute helper class for reflection-free access for attributes.
   */
  public static class Attribute {
    /**
     * These strings are the Java field names used in queries. Renaming a field requires changing
     * them here.
     */
    public static final StringExpressionField<SpecialOrderProduct> specialOrderInstructions
        = new StringExpressionField(new Field("specialOrderInstructions"));

    public static final NumericExpressionField<SpecialOrderProduct> daysToDeliver
        = new NumericExpressionField(new Field("daysToDeliver"));

    public static final NumericExpressionField<SpecialOrderProduct> id
        = new NumericExpressionField(new Field("id"));

  }

  /**
   * Select instances of the SpecialOrderProduct entity.
   *
   * @param where the where expression
   * @return the Select builder instance
   */
  public static SelectBuilder<SpecialOrderProduct> select(BooleanExpression<SpecialOrderProduct> where) {
    // setSignaller_ must have been called first; with no signaller this throws
    // NullPointerException.
    return new SelectBuilder(where).entityClass(SpecialOrderProduct.class).info(signaller.getInfo());
  }

  /**
   * Select all instances of the SpecialOrderProduct entity.
   *
   * @return the Select builder instance
   */
  public static SelectBuilder<SpecialOrderProduct> select() {
    // A null where expression requests every instance.
    return select(null);
  }

}
