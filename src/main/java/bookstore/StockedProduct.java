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
 * Stocked Product:A product that is obtained from a Fulfillment Supplier as needed in order to keep an adequate on Hand
 * quantity.
 */

@Entity()
@Table(name = "stocked_product", schema = "bookstore")
public class StockedProduct implements xuml.tools.model.compiler.runtime.Entity<StockedProduct> {

  /**
   * No-arg constructor for JPA. The id keeps its field default of 1 until it is set.
   */
  public StockedProduct() {}

  public StockedProduct(Integer id) {
    this.id = id;
  }

  /**
   * Builds an unmanaged instance. Nothing is persisted or validated until persist is called.
   */
  public static StockedProduct create(Integer id) {
    return new StockedProduct(id);
  }

  public static StockedProduct create(CreationEvent<StockedProduct> creationEvent) {
    return Context.create(StockedProduct.class, creationEvent);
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
    // One signaller is shared by every StockedProduct. Helpers already created keep the signaller
    // they were built with.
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
  @Column(name = "stocked_product_id", nullable = false)
  private Integer id = new Integer("1");

  /**
   * Obtain the unique id of the particular entity row
   *
   * @return the unique Id of this instance
   */
  public String uniqueId() {

    // For id 7 this gives "bookstore.StockedProduct:7". A null id gives the suffix "null".
    return StockedProduct.class.getName() + ":"
        + (getId());
  }

  /**
   * Quantity on Hand:The quantity of a product in inventory.
   */
  @Column(name = "quantity_on_hand", nullable = false)
  private Integer quantityOnHand = new Integer("0");


  private static final BigDecimal QUANTITYONHAND_UPPER_LIMIT = new BigDecimal("999999999999");

  private static final BigDecimal QUANTITYONHAND_LOWER_LIMIT = new BigDecimal("0");

  /**
   * Validation method for quantityOnHand (properties with upper limit or lower limit constraints)
   */
  private void validateQuantityOnHand() {
    // The int is widened to double for the comparison, which is exact for every int value.
    if (QUANTITYONHAND_UPPER_LIMIT.doubleValue() < quantityOnHand.intValue()) {
      throw new ValidationException("upper limit of 999999999999 failed");
    }
    // Zero is allowed. A quantity of -1 throws "lower limit of 0 failed".
    if (QUANTITYONHAND_LOWER_LIMIT.doubleValue() > quantityOnHand.intValue()) {
      throw new ValidationException("lower limit of 0 failed");
    }
  }

  /**
   * Reorder Threshold:The quantity on hand at which the product should be reordered.
   */
  @Column(name = "reorder_threshold", nullable = false)
  private Integer reorderThreshold = new Integer("0");


  private static final BigDecimal REORDERTHRESHOLD_UPPER_LIMIT = new BigDecimal("999999999999");

  private static final BigDecimal REORDERTHRESHOLD_LOWER_LIMIT = new BigDecimal("0");

  /**
   * Validation method for reorderThreshold (properties with upper limit or lower limit constraints)
   */
  private void validateReorderThreshold() {
    if (REORDERTHRESHOLD_UPPER_LIMIT.doubleValue() < reorderThreshold.intValue()) {
      throw new ValidationException("upper limit of 999999999999 failed");
    }
    // Zero is allowed and negatives are rejected, as for quantityOnHand.
    if (REORDERTHRESHOLD_LOWER_LIMIT.doubleValue() > reorderThreshold.intValue()) {
      throw new ValidationException("lower limit of 0 failed");
    }
  }

  /**
   * Reorder Increment: The amount of product that should be ordered from a Fulfillment Supplier.
   */
  @Column(name = "reorder_increment", nullable = false)
  private Integer reorderIncrement = new Integer("0");


  private static final BigDecimal REORDERINCREMENT_UPPER_LIMIT = new BigDecimal("999999999999");

  private static final BigDecimal REORDERINCREMENT_LOWER_LIMIT = new BigDecimal("0");

  /**
   * Validation method for reorderIncrement (properties with upper limit or lower limit constraints)
   */
  private void validateReorderIncrement() {
    if (REORDERINCREMENT_UPPER_LIMIT.doubleValue() < reorderIncrement.intValue()) {
      throw new ValidationException("upper limit of 999999999999 failed");
    }
    // Zero is allowed and negatives are rejected. An increment of 0 passes validation.
    if (REORDERINCREMENT_LOWER_LIMIT.doubleValue() > reorderIncrement.intValue()) {
      throw new ValidationException("lower limit of 0 failed");
    }
  }

  /**
   * Reorder Instructions:Text describing the unique requirements for ordering the product from a Fulfillment Supplier
   * (procurement methods, contacts, special requirements).
   */
  @Column(name = "reorder_instructions", nullable = false, length = 4096)
  private String reorderInstructions = new String("");

  /**
   * Id Of Product:Foreign key attribute related to Product.
   */
  @OneToOne(targetEntity = Product.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  @JoinColumns(value = {
      @JoinColumn(name = "product", referencedColumnName = "product_id", nullable = false, insertable = true, updatable = true)})
  private Product product_R12;

  /**
   * Validation method for reorderInstructions (length, prefix, suffix and pattern constraints)
   */
  private void validateReorderInstructions() {
    // Null and empty text are rejected, and a single character is enough. The field default of an
    // empty string fails here unless reorder instructions are set before persisting.
    if (reorderInstructions == null || reorderInstructions.length() < 1) {
      throw new ValidationException("min length constraint not met");
    }
    if (reorderInstructions != null && (!reorderInstructions.startsWith(""))) {
      throw new ValidationException("prefix constraint not met");
    }
    if (reorderInstructions != null && (!reorderInstructions.endsWith(""))) {
      throw new ValidationException("suffix constraint not met");
    }
    if (reorderInstructions != null && (!Pattern.matches(".*", reorderInstructions))) {
      throw new ValidationException("validation pattern constraint not met");
    }
  }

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
   * @return StockedProduct instance
   */
  public StockedProduct relateAcrossR12(Product product_R12) {
    setProduct_R12(product_R12);
    // Both sides are set so the in-memory objects agree before flush. The argument must not be
    // null, because this side is already changed when the call on it runs.
    product_R12.setStockedProduct_R12(this);
    return this;
  }

  /**
   * Unrelate across R12.
   *
   * @param product_R12 specifies the previously related Product instance to unrelate
   * @return StockedProduct instance
   */
  public StockedProduct unrelateAcrossR12(Product product_R12) {
    // This side is cleared unconditionally. The argument is not compared with the current product,
    // so the caller must pass the one actually related.
    setProduct_R12(null);
    product_R12.setStockedProduct_R12(null);
    return this;
  }

  /**
   * The JPA provider calls this before an update is flushed, and the first ValidationException
   * stops the update. The order is quantity, increment, instructions, then threshold, so a row
   * with a negative quantity and empty instructions reports only the quantity error. No rule ties
   * threshold, increment and quantity to each other; each is checked only against its own limits.
   */
  @PreUpdate()
  void validateBeforeUpdate() {
    validateQuantityOnHand();
    validateReorderIncrement();
    validateReorderInstructions();
    validateReorderThreshold();
  }

  /**
   * The same checks run before the first insert, so new rows need non-empty reorder instructions
   * and non-negative numbers.
   */
  @PrePersist()
  void validateBeforePersist() {
    validateQuantityOnHand();
    validateReorderIncrement();
    validateReorderInstructions();
    validateReorderThreshold();
  }

  @Override
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getQuantityOnHand() {
    return quantityOnHand;
  }

  /**
   * Setters do not validate; values are checked only in the JPA callbacks.
   */
  public void setQuantityOnHand(Integer quantityOnHand) {
    this.quantityOnHand = quantityOnHand;
  }

  /**
   * Set the Quantity On Hand property.
   *
   * @param quantityOnHand the Quantity On Hand property
   */
  public StockedProduct setQuantityOnHand_(Integer quantityOnHand) {
    setQuantityOnHand(quantityOnHand);
    return this;
  }

  public Integer getReorderThreshold() {
    return reorderThreshold;
  }

  public void setReorderThreshold(Integer reorderThreshold) {
    this.reorderThreshold = reorderThreshold;
  }

  /**
   * Set the Reorder Threshold property.
   *
   * @param reorderThreshold the Reorder Threshold property
   */
  public StockedProduct setReorderThreshold_(Integer reorderThreshold) {
    setReorderThreshold(reorderThreshold);
    return this;
  }

  public Integer getReorderIncrement() {
    return reorderIncrement;
  }

  public void setReorderIncrement(Integer reorderIncrement) {
    this.reorderIncrement = reorderIncrement;
  }

  /**
   * Set the Reorder Increment property.
   *
   * @param reorderIncrement the Reorder Increment property
   */
  public StockedProduct setReorderIncrement_(Integer reorderIncrement) {
    setReorderIncrement(reorderIncrement);
    return this;
  }

  public String getReorderInstructions() {
    return reorderInstructions;
  }

  public void setReorderInstructions(String reorderInstructions) {
    this.reorderInstructions = reorderInstructions;
  }

  /**
   * Set the Reorder Instructions property.
   *
   * @param reorderInstructions the Reorder Instructions property
   */
  public StockedProduct setReorderInstructions_(String reorderInstructions) {
    setReorderInstructions(reorderInstructions);
    return this;
  }

  /**
   * Signal an event immediately; this entity ignores events.
   *
   * @param event the event to send
   */
  @Override
  public StockedProduct signal(Event<StockedProduct> event) {
    return this;
  }

  /**
   * Signal an event with a specified duration delay; this entity ignores events.
   *
   * @param event the event to send
   * @param delay the delay
   */
  @Override
  public StockedProduct signal(Event<StockedProduct> event, Duration delay) {
    return this;
  }

  /**
   * Signal an event at a specified time.
   *
   * @param event the event to send
   * @param time the time at which to send the event
   */
  @Override
  public StockedProduct signal(Event<StockedProduct> event, long time) {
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
  public StockedProduct cancelSignal(String eventSignatureKey) {
    return this;
  }

  /**
   * Cancel a scheduled signal.
   *
   * @param event the event to cancel
   */
  public StockedProduct cancelSignal(Event<StockedProduct> event) {
    // The event must not be null, since its signature key is read here.
    return cancelSignal(event.signatureKey());
  }

  /**
   * Send a non-creation event; this entity ignores events.
   */
  @Override
  public StockedProduct event(Event<StockedProduct> event) {
    return this;
  }

  /**
   * Instance level merge with an EntityManager.
   *
   * @param em the EntityManager to use for the merge
   * @return the updated StockedProduct instance
   */
  public StockedProduct merge(EntityManager em) {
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
  public StockedProduct persist(EntityManager em) {
    // CascadeType.ALL on product_R12 makes persisting this also persist the related Product.
    em.persist(this);
    return this;
  }

  /**
   * Persist this instance using the current EntityManager.
   *
   * @return this instance
   */
  public StockedProduct persist() {
    Context.em().persist(this);
    return this;
  }

  /**
   * Remove this instance.
   *
   * @param em the EntityManager to use to remove this instance
   * @return this instance
   */
  public StockedProduct remove(EntityManager em) {
    // CascadeType.ALL on product_R12 makes removing this also remove the related Product.
    em.remove(this);
    return this;
  }

  /**
   * Remove this instance using the Context.
   *
   * @return this instance
   */
  public StockedProduct remove() {
    Context.remove(this);
    return this;
  }

  /**
   * Delete this instance (same as remove()).
   *
   * @return this instance
   */
  public StockedProduct delete() {
    return remove();
  }

  /**
   * Refresh (reload state)
   *
   * @param em the entity manager
   * @return the instance
   */
  public StockedProduct refresh(EntityManager em) {
    em.refresh(this);
    return this;
  }

  /**
   * Merge followed by refresh, returning merged instance.
   *
   * @param em the entity manager
   * @return the merged instance
   */
  public StockedProduct load(EntityManager em) {
    // Refresh overwrites the merged copy with database state, so changes carried in by merge but
    // not yet flushed are replaced by the stored row.
    return merge(em).refresh(em);
  }

  /**
   * Load the instance using the Context.
   *
   * @return the instance
   */
  public StockedProduct load() {
    return Context.load(this);
  }

  /**
   * Finds the StockedProduct instance by its unique Id.
   *
   * @param id the Id attribute
   * @return the found StockedProduct instance or absent
   */
  public static Optional<StockedProduct> find(Integer id) {
    // The current EntityManager is reused when one is active, so the result stays managed by it.
    if (Context.em() != null) {
      return Optional.fromNullable(Context.em().find(StockedProduct.class, id));
    }
    // Otherwise a temporary manager is opened and closed in finally, so the result comes back
    // detached and its lazy product_R12 may not be loadable. A missing row gives absent.
    EntityManager em = Context.createEntityManager();
    try {
      StockedProduct result = em.find(StockedProduct.class, id);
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
    public static final NumericExpressionField<StockedProduct> quantityOnHand
        = new NumericExpressionField(new Field("quantityOnHand"));

    public static final NumericExpressionField<StockedProduct> reorderThreshold
        = new NumericExpressionField(new Field("reorderThreshold"));

    public static final NumericExpressionField<StockedProduct> reorderIncrement
        = new NumericExpressionField(new Field("reorderIncrement"));

    public static final StringExpressionField<StockedProduct> reorderInstructions
        = new StringExpressionField(new Field("reorderInstructions"));

    public static final NumericExpressionField<StockedProduct> id
        = new NumericExpressionField(new Field("id"));

  }

  /**
   * Select instances of the StockedProduct entity.
   *
   * @param where the where expression
   * @return the Select builder instance
   */
  public static SelectBuilder<StockedProduct> select(BooleanExpression<StockedProduct> where) {
    // setSignaller_ must have been called first; with no signaller this throws
    // NullPointerException.
    return new SelectBuilder(where).entityClass(StockedProduct.class).info(signaller.getInfo());
  }

  /**
   * Select all instances of the StockedProduct entity.
   *
   * @return the Select builder instance
   */
  public static SelectBuilder<StockedProduct> select() {
    // A null where expression requests every instance.
    return select(null);
  }

}
