/*
 * Maps a bookstore.publisher row to a JPA entity keyed by the embedded two-part PublisherId, with
 * name, address and website as required strings. The nested PublisherId holds the two key codes,
 * their format checks, value equality and a builder. The entity runs those key checks from its own
 * PrePersist and PreUpdate hooks, next to its field checks. Products link to a publisher through
 * the R1 association, which relateAcrossR1 and unrelateAcrossR1 keep in step on both sides.
 * Persistence and lookup go through an EntityManager passed in or Context, and select needs the
 * static signaller to be set first.
 */
package bookstore;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.io.Serializable;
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

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.ValidationException;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema = "bookstore", name = "publisher")
public class Publisher implements xuml.tools.model.compiler.runtime.Entity<Publisher> {

	public Publisher() {
	}

	public Publisher(PublisherId id) {
		this.id = id;
	}

	public static Publisher create(PublisherId id) {
		return new Publisher(id);
	}

	public static Publisher create(CreationEvent<Publisher> creationEvent) {
		return Context.create(Publisher.class, creationEvent);
	}

	/**
	 * Shared by all instances and by select, which dereferences it, so setSignaller_ must run
	 * before any select call.
	 */
	private static Signaller signaller;
	static void setSignaller_(Signaller sig) {
		signaller = sig;
	}

	@Transient
	private EntityHelper _helper;

	/**
	 * Synchronized lazy creation; the helper keeps the signaller in place at its first call.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}
	@EmbeddedId
	private PublisherId id;

	/**
	 * Value type for the key: two instances with the same codes are equal and hash alike, which
	 * JPA identity matching and hash-based sets depend on.
	 */
	@Embeddable
	public static class PublisherId implements Serializable {
		/**
		 * No-argument constructor, which JPA needs in order to instantiate the embeddable.
		 */
		public PublisherId() {}

		public PublisherId(java.lang.String publisherCode, java.lang.String groupCode) {
			this.publisherCode = publisherCode;
			this.groupCode = groupCode;
		}

		@Column(name = "publisher_code", nullable = false, length = 2)
		private java.lang.String publisherCode = new java.lang.String("");

		/**
		 * Requires exactly two non-whitespace characters: the length check rejects null and
		 * one-character codes, and the pattern rejects longer codes and spaces, so "A1" passes
		 * while "A " and "ABC" fail.
		 */
		private void validatePublisherCode() {
			if (publisherCode == null || publisherCode.length() < 2)
				throw new ValidationException("min length constraint not met");
			if (!publisherCode.startsWith(""))
				throw new ValidationException("prefix constraint not met");
			if (!publisherCode.endsWith(""))
				throw new ValidationException("suffix constraint not met");
			if (!Pattern.matches("[^\\s]{2}", publisherCode))
				throw new ValidationException("validation pattern constraint not met");
		}

		@Column(name = "group_code", nullable = false, length = 5)
		private java.lang.String groupCode = new java.lang.String("");

		/**
		 * Requires exactly five digits: "12345" passes, "1234" fails the length check, and "12a45"
		 * fails the pattern.
		 */
		private void validateGroupCode() {
			if (groupCode == null || groupCode.length() < 5)
				throw new ValidationException("min length constraint not met");
			if (!groupCode.startsWith(""))
				throw new ValidationException("prefix constraint not met");
			if (!groupCode.endsWith(""))
				throw new ValidationException("suffix constraint not met");
			if (!Pattern.matches("\\d{5}", groupCode))
				throw new ValidationException("validation pattern constraint not met");
		}

		public java.lang.String getPublisherCode() {
			return this.publisherCode;
		}

		public void setPublisherCode(java.lang.String publisherCode) {
			this.publisherCode = publisherCode;
		}

		public java.lang.String getGroupCode() {
			return this.groupCode;
		}

		public void setGroupCode(java.lang.String groupCode) {
			this.groupCode = groupCode;
		}

		/**
		 * Calls toString on each code, so a null code, such as one a builder left unset, throws
		 * NullPointerException.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("PublisherId [");
			sb.append("publisherCode=");
			sb.append(this.publisherCode.toString());
			sb.append(",");
			sb.append("groupCode=");
			sb.append(this.groupCode.toString());
			sb.append("]");
			return sb.toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final PublisherId other = (PublisherId)obj;
			return Objects.equal(this.publisherCode, other.publisherCode) && Objects.equal(this.groupCode, other.groupCode);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(publisherCode,groupCode);
		}

		public static Builder builder() {
			return new Builder();
		}

		/**
		 * Copies the builder's fields as they are; a field never set on the builder ends up null,
		 * overriding the field initializer's default.
		 */
		public PublisherId(Builder builder) {
			this.publisherCode = builder.publisherCode;
			this.groupCode = builder.groupCode;
		}

