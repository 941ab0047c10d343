package bookstore;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;

import javax.persistence.Entity;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.NumericExpressionField;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@javax.persistence.Table(name = "product", schema = "bookstore")
public class Product implements xuml.tools.model.compiler.runtime.Entity<Product> {

    /**
     * Shared by every Product instance and set once through setSignaller_. Each helper() and
     * select() reads whatever value is present at call time.
     */
    private static Signaller signaller;

    /**
     * Transient, so it is never stored and a freshly loaded instance starts with null and builds
     * its own helper on first use.
     */
    @javax.persistence.Transient
    private EntityHelper _helper;

    public Product() {
    }

    public Product(String id) {
        this.id = id;
    }

    public static Product create(String id) {
        return new Product(id);
    }

    public static Product create(final CreationEvent<Product> creationEvent) {
        return Context.create(Product.class, creationEvent);
    }

    static void setSignaller_(final Signaller sig) {
        signaller = sig;
    }

    /**
     * Lazily builds one helper per instance. The synchronized block stops two threads on a first
     * call from each creating a helper. The helper takes the static signaller as it is at that
     * moment, so a helper made before setSignaller_ keeps a null signaller.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller, this);
        }
        return _helper;
    }

    /**
     * Primary key of at most 64 characters. It defaults to an empty string rather than null until
     * the constructor or setId sets it.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name = "product_id", nullable = false, length = 64)
    private String id = new String("");

    /**
     * Builds a key that is unique across entity types, e.g. id "abc" gives
     * "bookstore.Product:abc".
     */
    public String uniqueId() {
        return bookstore.Product.class.getName() + ":" + getId();
    }

    @javax.persistence.Column(name = "copyright", nullable = false)
    private Integer copyright = new Integer("0");
    private final static java.math.BigDecimal COPYRIGHT_UPPER_LIMIT = new java.math.BigDecimal("2100");
    private final static java.math.BigDecimal COPYRIGHT_LOWER_LIMIT = new java.math.BigDecimal("-5000");

