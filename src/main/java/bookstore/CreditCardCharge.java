/*
 * Maps one credit card charge row in the bookstore schema as a JPA entity whose key is an Integer.
 * Each string column has a validator that runs nested checks for minimum length, prefix, suffix
 * and regex, and the amount has numeric bounds. JPA calls all validators through the PrePersist
 * and PreUpdate callbacks. Persistence helpers either take an explicit EntityManager or go through
 * Context, which uses its current manager or opens a temporary one. A static Signaller, set by
 * Context.setEntityManagerFactory, backs helper() and select(), so that setup must come first.
 */
package bookstore;

import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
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
 @Table(schema="bookstore", name = "credit_card_charge" )
		public class  CreditCardCharge implements xuml.tools.model.compiler.runtime.Entity<CreditCardCharge> {

        
			/**
			 * Sets only the key; the other columns keep their defaults, and the empty-string
			 * defaults fail validation on persist unless they are set first.
			 */
			public CreditCardCharge(Integer id) {
                this.id=id;
			}

			public static CreditCardCharge create( Integer id) {
				return new CreditCardCharge(id);
			}
			
			/**
			 * Delegates to Context.create, which passes the creation event to the shared
			 * Signaller.
			 */
			public static CreditCardCharge create(CreationEvent<CreditCardCharge> creationEvent) {
				return Context.create(CreditCardCharge.class,creationEvent);
			}

			/**
			 * Assigned by Context.setEntityManagerFactory; helper() and select read it and need
			 * that call to have run.
			 */
			private static Signaller signaller;
			
			/**
			 * No-argument constructor for JPA; the id then keeps its default of 1.
			 */
			public CreditCardCharge() {
			}

			static void setSignaller_(Signaller sig) {
				signaller = sig;
			}

			/**
			 * Transient, so it is not persisted; it is built on first use by helper().
			 */
			@Transient
			private EntityHelper _helper;
	
			/**
			 * synchronized so concurrent first calls create a single helper for this instance. The
			 * helper captures the signaller current at that first call and keeps it.
			 */
			synchronized public EntityHelper helper() {
				if (_helper == null)
					_helper = new EntityHelper(signaller, this);
				return _helper;
			}

			 /**
			  * For example, id 7 gives "bookstore.CreditCardCharge:7".
			  */
			 public String uniqueId() {
			 	return CreditCardCharge.class.getName() + ":" + getId();
			 }	


@Id
@Column(name = "charge_id", nullable = false)
private Integer id=new Integer("1");

@Column(name = "account_number", nullable = false, length = 64 )private String accountNumber=new String("");
/**
 * Checks run in the order min length, prefix, suffix, pattern, and the first one that fails picks
 * the message. A null or empty value fails at min length. The empty prefix and suffix accept any
 * non-null string. The pattern ".*" rejects a value containing a line terminator, because "." does
 * not match one.
 */
private void validateAccountNumber() {
   if (this.accountNumber!=null &&  this.accountNumber.length() >= 1) { //min length
   if (this.accountNumber!=null && this.accountNumber.startsWith("")) { //starts with
   if (this.accountNumber!=null && this.accountNumber.endsWith("")) {  //ends with
   if (this.accountNumber!=null && Pattern.matches(".*", this.accountNumber))  //pattern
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
 * Same check order and outcomes as for accountNumber: null or empty fails at min length, and a
 * line terminator fails the ".*" pattern.
 */
@Column(name = "cardholder_name", nullable = false, length = 512 )private String cardholderName=new String("");
private void validateCardholderName() {
   if (this.cardholderName!=null &&  this.cardholderName.length() >= 1) { //min length
   if (this.cardholderName!=null && this.cardholderName.startsWith("")) { //starts with
   if (this.cardholderName!=null && this.cardholderName.endsWith("")) {  //ends with
   if (this.cardholderName!=null && Pattern.matches(".*", this.cardholderName))  //pattern
   return;
	throw new ValidationException("validation pattern constraint not met");
   }
	throw new ValidationException("suffix constraint not met");
   }
	throw new ValidationException("prefix constraint not met");
   }
	throw new ValidationException("min length constraint not met");
}


@Column(name = "billing_address", nullable = false, length = 512 )private String billingAddress=new String("");
private void validateBillingAddress() {
   if (this.billingAddress!=null &&  this.billingAddress.length() >= 1) { //min length
   if (this.billingAddress!=null && this.billingAddress.startsWith("")) { //starts with
   if (this.billingAddress!=null && this.billingAddress.endsWith("")) {  //ends with
   if (this.billingAddress!=null && Pattern.matches(".*", this.billingAddress))  //pattern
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
 * The column length and the minimum length are both 6, and the pattern requires exactly six
 * digits.
 */
@Column(name = "card_expiration_date", nullable = false, length = 6 )private String cardExpirationDate=new String("");
private void validateCardExpirationDate() {
   // Worked cases: "122030" passes every check, "1230" fails at min length, and "12/2030" is long
   // enough but fails the pattern on "/".
   if (this.cardExpirationDate!=null &&  this.cardExpirationDate.length() >= 6) { //min length
   if (this.cardExpirationDate!=null && this.cardExpirationDate.startsWith("")) { //starts with
   if (this.cardExpirationDate!=null && this.cardExpirationDate.endsWith("")) {  //ends with
   if (this.cardExpirationDate!=null && Pattern.matches("[01][0-9][12][9012345][0-9][0-9]", this.cardExpirationDate))  //pattern
   return;
	throw new ValidationException("validation pattern constraint not met");
   }
	throw new ValidationException("suffix constraint not met");
   }
	throw new ValidationException("prefix constraint not met");
   }
	throw new ValidationException("min length constraint not met");
}


@Column(name = "date_charge_made", nullable = false )
@Temporal(TemporalType.DATE)
 private Date dateChargeMade=new java.util.Date(0);
/**
 * No checks are run for this column.
 */
private void validateDateChargeMade() {
}


@Column(name = "charge_amount", nullable = false, precision = 2)
private Double chargeAmount=new Double("0");
/**
 * The bounds are kept as BigDecimal but compared through doubleValue against the boxed Double.
 */
private static final BigDecimal CHARGEAMOUNT_UPPER_LIMIT = new BigDecimal("999999999999");
private static final BigDecimal CHARGEAMOUNT_LOWER_LIMIT = new BigDecimal("0");
private void validateChargeAmount() {
	   // A null chargeAmount throws NullPointerException when it is unboxed here. Both bounds are
	   // inclusive: 0 and 999999999999 pass, while -0.01 fails the lower check.
	   if (CHARGEAMOUNT_UPPER_LIMIT.doubleValue() < this.chargeAmount)
		   throw new ValidationException("upper limit of 999999999999 failed");
	   if (CHARGEAMOUNT_LOWER_LIMIT.doubleValue() > this.chargeAmount)
		   throw new ValidationException("lower limit of 0 failed");
	}


@Column(name = "approval_code", nullable = false, length = 64 )private String approvalCode=new String("");
private void validateApprovalCode() {
   if (this.approvalCode!=null &&  this.approvalCode.length() >= 1) { //min length
   if (this.approvalCode!=null && this.approvalCode.startsWith("")) { //starts with
   if (this.approvalCode!=null && this.approvalCode.endsWith("")) {  //ends with
   if (this.approvalCode!=null && Pattern.matches(".*", this.approvalCode))  //pattern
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
 * JPA calls this before flushing an update. A ValidationException from any validator aborts the
 * operation. The fields are checked in alphabetical order, and id is not checked.
 */
@PreUpdate
void validateBeforeUpdate() {
   validateAccountNumber();
   validateApprovalCode();
   validateBillingAddress();
   validateCardExpirationDate();
   validateCardholderName();
   validateChargeAmount();
   validateDateChargeMade();
}


/**
 * Runs the same sequence before insert, so a new instance with default strings fails first in
 * validateAccountNumber.
 */
@PrePersist
void validateBeforePersist() {
   validateAccountNumber();
   validateApprovalCode();
   validateBillingAddress();
   validateCardExpirationDate();
   validateCardholderName();
   validateChargeAmount();
   validateDateChargeMade();
}


		@Override
					 public Integer getId() {
						 return id;
					 }

					 public void setId(Integer id) {
						 this.id = id;
					 }



					public String getAccountNumber() {
								 return accountNumber;
								 }

								 public void setAccountNumber( String accountNumber) {
									 this.accountNumber = accountNumber;
								 }

								/**
								 * Fluent variant that returns this for chaining, e.g.
								 * create(5).setAccountNumber_("x").setApprovalCode_("y").
								 */
								public CreditCardCharge setAccountNumber_( String  accountNumber){                    
                                    setAccountNumber(accountNumber);
									return this;
								 }

					public String getCardholderName() {
								 return cardholderName;
								 }

								 public void setCardholderName( String cardholderName) {
									 this.cardholderName = cardholderName;
								 }

								public CreditCardCharge  setCardholderName_( String  cardholderName){                    
                                    setCardholderName(cardholderName);
									return this;
								 }

					public String getBillingAddress() {
								 return billingAddress;
								 }

								 public void setBillingAddress( String billingAddress) {
									 this.billingAddress = billingAddress;
								 }

								public CreditCardCharge  setBillingAddress_( String  billingAddress){                    
                                    setBillingAddress(billingAddress);
									return this;
								 }

					public String getCardExpirationDate() {
								 return cardExpirationDate;
								 }

								 public void setCardExpirationDate( String cardExpirationDate) {
									 this.cardExpirationDate = cardExpirationDate;
								 }

								public CreditCardCharge  setCardExpirationDate_( String  cardExpirationDate){                    
                                    setCardExpirationDate(cardExpirationDate);
									return this;
								 }

					public Date getDateChargeMade() {
								 return dateChargeMade;
								 }

								 public void setDateChargeMade( Date dateChargeMade) {
									 this.dateChargeMade = dateChargeMade;
								 }

								public CreditCardCharge  setDateChargeMade_( Date  dateChargeMade){                    
                                    setDateChargeMade(dateChargeMade);
									return this;
								 }

					public Double getChargeAmount() {
								 return chargeAmount;
								 }

								 public void setChargeAmount( Double chargeAmount) {
									 this.chargeAmount = chargeAmount;
								 }

								public CreditCardCharge setChargeAmount_( Double  chargeAmount){                    
                                    setChargeAmount(chargeAmount);
									return this;
								 }

					public String getApprovalCode() {
								 return approvalCode;
								 }

								 public void setApprovalCode( String approvalCode) {
									 this.approvalCode = approvalCode;
								 }

								public CreditCardCharge setApprovalCode_( String  approvalCode){                    
                                    setApprovalCode(approvalCode);
									return this;
								 }



			
			@Override public CreditCardCharge event(Event<CreditCardCharge> event) {
				return this;
			} 
			
			@Override public CreditCardCharge signal(Event<CreditCardCharge> event) {
				return this;
			} 
			
			@Override public CreditCardCharge signal(Event<CreditCardCharge> event, Duration delay) {
				return this;
			} 

            /**
             * Turns an absolute epoch-millisecond time into a delay: now plus 5000 gives a 5000 ms
             * delay, and a time in the past gives a negative duration.
             */
            @Override public CreditCardCharge signal(Event<CreditCardCharge> event, long time) {
                return signal(event, Duration.create(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
            }
			
                        
            public CreditCardCharge cancelSignal(String eventSignatureKey) {
				return this;
			} 
			
			public CreditCardCharge cancelSignal(Event<CreditCardCharge> event) {
	            return cancelSignal(event.signatureKey());
	        } 			

        
			/**
			 * Returns the copy managed by em; this instance stays as it was.
			 */
			public CreditCardCharge  merge(EntityManager em) {
				return em.merge(this);
			}
        
			public CreditCardCharge  persist(EntityManager em) {
				// Persisting fires validateBeforePersist, so invalid field values throw here or at
				// flush.
				em.persist(this);
				return this;
			}
			
			/**
			 * Needs a current manager from Context.em(); the call dereferences that result without
			 * checking it.
			 */
			public CreditCardCharge persist(){
			    Context.em().persist(this);
			    return this;
			}
			
			public CreditCardCharge  remove(EntityManager em) {
				em.remove(this);
				return this;
			}
			
			public CreditCardCharge  remove() {
			    // Context.remove merges into a fresh manager when there is no current one, so this
			    // works on a detached instance; it returns this, not the managed copy.
			    Context.remove(this);
				return this;
			}
			
			public CreditCardCharge  delete() {
                return remove();
            }
			
			public CreditCardCharge  refresh(EntityManager em) {
				em.refresh(this);
				return this;
			}
			
			public CreditCardCharge load(EntityManager em){
			    // The chain runs on the managed copy, so the reloaded object is the return value,
			    // not this.
			    return this.merge(em).refresh(em);
			}
			
			public CreditCardCharge load(){
			    return Context.load(this);
			}
        
			/**
			 * Uses the current manager if there is one, otherwise a temporary one closed before
			 * returning, which leaves the result detached. Returns an absent Optional when no row
			 * has that id.
			 */
			public static Optional<CreditCardCharge> find(Integer id) {
			    if (Context.em() != null)
			        return Optional.fromNullable(  Context.em().find(CreditCardCharge.class , id));
			    else{
			        EntityManager em = Context.createEntityManager();
			        try{
			            CreditCardCharge result = em.find(CreditCardCharge.class , id);
			            return Optional.fromNullable(  result);
			        }finally{
			            em.close();
			        }
			    }
			}

                   /**
                    * Query field handles named by Java property, used to build the expressions
                    * passed to select.
                    */
                   public static class Attribute { 
        
                    public static final StringExpressionField<CreditCardCharge> accountNumber = new StringExpressionField<CreditCardCharge>(new Field("accountNumber")); 
        
                    public static final StringExpressionField<CreditCardCharge> cardholderName = new StringExpressionField<CreditCardCharge>(new Field("cardholderName")); 
        
                    public static final StringExpressionField<CreditCardCharge> billingAddress = new StringExpressionField<CreditCardCharge>(new Field("billingAddress")); 
        
                    public static final StringExpressionField<CreditCardCharge> cardExpirationDate = new StringExpressionField<CreditCardCharge>(new Field("cardExpirationDate")); 
        public static final StringExpressionField<CreditCardCharge> dateChargeMade = new StringExpressionField<CreditCardCharge>(new Field("dateChargeMade")); 
        public static final  NumericExpressionField<CreditCardCharge> chargeAmount = new  NumericExpressionField<CreditCardCharge>(new Field("chargeAmount")); 
        
                    public static final StringExpressionField<CreditCardCharge> approvalCode = new StringExpressionField<CreditCardCharge>(new Field("approvalCode")); 
        
                    public static final  NumericExpressionField<CreditCardCharge> id = new  NumericExpressionField<CreditCardCharge>(new Field("id")); 
        
          } 
									
        
             public static SelectBuilder<CreditCardCharge> select( BooleanExpression<CreditCardCharge> where) {
             	// Reads the static signaller, so Context.setEntityManagerFactory must have run.
             	return new SelectBuilder<CreditCardCharge>(where).entityClass(CreditCardCharge.class).info(signaller.getInfo());
             }
        
             public static SelectBuilder<CreditCardCharge> select() {
                    return select(null);
             }
			}