		/**
		 * Fluent way to assemble a key, for example
		 * builder().publisherCode("AB").groupCode("12345").build(); no format check runs until the
		 * owning Publisher is persisted or updated.
		 */
		public static class Builder {
			private java.lang.String publisherCode;
			private java.lang.String groupCode;

			public Builder() {}

			public Builder publisherCode(java.lang.String publisherCode) {
				this.publisherCode = publisherCode;
				return this;
			}

			public Builder groupCode(java.lang.String groupCode) {
				this.groupCode = groupCode;
				return this;
			}

			public PublisherId build() {
				return new PublisherId(this);
			}
		}
	}

	public String uniqueId() {
		// Appends the key's toString, for example bookstore.Publisher:PublisherId
		// [publisherCode=AB,groupCode=12345].
		return Publisher.class.getName() + ":" + getId();
	}

	@Column(name = "name_1", nullable = false, length = 4096)
	private java.lang.String name = new java.lang.String("");

	/**
	 * Needs at least one character; the .* pattern uses the default flags, so a name that contains
	 * a line break fails it.
	 */
	private void validateName() {
		if (name == null || name.length() < 1)
			throw new ValidationException("min length constraint not met");
		if (!name.startsWith(""))
			throw new ValidationException("prefix constraint not met");
		if (!name.endsWith(""))
			throw new ValidationException("suffix constraint not met");
		if (!Pattern.matches(".*", name))
			throw new ValidationException("validation pattern constraint not met");
	}

	@Column(name = "address", nullable = false, length = 512)
	private java.lang.String address = new java.lang.String("");

	/**
	 * Same rules as for the name: non-null, at least one character, and no line terminators under
	 * the default .* match.
	 */
	private void validateAddress() {
		if (address == null || address.length() < 1)
			throw new ValidationException("min length constraint not met");
		if (!address.startsWith(""))
			throw new ValidationException("prefix constraint not met");
		if (!address.endsWith(""))
			throw new ValidationException("suffix constraint not met");
		if (!Pattern.matches(".*", address))
			throw new ValidationException("validation pattern constraint not met");
	}

	@Column(name = "website", nullable = false, length = 2000)
	private java.lang.String website = new java.lang.String("");

	/**
	 * Same rules again for the website; the column length of 2000 is not checked here.
	 */
	private void validateWebsite() {
		if (website == null || website.length() < 1)
			throw new ValidationException("min length constraint not met");
		if (!website.startsWith(""))
			throw new ValidationException("prefix constraint not met");
		if (!website.endsWith(""))
			throw new ValidationException("suffix constraint not met");
		if (!Pattern.matches(".*", website))
			throw new ValidationException("validation pattern constraint not met");
	}

	/**
	 * Inverse side of R1: mappedBy means the publisher_R1 field of Product holds the foreign key,
	 * so only changes made on the Product side are written. Merge, refresh and remove cascade, so
	 * removing a publisher removes its products; persist does not cascade, so new products must be
	 * persisted separately.
	 */
	@OneToMany(mappedBy = "publisher_R1", cascade = {CascadeType.MERGE, CascadeType.REFRESH, CascadeType.REMOVE}, fetch = FetchType.LAZY, targetEntity = Product.class)
	private Set<Product> product_R1 = Sets.newHashSet();
	public Set<Product> getProduct_R1() {
		return this.product_R1;
	}

	/**
	 * Replaces the whole set without touching each product's publisher_R1, so this setter alone
	 * does not change the stored links.
	 */
	public void setProduct_R1(Set<Product> product_R1) {
		this.product_R1 = product_R1;
	}

	public Publisher relateAcrossR1(Product product_R1) {
		// Updates both ends, so the in-memory set and the owning field on Product agree before any
		// flush.
		getProduct_R1().add(product_R1);
		product_R1.setPublisher_R1(this);
		return this;
	}

