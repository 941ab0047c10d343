/*
 * Persists an entity keyed by an integer, with one numeric attribute, the yearly contact
 * frequency, which is range-checked before each insert and update. The lookup, removal, loading
 * and query methods follow the same pattern as A's and route through Context and the static
 * Signaller it installs.
 */
package lanlavel;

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
@Table(schema = "priterio_assocation", name = "b")
public class B implements xuml.tools.model.compiler.runtime.Entity<B> {
	/**
	 * Null until Context.setEntityManagerFactory passes one in; shared by every B.
	 */
	private static Signaller signaller;
	
	@Transient
	private EntityHelper _helper;

	public B() {
		
	}
	
	public B(Integer id) {
		this.id = id;
	}

	public static B create(Integer id) {
		return new B(id);
	}
	
	public static B create(CreationEvent<B> creationEvent) {
		return Context.create(B.class, creationEvent);
	}

    static void setSignaller_(Signaller sig) {
    	signaller = sig;
    }
	
	/**
	 * Synchronized so concurrent callers share one helper, which keeps the signaller present at
	 * its first call.
	 */
	public synchronized EntityHelper helper() {
		if (_helper == null)
			_helper = new EntityHelper(signaller, this);
		return _helper;
	}
	
	/**
	 * Class name plus id, e.g. "lanlavel.B:7".
	 */
	public String uniqueId() {
		return B.class.getName() + ":" + getId();
	}

	/**
	 * Defaults to 0, which lies inside both limits.
	 */
	@Column(name = "contact_frequency_per_year", nullable = false, precision=20)
	private Double contactFrequencyPerYear = new Double("0");
	/**
	 * The limits are kept as BigDecimal but compared as doubles; both values are exact in a
	 * double, so the conversion does not move the bounds.
	 */
	private final static BigDecimal CONTACTFREQUENCYPERYEAR_UPPER_LIMIT = new BigDecimal("99999999999");
	private final static BigDecimal CONTACTFREQUENCYPERYEAR_LOWER_LIMIT = new BigDecimal("-9999999999999");
	/**
	 * Throws when the value is above the upper limit or below the lower one; the bounds themselves
	 * pass. For example 1.0E11 exceeds 99999999999 and fails the first check, while -5.0 passes
	 * both. A null value throws NullPointerException on unboxing, and NaN passes because every
	 * comparison with it is false.
	 */
	private void validateContactFrequencyPerYear() {
		if (CONTACTFREQUENCYPERYEAR_UPPER_LIMIT.doubleValue() < contactFrequencyPerYear)
			throw new ValidationException("upper limit of 99999999999 failed");
		if (CONTACTFREQUENCYPERYEAR_LOWER_LIMIT.doubleValue() > contactFrequencyPerYear)
			throw new ValidationException("lower limit of -9999999999999 failed");
	}
	
	/**
	 * JPA invokes this before writing an update, and a ValidationException prevents the write.
	 */
	@PreUpdate
	void validateBeforeUpdate() {
		validateContactFrequencyPerYear();
	}

	@PrePersist
	void validateBeforePersist() {
		validateContactFrequencyPerYear();
	}

	/**
	 * Starts at 0 for new instances, so entities made with the no-argument constructor carry id 0
	 * until one is set.
	 */
	@Id
	@Column(name = "id", nullable = false)
	private Integer id = new Integer("0");

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}


	public Double getContactFrequencyPerYear() {
		return contactFrequencyPerYear;
	}

	public void setContactFrequencyPerYear(Double contactFrequencyPerYear) {
		this.contactFrequencyPerYear = contactFrequencyPerYear;
	}



	/**
	 * Fluent form of the setter, returning this so calls can be chained.
	 */
	public B setContactFrequencyPerYear_(Double contactFrequencyPerYear) {
		setContactFrequencyPerYear(contactFrequencyPerYear);
		return this;
	}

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
	    // Converts the absolute epoch time in milliseconds to a delay from now; a time 2000 ms
	    // ahead becomes a 2000 ms Duration.
	    return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
	}

	public B cancelSignal(String eventSignatureKey) {
		return this;
	}

	public B cancelSignal(Event<B> event) {
		return cancelSignal(event.signatureKey());
	}
	
	@Override
	public B event(Event<B> event){
	    return this;
	  }
	
	/**
	 * Returns em.merge's managed instance, which may not be this object.
	 */
	public B merge(EntityManager em) {
		return em.merge(this);
	}

	public B persist(EntityManager em) {
		em.persist(this);
		return this;
	}
	
	/**
	 * Needs a current entity manager from Context; no transaction is opened here.
	 */
	public B persist() {
		Context.em().persist(this);
		return this;
	}
	
	public B remove(EntityManager em) {
		em.remove(this);
		return this;
	}
	
	/**
	 * Removes through Context, which opens and commits its own transaction when no entity manager
	 * is current.
	 */
	public B remove() {
		Context.remove(this);
		return this;
	}

	public B delete() {
		return remove();
	}

	public B refresh(EntityManager em) {
		em.refresh(this);
		return this;
	}

	/**
	 * Merge, then refresh: the result is the managed copy reloaded from the database.
	 */
	public B load(EntityManager em) {
		return merge(em).refresh(em);
	}

	public B load() {
		return Context.load(this);
	}

	/**
	 * Looks up the id in the current entity manager if one is open, else in a temporary one closed
	 * in finally; an absent row yields Optional.absent().
	 */
	public static Optional<B> find(Integer id) {
		if (Context.em() != null)
			return Optional.fromNullable(Context.em().find(B.class, id));
		else {
			EntityManager em = Context.createEntityManager();
			try {
				B result = em.find(B.class, id);
				return Optional.fromNullable(result);
			} finally {
				em.close();
			}
		}
	}
	
	public static class Attribute {
			public static final NumericExpressionField<B> contactFrequencyPerYear = new NumericExpressionField<B>(new Field("contactFrequencyPerYear"));		
			public static final NumericExpressionField<B> id = new NumericExpressionField<B>(new Field("id"));		
	}
	
 	/**
 	 * Needs the signaller to be set, since it reads its info.
 	 */
 	public static SelectBuilder<B> select(BooleanExpression<B> where) {
		return new SelectBuilder<B>(where)
				.entityClass(B.class).info(signaller.getInfo());
	}

	public static SelectBuilder<B> select() {
		return select(null);
	}


}
