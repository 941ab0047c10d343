/*
 * A persisted product category with an integer id and a required name, validated by JPA lifecycle
 * callbacks before each insert or update. It links to many products through R15. The link is owned
 * by each Product's category_id column and kept consistent in memory by relateAcrossR15 and
 * unrelateAcrossR15 on either side. A category can also point to another category through the
 * self-referencing R14 one-to-one pair. Finder, query and persistence methods work the same way as
 * Product's: they use a given EntityManager or the Context one, and select needs setSignaller_ to
 * have run first.
 */
package bookstore;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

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
@javax.persistence.Table(name = "product_category", schema = "bookstore")
public class ProductCategory implements xuml.tools.model.compiler.runtime.Entity<ProductCategory> {

    /**
     * One signaller for all categories, read at helper creation and on each select call.
     */
    private static Signaller signaller;

    @javax.persistence.Transient
    private EntityHelper _helper;

    public ProductCategory() {
    }

    public ProductCategory(Integer id) {
        this.id = id;
    }

    public static ProductCategory create(Integer id) {
        return new ProductCategory(id);
    }

    public static ProductCategory create(final CreationEvent<ProductCategory> creationEvent) {
        return Context.create(ProductCategory.class, creationEvent);
    }

    static void setSignaller_(final Signaller sig) {
        signaller = sig;
    }

    /**
     * Lazily builds one helper per instance under the instance lock. The static signaller is
     * captured at that time.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null) {
            _helper = new EntityHelper(signaller, this);
        }
        return _helper;
    }

    /**
     * Unlike Product's string id, this key is an Integer and defaults to 1. Two categories left at
     * the default would clash on the same primary key.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name = "category_id", nullable = false)
    private Integer id = new Integer("1");

    /**
     * Example: id 7 gives "bookstore.ProductCategory:7".
     */
    public String uniqueId() {
        return bookstore.ProductCategory.class.getName() + ":" + getId();
    }