	public Publisher unrelateAcrossR1(Product product_R1) {
		// Clears the product's publisher even when the product was not in this set, which detaches
		// it from whichever publisher it had.
		getProduct_R1().remove(product_R1);
		product_R1.setPublisher_R1(null);
		return this;
	}

	@PreUpdate
	void validateBeforeUpdate() {
		// Checks the key parts first, group code then publisher code, then address, name and
		// website; the first failure throws and stops the update.
		id.validateGroupCode();
		id.validatePublisherCode();
		validateAddress();
		validateName();
		validateWebsite();
	}

	@PrePersist
	void validateBeforePersist() {
		// Same checks in the same order before the first insert.
		id.validateGroupCode();
		id.validatePublisherCode();
		validateAddress();
		validateName();
		validateWebsite();
	}

	public PublisherId getId() {
		return this.id;
	}

	public void setId(PublisherId id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Publisher setName_(String name_) {
		this.setName(name_);
		return this;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Publisher setAddress_(String address_) {
		this.setAddress(address_);
		return this;
	}

	public String getWebsite() {
		return this.website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public Publisher setWebsite_(String website_) {
		this.setWebsite(website_);
		return this;
	}

	public Publisher signal(Event<Publisher> event) {
		return this;
	}

	public Publisher signal(Event<Publisher> event, Duration delay) {
		return this;
	}

	// time is an absolute instant in epoch millis, turned into a delay from now
	public Publisher signal(Event<Publisher> event, long time) {
		// Example: a time of now plus 2000 ms becomes a 2000 ms delay; a past time becomes a
		// negative duration.
		return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	public Publisher cancelSignal(String eventSignatureKey) {
		return this;
	}

	public Publisher cancelSignal(Event<Publisher> event) {
		return cancelSignal(event.signatureKey());
	}

	public Publisher event(Event<Publisher> event) {
		return this;
	}

	public Publisher merge(EntityManager em) {
		// The result may be a different, managed object; later changes should go to that object,
		// not to this one.
		return em.merge(this);
	}

	public Publisher persist(EntityManager em) {
		em.persist(this);
		return this;
	}

	public Publisher persist() {
		Context.em().persist(this);
		return this;
	}

	public Publisher remove(EntityManager em) {
		em.remove(this);
		return this;
	}

	public Publisher remove() {
		Context.remove(this);
		return this;
	}

	public Publisher delete() {
		return this.remove();
	}

	public Publisher refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}

	public Publisher load(EntityManager em) {
		// Merges, then refreshes the managed copy from the database, so any unsaved edits on that
		// copy are lost.
		return merge(em).refresh(em);
	}

	public Publisher load() {
		return Context.load(this);
	}

	/**
	 * Uses the Context EntityManager when there is one; otherwise it opens one, finds the row and
	 * closes it in finally, returning a detached entity, or absent when no row matches.
	 */
	public static Optional<Publisher> find(PublisherId id) {
		if (Context.em() != null)
			return Optional.fromNullable(Context.em().find(Publisher.class, id));
		else {
			final EntityManager em = Context.createEntityManager();
			try {
				final Publisher result = em.find(Publisher.class, id);
				return Optional.fromNullable(result);
			} finally {
					em.close();
			}
		}
	}

	/**
	 * Property paths for queries: the key parts are reached through id.*, and product_R1_id goes
	 * through the collection to each product's id.
	 */
	public static class Attribute{
		public static final StringExpressionField<Publisher> name = new StringExpressionField<Publisher>(new Field("name"));
		public static final StringExpressionField<Publisher> address = new StringExpressionField<Publisher>(new Field("address"));
		public static final StringExpressionField<Publisher> website = new StringExpressionField<Publisher>(new Field("website"));

		public static final StringExpressionField<Publisher> publisherCode = new StringExpressionField<Publisher>(new Field("id.publisherCode"));
		public static final StringExpressionField<Publisher> groupCode = new StringExpressionField<Publisher>(new Field("id.groupCode"));

		public static final StringExpressionField<Publisher> product_R1_id = new StringExpressionField<Publisher>(new Field("product_R1.id"));
	}

	public static SelectBuilder<Publisher> select(final BooleanExpression<Publisher> where) {
		return new SelectBuilder<Publisher>(where).entityClass(Publisher.class).info(signaller.getInfo());
	}

	public static SelectBuilder<Publisher> select() {
		return select(null);
	}
}
