package priterio;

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
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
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

/**
 * This class has no state machine: signal and event return without doing anything, and no
 * BehaviourFactory is needed.
 */
@Entity
@Table(schema="priterio", name="a_1")
public class A implements xuml.tools.model.compiler.runtime.Entity<priterio.A> {

	private static Signaller signaller;
	@Transient
	private EntityHelper _helper;

	public A() {
	}

	public A(AId id) {
		this.id = id;
	}

	/**
	 * Creates a priterio.A passing the identifying attributes as parameters. 
	*/
	public static A create(AId id){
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

	public synchronized EntityHelper helper() {
		if (_helper == null) {
			_helper = new EntityHelper(signaller, this);
		}
		return _helper;
	}

	/**
	 * Composite primary key. equals and hashCode cover both parts, which JPA relies on for
	 * identity lookups.
	 */
	@Embeddable
	public static class AId implements Serializable {
		public AId(){
		}

		public AId(String aTwo, String aOne) {
			this.aTwo = aTwo;
			this.aOne = aOne;
		}

		@Column(name="a_two", nullable=false, length=4096 )
		private String aTwo = new String("") ;

		private void validateATwo() {
			if (this.aTwo == null || this.aTwo.length() < 1)
				throw new ValidationException("min length constraint not met");
			if (this.aTwo != null && !this.aTwo.startsWith(""))
				throw new ValidationException("prefix constraint not met");
			if (this.aTwo != null && !this.aTwo.endsWith(""))
				throw new ValidationException("suffix constraint not met");
			if (this.aTwo != null && !Pattern.matches(".*", this.aTwo))
				throw new ValidationException("validation pattern constraint not met");
		}		
		@Column(name="a_one", nullable=false, length=4096 )
		private String aOne = new String("") ;

		private void validateAOne() {
			if (this.aOne == null || this.aOne.length() < 1)
				throw new ValidationException("min length constraint not met");
			if (this.aOne != null && !this.aOne.startsWith(""))
				throw new ValidationException("prefix constraint not met");
			if (this.aOne != null && !this.aOne.endsWith(""))
				throw new ValidationException("suffix constraint not met");
			if (this.aOne != null && !Pattern.matches(".*", this.aOne))
				throw new ValidationException("validation pattern constraint not met");
		}		
		public String getATwo() {
			return this.aTwo;
		}
		public void setATwo(final String aTwo) {
			this.aTwo = aTwo;
		}
		public String getAOne() {
			return this.aOne;
		}
		public void setAOne(final String aOne) {
			this.aOne = aOne;
		}
		@Override
		public String toString() {
			// Throws NullPointerException if either part is null, which the Builder allows.
			StringBuffer _s = new StringBuffer();
			_s.append("AId [");
			_s.append("aTwo=");
			_s.append(this.aTwo.toString());
			_s.append(",");
			_s.append("aOne=");
			_s.append(this.aOne.toString());
			_s.append("]");
			return _s.toString();
		}



		@Override
		public boolean equals(final Object obj) {
			if (obj == null)
				return false;
			// Exact class comparison, so an instance of a subclass is never equal to an AId.
			if (this.getClass() != obj.getClass())
				return false;
			final AId other = (AId) obj;
			return Objects.equal(this.aTwo, other.aTwo)
					&& Objects.equal(this.aOne, other.aOne);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(aTwo, aOne);
		}		

		public static Builder builder() {
			return new Builder();
		}

		public static class Builder {

			private String aTwo;

			public Builder aTwo(String aTwo) {
				this.aTwo = aTwo;
				return this;
			}

			private String aOne;

			public Builder aOne(String aOne) {
				this.aOne = aOne;
				return this;
			}

			public AId build(){
				return new AId(this);
			}
		}

		/**
		 * Parts not set on the builder stay null, unlike the empty defaults. Validation rejects
		 * null parts.
		 */
		public AId(Builder builder) {
			this.aTwo = builder.aTwo;
			this.aOne = builder.aOne;
		}
	}

	@EmbeddedId
	private AId id;

	public String uniqueId() {
		return A.class.getName() + ":" + getId();
	}

	/** 
	 * Back reference (many instances of priterio.A) (many instances of priterio.A) for R1
	*/
	@OneToMany(mappedBy = "hasChildrenInverse_R1", cascade = CascadeType.ALL, fetch = FetchType.LAZY, targetEntity = priterio.A.class)
	private Set<priterio.A> hasChildren_R1 = Sets.newHashSet();

	/** 
	 * Referred (back reference) (many instances of priterio.A) to (many instances of priterio.A) for R1
	*/
    @ManyToOne(targetEntity = priterio.A.class, fetch=FetchType.LAZY)
    @JoinColumns(
        { @JoinColumn(name="a_two_r1", referencedColumnName = "a_two", nullable=true, insertable=true, updatable=true),
          @JoinColumn(name="a_one_r1", referencedColumnName = "a_one", nullable=true, insertable=true, updatable=true)}
    )
	private priterio.A hasChildrenInverse_R1;

	/**
	 * This is the inverse (mappedBy) side, so adding to this set alone does not store the link;
	 * hasChildrenInverse_R1 on the child does. Cascade ALL carries persist and remove down to the
	 * children.
	 */
	public Set<priterio.A> getHasChildren_R1() {
		return this.hasChildren_R1;
	}

	public void setHasChildren_R1(final Set<priterio.A> hasChildren_R1) {
		this.hasChildren_R1 = hasChildren_R1;
	}

	public priterio.A getHasChildrenInverse_R1() {
		return this.hasChildrenInverse_R1;
	}

	/**
	 * Owning side of R1, written to the nullable a_two_r1 and a_one_r1 columns. Null means no
	 * parent.
	 */
	public void setHasChildrenInverse_R1(final priterio.A hasChildrenInverse_R1) {
		this.hasChildrenInverse_R1 = hasChildrenInverse_R1;
	}

	/**
	 * id must be non-null here. The no-arg constructor leaves it null.
	 */
	@PreUpdate
	void validateBeforeUpdate(){
		id.validateAOne();
		id.validateATwo();
	}

	@PrePersist
	void validateBeforePersist(){
		id.validateAOne();
		id.validateATwo();
	}

	/**
	 * Nullable: false
	 *
	 * @return id
	*/
	public AId getId() {
		return this.id;
	}

	/**
	 * Nullable: false
	 *
	 * @param id
	*/
	public void setId(final AId id) {
		this.id = id;
	}


	/**
	 * A has no state machine, so the signal is ignored.
	 */
	public A signal(Event<A> event){
		return this;
	}

	/**
	 * A has no state machine, so the delayed signal is ignored.
	*/
	public A signal(Event<A> event, Duration delay){
		return this;
	}

	/**
	 * Delay until a specific epoch time in ms. This implementation just does a 
	 * conversion of the epoch time to a delay and uses <code>signal(Event, Duration)</code>.
	*/
	public A signal(Event<A> event, long time) {
		// The delay is still computed even though the two-argument signal ignores it.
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
	 * A has no state machine, so the event is ignored.
	 */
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

	public static Optional<A> find(final AId id){
		if (Context.em() != null) {
			return Optional.fromNullable(Context.em().find(priterio.A.class, id));
		} else {
			EntityManager em = Context.createEntityManager();
			try {
				A result = em.find(priterio.A.class, id);
				return Optional.fromNullable(result);
			} finally {
				em.close();
			}
		}
	}

	public static class Attribute{
		public final static StringExpressionField<A> aTwo = new StringExpressionField<A>(new Field("id.aTwo"));
		public final static StringExpressionField<A> aOne = new StringExpressionField<A>(new Field("id.aOne"));
	}

	public static SelectBuilder<A> select(BooleanExpression<A> where){
		return new SelectBuilder<A>(where)
				.entityClass( priterio.A.class)
				.info(signaller.getInfo());
	}

	public static SelectBuilder<A> select(){
		return select(null);
	}
}