    private void validateCopyright() {
        if (COPYRIGHT_UPPER_LIMIT.doubleValue() < copyright) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("upper limit of 2100 failed");
        }
        if (COPYRIGHT_LOWER_LIMIT.doubleValue() > copyright) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("lower limit of -5000 failed");
        }
    }

    @javax.persistence.Column(name = "unit_price", nullable = false, precision = 2)
    private Double unitPrice = new Double("0");
    private final static java.math.BigDecimal UNITPRICE_UPPER_LIMIT = new java.math.BigDecimal("999999999999");
    private final static java.math.BigDecimal UNITPRICE_LOWER_LIMIT = new java.math.BigDecimal("0");

    /**
     * Both limits are converted to double before comparing, so the range is 0 to 999999999999
     * inclusive. Example: 0.0 passes and -0.01 fails the lower check. A null unitPrice ends in a
     * NullPointerException on unboxing.
     */
    private void validateUnitPrice() {
        if (UNITPRICE_UPPER_LIMIT.doubleValue() < unitPrice) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("upper limit of 999999999999 failed");
        }
        if (UNITPRICE_LOWER_LIMIT.doubleValue() > unitPrice) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("lower limit of 0 failed");
        }
    }

    @javax.persistence.Column(name = "description", nullable = false, length = 4096)
    private String description = new String("");

    /**
     * The first check rejects null and "". The empty prefix, empty suffix and ".*" pattern then
     * accept any non-null value, so a one-character description such as "x" passes all four
     * checks.
     */
    private void validateDescription() {
        if (description == null || description.length() < 1) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("min length constraint not met");
        }
        if (description == null || !description.startsWith("")) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("prefix constraint not met");
        }
        if (description == null || !description.endsWith("")) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("suffix constraint not met");
        }
        if (description == null || !java.util.regex.Pattern.matches(".*", description)) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("validation pattern constraint not met");
        }
    }

    @javax.persistence.Column(name = "website", nullable = false, length = 2000)
    private String website = new String("");
    /**
     * Owning side of R1. The publisher is joined through two columns, publisher_code and
     * publisher_group_code, which together match the publisher's composite key. Neither column may
     * be null, so the link must be set before a flush.
     */
    @javax.persistence.ManyToOne(targetEntity = Publisher.class, fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns({
                                       @javax.persistence.JoinColumn(name = "publisher_code", referencedColumnName = "publisher_code", nullable = false, insertable = true, updatable = true),
                                       @javax.persistence.JoinColumn(name = "publisher_group_code", referencedColumnName = "group_code", nullable = false, insertable = true, updatable = true)
                                   })
    private Publisher publisher_R1;
    /**
     * Owning side of R15 through the non-null category_id column, so every saved product needs a
     * category.
     */
    @javax.persistence.ManyToOne(targetEntity = ProductCategory.class, fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns(
            @javax.persistence.JoinColumn(name = "category_id", referencedColumnName = "category_id", nullable = false, insertable = true, updatable = true)
    )
    private ProductCategory productCategory_R15;
    /**
     * Both R12 fields are inverse sides: the foreign key lives in the specialization rows, whose
     * product_R12 fields own it. Setting these fields alone changes nothing in the database.
     */
    @javax.persistence.OneToOne(mappedBy = "product_R12", fetch = javax.persistence.FetchType.LAZY, targetEntity = StockedProduct.class)
    private StockedProduct stockedProduct_R12;
    @javax.persistence.OneToOne(mappedBy = "product_R12", fetch = javax.persistence.FetchType.LAZY, targetEntity = SpecialOrderProduct.class)
    private SpecialOrderProduct specialOrderProduct_R12;

    private void validateWebsite() {
        if (website == null || website.length() < 1) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("min length constraint not met");
        }
        if (website == null || !website.startsWith("")) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("prefix constraint not met");
        }
        if (website == null || !website.endsWith("")) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("suffix constraint not met");
        }
        if (website == null || !java.util.regex.Pattern.matches(".*", website)) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("validation pattern constraint not met");
        }
    }

    public Publisher getPublisher_R1() {
        return publisher_R1;
    }

    public void setPublisher_R1(final Publisher publisher_R1) {
        this.publisher_R1 = publisher_R1;
    }

    /**
     * Sets this side and then adds this product to the publisher's collection, keeping both ends
     * consistent in memory. A null argument throws a NullPointerException after the field has
     * already been set.
     */
    public Product relateAcrossR1(final Publisher publisher_R1) {
        setPublisher_R1(publisher_R1);
        publisher_R1.getProduct_R1().add(this);
        return this;
    }

    /**
     * The argument is needed because the field is cleared first: it names the publisher whose
     * collection this product is removed from.
     */
    public Product unrelateAcrossR1(final Publisher publisher_R1) {
        setPublisher_R1(null);
        publisher_R1.getProduct_R1().remove(this);
        return this;
    }

    public ProductCategory getProductCategory_R15() {
        return productCategory_R15;
    }

    public void setProductCategory_R15(final ProductCategory productCategory_R15) {
        this.productCategory_R15 = productCategory_R15;
    }

    /**
     * Same two-sided update as R1. ProductCategory.relateAcrossR15 does the same from the other
     * end, so either one alone is enough.
     */
    public Product relateAcrossR15(final ProductCategory productCategory_R15) {
        setProductCategory_R15(productCategory_R15);
        productCategory_R15.getProduct_R15().add(this);
        return this;
    }

    public Product unrelateAcrossR15(final ProductCategory productCategory_R15) {
        setProductCategory_R15(null);
        productCategory_R15.getProduct_R15().remove(this);
        return this;
    }

    public StockedProduct getStockedProduct_R12() {
        return stockedProduct_R12;
    }

    public void setStockedProduct_R12(final StockedProduct stockedProduct_R12) {
        this.stockedProduct_R12 = stockedProduct_R12;
    }

    /**
     * Links this product and the stocked specialization to each other. This does not clear a
     * special-order link already set, which would make validateSpecializationR12 reject the next
     * persist or update.
     */
    public Product relateAcrossR12(final StockedProduct stockedProduct_R12) {
        setStockedProduct_R12(stockedProduct_R12);
        stockedProduct_R12.setProduct_R12(this);
        return this;
    }

    /**
     * Clears both ends. The argument must be the currently linked instance, because its product
     * reference is what gets nulled.
     */
    public Product unrelateAcrossR12(final StockedProduct stockedProduct_R12) {
        setStockedProduct_R12(null);
        stockedProduct_R12.setProduct_R12(null);
        return this;
    }

    public SpecialOrderProduct getSpecialOrderProduct_R12() {
        return specialOrderProduct_R12;
    }

    public void setSpecialOrderProduct_R12(final SpecialOrderProduct specialOrderProduct_R12) {
        this.specialOrderProduct_R12 = specialOrderProduct_R12;
    }

    /**
     * Overload chosen by argument type. It mirrors the stocked variant for the special-order
     * specialization.
     */
    public Product relateAcrossR12(final SpecialOrderProduct specialOrderProduct_R12) {
        setSpecialOrderProduct_R12(specialOrderProduct_R12);
        specialOrderProduct_R12.setProduct_R12(this);
        return this;
    }

    public Product unrelateAcrossR12(final SpecialOrderProduct specialOrderProduct_R12) {
        setSpecialOrderProduct_R12(null);
        specialOrderProduct_R12.setProduct_R12(null);
        return this;
    }

    /**
     * Enforces that exactly one R12 specialization is linked. With none set, count 0 raises
     * RelationshipNotEstablishedException. With both set, count 2 raises
     * TooManySpecializationsException.
     */
    private void validateSpecializationR12() {
        int count = 0;
        if (stockedProduct_R12 != null) {
            count++;
        }
        if (specialOrderProduct_R12 != null) {
            count++;
        }
        if (count == 0) {
            throw new xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException("wrong number of specializations = " + count);
        }
        if (count != 1) {
            throw new xuml.tools.model.compiler.runtime.TooManySpecializationsException("wrong number of specializations = " + count);
        }
    }

    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        validateCopyright();
        validateDescription();
        validateSpecializationR12();
        validateUnitPrice();
        validateWebsite();
    }

    /**
     * Runs the same checks as the update path, before the first insert.
     */
    @javax.persistence.PrePersist
    void validateBeforePersist() {
        validateCopyright();
        validateDescription();
        validateSpecializationR12();
        validateUnitPrice();
        validateWebsite();
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public Integer getCopyright() {
        return this.copyright;
    }

    public void setCopyright(final Integer copyright) {
        this.copyright = copyright;
    }

    /**
     * Fluent form of setCopyright that returns this for chaining, e.g.
     * create("p1").setCopyright_(1999).setUnitPrice_(9.5).
     */
    public bookstore.Product setCopyright_(final Integer copyright) {
        setCopyright(copyright);
        return this;
    }

    public Double getUnitPrice() {
        return this.unitPrice;
    }

    public void setUnitPrice(final Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public bookstore.Product setUnitPrice_(final Double unitPrice) {
        setUnitPrice(unitPrice);
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public bookstore.Product setDescription_(final String description) {
        setDescription(description);
        return this;
    }

    public String getWebsite() {
        return this.website;
    }

    public void setWebsite(final String website) {
        this.website = website;
    }

    public bookstore.Product setWebsite_(final String website) {
        setWebsite(website);
        return this;
    }

    @Override
    public Product signal(final Event<Product> event) {
        return this;
    }

    @Override
    public Product signal(final Event<Product> event, final scala.concurrent.duration.Duration delay) {
        return this;
    }

    // time is an absolute epoch time in millis, turned into a delay from now
    @Override
    public Product signal(final Event<Product> event, final long time) {
        // Example: with time equal to now plus 5000, the delay is 5000 ms. A time already past
        // gives a negative duration.
        return signal(event, scala.concurrent.duration.Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    public Product cancelSignal(final String eventSignatureKey) {
        return this;
    }

    public Product cancelSignal(final Event<Product> event) {
        // Cancels by the event's signature key, so any pending event with the same key is matched.
        return cancelSignal(event.signatureKey());
    }

    @Override
    public Product event(final Event<Product> event) {
        return this;
    }

    /**
     * Returns the managed copy that em.merge gives back, not this. Callers should keep using the
     * returned object.
     */
    public Product merge(final javax.persistence.EntityManager em) {
        return em.merge(this);
    }

    public Product persist(final javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }

    /**
     * Uses the shared Context manager, which must be open. If Context.em() returns null, this
     * throws a NullPointerException.
     */
    public Product persist() {
        Context.em().persist(this);
        return this;
    }

    public Product remove(final javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }

    public Product remove() {
        Context.remove(this);
        return this;
    }

    public Product delete() {
        return remove();
    }

    public Product refresh(final javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    /**
     * Merges first so that refresh gets a managed instance, then reloads its state from the
     * database. The result is the managed copy.
     */
    public Product load(final javax.persistence.EntityManager em) {
        return merge(em).refresh(em);
    }

    public Product load() {
        return Context.load(this);
    }

    /**
     * Reuses the current Context EntityManager when there is one. Otherwise it opens a temporary
     * one and closes it in finally, so the returned product is detached. An absent row gives
     * Optional.absent().
     */
    public static Optional<Product> find(final String id) {
        if (Context.em() != null) {
            return Optional.fromNullable(Context.em().find(Product.class, id));
        }
        javax.persistence.EntityManager em = Context.createEntityManager();
        try {
            final Product result = em.find(Product.class, id);
            return Optional.fromNullable(result);
        } finally {
            em.close();
        }
    }

    /**
     * Typed field paths for query expressions. Dotted names such as publisher_R1.groupCode reach
     * through an association to the related entity's attribute.
     */
    public static class Attribute {

        public final static NumericExpressionField<Product> copyright = new NumericExpressionField(new Field("copyright"));
        public final static NumericExpressionField<Product> unitPrice = new NumericExpressionField(new Field("unitPrice"));
        public final static StringExpressionField<Product> description = new StringExpressionField(new Field("description"));
        public final static StringExpressionField<Product> website = new StringExpressionField(new Field("website"));
        public final static StringExpressionField<Product> id = new StringExpressionField(new Field("id"));
        public final static StringExpressionField<Product> publisher_R1_publisherCode = new StringExpressionField(new Field("publisher_R1.publisherCode"));
        public final static StringExpressionField<Product> publisher_R1_groupCode = new StringExpressionField(new Field("publisher_R1.groupCode"));
        public final static NumericExpressionField<Product> productCategory_R15_id = new NumericExpressionField(new Field("productCategory_R15.id"));
    }

    /**
     * Reads query info from the static signaller, so this throws if setSignaller_ has not been
     * called.
     */
    public static SelectBuilder<Product> select(final BooleanExpression<Product> where) {
        return new SelectBuilder<Product>(where).entityClass(Product.class).info(signaller.getInfo());
    }

    /**
     * Passes a null where expression to the builder.
     */
    public static SelectBuilder<Product> select() {
        return select(null);
    }
}