    @javax.persistence.Column(name = "category_name", nullable = false, length = 4096)
    private String categoryName = new String("");
    /**
     * Inverse side of R14. It is filled from another category row whose isPartOfInverse_R14 points
     * at this one, and the setter alone writes nothing to the database.
     */
    @javax.persistence.OneToOne(mappedBy = "isPartOfInverse_R14", targetEntity = ProductCategory.class, fetch = javax.persistence.FetchType.LAZY)
    private ProductCategory isPartOf_R14;
    /**
     * Owning side of R14. It is stored in category_id_r14, which is nullable, so a category may
     * have no R14 link.
     */
    @javax.persistence.OneToOne(targetEntity = ProductCategory.class, fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns(
            @javax.persistence.JoinColumn(name = "category_id_r14", referencedColumnName = "category_id", nullable = true, insertable = true, updatable = true)
    )
    private ProductCategory isPartOfInverse_R14;

    /**
     * Only the first check can reject a non-null name: length 0 or null fails. The empty prefix,
     * empty suffix and ".*" pattern accept any non-null string.
     */
    private void validateCategoryName() {
        if (categoryName == null || categoryName.length() < 1) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("min length constraint not met");
        }
        if (categoryName == null || !categoryName.startsWith("")) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("prefix constraint not met");
        }
        if (categoryName == null || !categoryName.endsWith("")) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("suffix constraint not met");
        }
        if (categoryName == null || !java.util.regex.Pattern.matches(".*", categoryName)) {
            throw new xuml.tools.model.compiler.runtime.ValidationException("validation pattern constraint not met");
        }
    }

    public ProductCategory getIsPartOf_R14() {
        return isPartOf_R14;
    }

    /**
     * Sets only this end. The other category's isPartOfInverse_R14 must be set separately for the
     * link to reach the database.
     */
    public void setIsPartOf_R14(final ProductCategory isPartOf_R14) {
        this.isPartOf_R14 = isPartOf_R14;
    }

    public ProductCategory getIsPartOfInverse_R14() {
        return isPartOfInverse_R14;
    }

    public void setIsPartOfInverse_R14(final ProductCategory isPartOfInverse_R14) {
        this.isPartOfInverse_R14 = isPartOfInverse_R14;
    }
    /**
     * Inverse side of R15, mapped by Product.productCategory_R15. MERGE, REFRESH and REMOVE
     * cascade, so removing a category also removes its products, and refreshing reloads them.
     * Starts as an empty set, not null, so add and remove are always possible before loading.
     */
    @javax.persistence.OneToMany(mappedBy = "productCategory_R15", cascade = {
                                        javax.persistence.CascadeType.MERGE,
                                        javax.persistence.CascadeType.REFRESH,
                                        javax.persistence.CascadeType.REMOVE
                                    }, fetch = javax.persistence.FetchType.LAZY, targetEntity = Product.class)
    private java.util.Set<Product> product_R15 = Sets.newHashSet();

    public java.util.Set<Product> getProduct_R15() {
        return product_R15;
    }

    /**
     * Replaces the whole collection reference. The products' own category fields are not touched,
     * so the database keeps their old links.
     */
    public void setProduct_R15(final java.util.Set<Product> product_R15) {
        this.product_R15 = product_R15;
    }

    /**
     * Adds to the set and then points the product back here. Calling Product.relateAcrossR15 as
     * well does no harm because the set ignores a duplicate add.
     */
    public ProductCategory relateAcrossR15(final Product product_R15) {
        getProduct_R15().add(product_R15);
        product_R15.setProductCategory_R15(this);
        return this;
    }

    /**
     * Removing the product and nulling its category leaves it without a category. Its non-null
     * category_id column will then reject a flush until it is related again.
     */
    public ProductCategory unrelateAcrossR15(final Product product_R15) {
        getProduct_R15().remove(product_R15);
        product_R15.setProductCategory_R15(null);
        return this;
    }

    /**
     * Runs before an update flush. A blank or null name aborts it with a ValidationException.
     */
    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        validateCategoryName();
    }

    @javax.persistence.PrePersist
    void validateBeforePersist() {
        validateCategoryName();
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public bookstore.ProductCategory setCategoryName_(final String categoryName) {
        setCategoryName(categoryName);
        return this;
    }

    @Override
    public ProductCategory signal(final Event<ProductCategory> event) {
        return this;
    }

    @Override
    public ProductCategory signal(final Event<ProductCategory> event, final scala.concurrent.duration.Duration delay) {
        return this;
    }

    // time is an absolute epoch time in millis, turned into a delay from now
    @Override
    public ProductCategory signal(final Event<ProductCategory> event, final long time) {
        return signal(event, scala.concurrent.duration.Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    public ProductCategory cancelSignal(final String eventSignatureKey) {
        return this;
    }

    public ProductCategory cancelSignal(final Event<ProductCategory> event) {
        return cancelSignal(event.signatureKey());
    }

    @Override
    public ProductCategory event(final Event<ProductCategory> event) {
        return this;
    }

    /**
     * Returns the managed copy from em.merge, which may be a different object from this.
     */
    public ProductCategory merge(final javax.persistence.EntityManager em) {
        return em.merge(this);
    }

    public ProductCategory persist(final javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }

    public ProductCategory persist() {
        Context.em().persist(this);
        return this;
    }

    public ProductCategory remove(final javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }

    public ProductCategory remove() {
        Context.remove(this);
        return this;
    }

    public ProductCategory delete() {
        return remove();
    }

    public ProductCategory refresh(final javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    /**
     * Merge then refresh, so the returned managed instance carries the current database state.
     */
    public ProductCategory load(final javax.persistence.EntityManager em) {
        return merge(em).refresh(em);
    }

    public ProductCategory load() {
        return Context.load(this);
    }

    /**
     * Same lookup as Product.find, but keyed by Integer. With no Context manager open, the result
     * comes back detached because the temporary manager is closed before returning.
     */
    public static Optional<ProductCategory> find(final Integer id) {
        if (Context.em() != null) {
            return Optional.fromNullable(Context.em().find(ProductCategory.class, id));
        }
        javax.persistence.EntityManager em = Context.createEntityManager();
        try {
            final ProductCategory result = em.find(ProductCategory.class, id);
            return Optional.fromNullable(result);
        } finally {
            em.close();
        }
    }

    /**
     * Query field paths. product_R15_id is a string field because Product's id is a String.
     */
    public static class Attribute {

        public final static StringExpressionField<ProductCategory> categoryName = new StringExpressionField(new Field("categoryName"));
        public final static NumericExpressionField<ProductCategory> id = new NumericExpressionField(new Field("id"));
        public final static StringExpressionField<ProductCategory> product_R15_id = new StringExpressionField(new Field("product_R15.id"));
    }

    /**
     * Needs the static signaller set, since it reads its info for the builder.
     */
    public static SelectBuilder<ProductCategory> select(final BooleanExpression<ProductCategory> where) {
        return new SelectBuilder<ProductCategory>(where).entityClass(ProductCategory.class).info(signaller.getInfo());
    }

    public static SelectBuilder<ProductCategory> select() {
        return select(null);
    }
}
