/*
 * Maps one customer row in the bookstore schema as a JPA entity keyed by a String stored in the
 * email column. Name, shipping address and phone each have nested string validators, and
 * purchasesMade has numeric bounds. JPA invokes all of these through the PrePersist and PreUpdate
 * callbacks. The persistence helpers either use an explicit EntityManager or go through Context. A
 * static Signaller set by Context.setEntityManagerFactory backs helper() and select().
 */
package bookstore;

import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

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
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
 @Table(schema="bookstore", name = "customer" )
		public class  Customer implements xuml.tools.model.compiler.runtime.Entity<Customer> {

        
			/**
			 * Sets only the key; name, shippingAddress and phone stay empty and fail validation on
			 * persist unless they are set.
			 */
			public Customer(String id) {
                this.id=id;
			}

			public static Customer create( String id) {
				return new Customer(id);
			}
			
			public static Customer create(CreationEvent<Customer> creationEvent) {
				return Context.create(Customer.class,creationEvent);
			}

			private static Signaller signaller;
			
			public Customer() {
			}

			/**
			 * Called only from Context.setEntityManagerFactory; this sets the static field used by
			 * helper() and select.
			 */
			static void setSignaller_(Signaller sig) {
				signaller = sig;
			}

			@Transient
			private EntityHelper _helper;
	
			/**
			 * synchronized so concurrent first calls create one helper for this instance; it keeps
			 * the signaller current at that first call.
			 */
			synchronized public EntityHelper helper() {
				if (_helper == null)
					_helper = new EntityHelper(signaller, this);
				return _helper;
			}

			 public String uniqueId() {
			 	// For example, id "x" gives "bookstore.Customer:x"; the default empty id gives
			 	// "bookstore.Customer:".
			 	return Customer.class.getName() + ":" + getId();
			 }	


@Id
@Column(name = "email", nullable = false, length = 512 )private String id=new String("");

@Column(name = "name_1", nullable = false, length = 512 )private String name=new String("");
/**
 * Checks run in the order min length, prefix, suffix, pattern, and the first one that fails picks
 * the message. A null or empty name fails at min length, and a value containing a line terminator
 * fails ".*".
 */
private void validateName() {
   if (this.name!=null &&  this.name.length() >= 1) { //min length
   if (this.name!=null && this.name.startsWith("")) { //starts with
   if (this.name!=null && this.name.endsWith("")) {  //ends with
   if (this.name!=null && Pattern.matches(".*", this.name))  //pattern
   return;
	throw new ValidationException("validation pattern constraint not met");
   }
	throw new ValidationException("suffix constraint not met");
   }
	throw new ValidationException("prefix constraint not met");
   }
	throw new ValidationException("min length constraint not met");
}


@Column(name = "shipping_address", nullable = false, length = 512 )private String shippingAddress=new String("");
private void validateShippingAddress() {
   if (this.shippingAddress!=null &&  this.shippingAddress.length() >= 1) { //min length
   if (this.shippingAddress!=null && this.shippingAddress.startsWith("")) { //starts with
   if (this.shippingAddress!=null && this.shippingAddress.endsWith("")) {  //ends with
   if (this.shippingAddress!=null && Pattern.matches(".*", this.shippingAddress))  //pattern
   return;
	throw new ValidationException("validation pattern constraint not met");
   }
	throw new ValidationException("suffix constraint not met");
   }
	throw new ValidationException("prefix constraint not met");
   }
	throw new ValidationException("min length constraint not met");
}


/**
 * Same check order and outcomes as name: null or empty fails at min length, and a line terminator
 * fails the pattern.
 */
@Column(name = "phone", nullable = false, length = 256 )private String phone=new String("");
private void validatePhone() {
   if (this.phone!=null &&  this.phone.length() >= 1) { //min length
   if (this.phone!=null && this.phone.startsWith("")) { //starts with
   if (this.phone!=null && this.phone.endsWith("")) {  //ends with
   if (this.phone!=null && Pattern.matches(".*", this.phone))  //pattern
   return;
	throw new ValidationException("validation pattern constraint not met");
   }
	throw new ValidationException("suffix constraint not met");
   }
	throw new ValidationException("prefix constraint not met");
   }
	throw new ValidationException("min length constraint not met");
}


@Column(name = "purchases_made", nullable = false )
 private Integer purchasesMade=new Integer("0");
private static final BigDecimal PURCHASESMADE_UPPER_LIMIT = new BigDecimal("999999999999");
private static final BigDecimal PURCHASESMADE_LOWER_LIMIT = new BigDecimal("0");
private void validatePurchasesMade() {
	   // A null purchasesMade throws NullPointerException when it is unboxed. Both bounds are
	   // inclusive: 0 passes and -1 fails the lower check.
	   if (PURCHASESMADE_UPPER_LIMIT.doubleValue() < this.purchasesMade)
		   throw new ValidationException("upper limit of 999999999999 failed");
	   if (PURCHASESMADE_LOWER_LIMIT.doubleValue() > this.purchasesMade)
		   throw new ValidationException("lower limit of 0 failed");
	}

		
/**
 * JPA calls this before flushing an update, and any ValidationException aborts it. The fields are
 * checked in alphabetical order, and id is skipped.
 */
@PreUpdate
void validateBeforeUpdate() {
   validateName();
   validatePhone();
   validatePurchasesMade();
   validateShippingAddress();
}


/**
 * Runs the same sequence before insert, so a new instance with default strings fails first in
 * validateName.
 */
@PrePersist
void validateBeforePersist() {
   validateName();
   validatePhone();
   validatePurchasesMade();
   validateShippingAddress();
}


		@Override
					 public String getId() {
						 return id;
					 }

					 public void setId(String id) {
						 this.id = id;
					 }



					public String getName() {
								 return name;
								 }

								 public void setName( String name) {
									 this.name = name;
								 }

								public Customer setName_( String  name){                    
                                    setName(name);
									return this;
								 }

					public String getShippingAddress() {
								 return shippingAddress;
								 }

								 public void setShippingAddress( String shippingAddress) {
									 this.shippingAddress = shippingAddress;
								 }

								public Customer  setShippingAddress_( String  shippingAddress){                    
                                    setShippingAddress(shippingAddress);
									return this;
								 }

					public String getPhone() {
								 return phone;
								 }

								 public void setPhone( String phone) {
									 this.phone = phone;
								 }

								public Customer  setPhone_( String  phone){                    
                                    setPhone(phone);
									return this;
								 }

					 public Integer getPurchasesMade() {
						 return purchasesMade;
					 }

					 public void setPurchasesMade(Integer purchasesMade) {
						 this.purchasesMade = purchasesMade;
					 }

						/**
						 * Fluent variant that returns this so setters can be chained after create.
						 */
						public Customer setPurchasesMade_( Integer purchasesMade){
                            setPurchasesMade(purchasesMade);
							return this;
						 }



			
			@Override public Customer event(Event<Customer> event) {
				return this;
			} 
			
			@Override public Customer signal(Event<Customer> event) {
				return this;
			} 
			
			@Override public Customer signal(Event<Customer> event, Duration delay) {
				return this;
			} 

            /**
             * Converts an epoch-millisecond time to a delay from now; a past time gives a negative
             * duration.
             */
            @Override public Customer signal(Event<Customer> event, long time) {
                return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
            }
			
                        
            public Customer cancelSignal(String eventSignatureKey) {
				return this;
			} 
			
			public Customer cancelSignal(Event<Customer> event) {
	            return cancelSignal(event.signatureKey());
	        } 			

        
			/**
			 * Returns the instance managed by em; this one is left unchanged.
			 */
			public Customer  merge(EntityManager em) {
				return em.merge(this);
			}
        
			public Customer  persist(EntityManager em) {
				em.persist(this);
				return this;
			}
			
			/**
			 * Needs a current manager from Context.em(), and persisting fires
			 * validateBeforePersist.
			 */
			public Customer persist(){
			    Context.em().persist(this);
			    return this;
			}
			
			public Customer  remove(EntityManager em) {
				em.remove(this);
				return this;
			}
			
			public Customer  remove() {
			    // Goes through Context.remove, which merges into its own manager when there is no
			    // current one.
			    Context.remove(this);
				return this;
			}
			
			public Customer  delete() {
                return remove();
            }
			
			public Customer  refresh(EntityManager em) {
				em.refresh(this);
				return this;
			}
			
			public Customer load(EntityManager em){
			    // Returns the managed copy after reloading it from the database, not this.
			    return this.merge(em).refresh(em);
			}
			
			public Customer load(){
			    return Context.load(this);
			}
        
			/**
			 * With no current manager, a temporary one is opened and closed before returning, so
			 * the result is detached. The Optional is absent when no customer has that key.
			 */
			public static Optional<Customer> find(String id) {
			    if (Context.em() != null)
			        return Optional.fromNullable(  Context.em().find(Customer.class , id));
			    else{
			        EntityManager em = Context.createEntityManager();
			        try{
			            Customer result = em.find(Customer.class , id);
			            return Optional.fromNullable(  result);
			        }finally{
			            em.close();
			        }
			    }
			}

                   /**
                    * Query field handles keyed by Java property name; id refers to the key
                    * property, which is stored in the email column.
                    */
                   public static class Attribute { 
        
                    public static final StringExpressionField<Customer> name = new StringExpressionField<Customer>(new Field("name")); 
        
                    public static final StringExpressionField<Customer> shippingAddress = new StringExpressionField<Customer>(new Field("shippingAddress")); 
        
                    public static final StringExpressionField<Customer> phone = new StringExpressionField<Customer>(new Field("phone")); 
        public static final  NumericExpressionField<Customer> purchasesMade = new  NumericExpressionField<Customer>(new Field("purchasesMade")); 
        
                    public static final StringExpressionField<Customer> id = new StringExpressionField<Customer>(new Field("id")); 
        
          } 
									
        
             public static SelectBuilder<Customer> select( BooleanExpression<Customer> where) {
             	// Attaches the query info from the static signaller, so this needs
             	// Context.setEntityManagerFactory to have run.
             	return new SelectBuilder<Customer>(where).entityClass(Customer.class).info(signaller.getInfo());
             }
        
             public static SelectBuilder<Customer> select() {
                    return select(null);
             }
			}
