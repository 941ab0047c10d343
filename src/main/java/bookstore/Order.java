/*
 * Defines a persistent order entity whose lifecycle is a small state machine driven by typed
 * events. A per-class static BehaviourFactory gives every constructed instance a Behaviour, which
 * supplies the entry action for each state. Events flow from signal (through EntityHelper and the
 * static Signaller) or straight into event. event() dispatches each event to a processEvent
 * overload, which checks the current state string, moves it on and then calls the matching
 * Behaviour entry action. JPA lifecycle callbacks validate the string columns before insert and
 * update. Static helpers wrap EntityManager calls and query building; these depend on the factory
 * and signaller being set first.
 */
package bookstore;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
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

import xuml.tools.model.compiler.runtime.BehaviourFactoryNotSetException;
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
 * Maps to table order_1 in schema bookstore and fulfils the runtime Entity contract through getId,
 * signal and event below.
 */
@Entity
@Table(schema = "bookstore", name = "order_1")
public class Order implements xuml.tools.model.compiler.runtime.Entity<Order> {
   
    /**
     * Static and volatile, so one factory serves every instance and a factory set on one thread is
     * seen by constructors running on others; it must be set before the first Order is
     * constructed.
     */
    private static volatile BehaviourFactory _behaviourFactory;
    
    /**
     * Transient, so the behaviour is rebuilt by the constructor and never written to the table.
     */
    @Transient
    private Behaviour _behaviour;
    
    /**
     * Every path that builds an Order passes through here, including create and the Integer
     * constructor, so each instance gets its own behaviour made with a reference to itself. With
     * no factory set, construction fails with BehaviourFactoryNotSetException. Afterwards id keeps
     * its default of 1 and state stays null.
     */
    public Order() {
        if (_behaviourFactory == null)
            throw new BehaviourFactoryNotSetException(
                    "Order does not have a " +
                            "BehaviourFactory set. Use Order.setBehaviourFactory" +
                            " in your App class (one-time setup).");
        else
            _behaviour = _behaviourFactory.create(this);        
    }
    
    public static void setBehaviourFactory(BehaviourFactory factory) {
        _behaviourFactory = factory;
    }
    
    //one time setup
    public static void setBehaviourFactory(Class<? extends Behaviour> cls) {
        // Wraps the class in a reflective factory; the constructor rule is only checked when an
        // Order is built, not here, so a wrong class shows up at the first construction.
        _behaviourFactory = createBehaviourFactory(cls);
    }
    
    public static BehaviourFactory getBehaviourFactory() {
        return _behaviourFactory;
    }
    
    /**
     * Like Order(), this constructor needs a behaviour factory and assigns a behaviour.
     */
    public Order(
    		Integer id) {
        // Calls the no-arg constructor first, so the factory check and behaviour assignment run
        // before the given id replaces the default of 1.
        this();
        this.id = id;
    }
    
    public static Order create(Integer id) {
        return new Order(id);
    }
    
    public static Order create(CreationEvent<Order> creationEvent) {
        return Context.create(Order.class, creationEvent);
    }
    
    /**
     * Shared by all instances and read by helper() and select(), so setSignaller_ must run before
     * either is used.
     */
    private static Signaller signaller;
    
    static void setSignaller_(Signaller sig) {
        signaller = sig;
    }
    
    @Transient
    private EntityHelper _helper;
    
    /**
     * Synchronized lazy creation gives concurrent callers on one instance a single helper; the
     * helper receives the static signaller as it stands at this first call, and a later
     * setSignaller_ does not reach a helper already made.
     */
    public synchronized EntityHelper helper() {
        if (_helper == null)
            _helper = new EntityHelper(signaller, this);
        return _helper;
    }
    
    /**
     * Defaults to 1, so two Orders built with the no-arg constructor carry the same id until setId
     * or the Integer constructor sets another.
     */
    @Id
    @Column(name = "order_id", nullable = false)
    private Integer id = new Integer("1");

    /**
     * Prefixes the id with the class name, e.g. id 42 gives "bookstore.Order:42", so ids of
     * different entity classes cannot clash.
     */
    public String uniqueId() {
    	return Order.class.getName() + ":" + getId();
    }
    
    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
    	this.id = id;
    }

                        
    /**
     * DATE keeps only the calendar date when stored; the default Date(0) is the epoch instant, so
     * a new order has a non-null value for this non-null column.
     */
    @Column(name = "date_order_placed", nullable = false)
	@Temporal(TemporalType.DATE)
    private java.util.Date dateOrderPlaced = new Date(0);

    private void validateDateOrderPlaced() {
    }

    public java.util.Date getDateOrderPlaced() {
        return dateOrderPlaced;
    }

    public void setDateOrderPlaced(java.util.Date dateOrderPlaced) {
        this.dateOrderPlaced = dateOrderPlaced;
    }

    /**
     * Chaining form of the setter; returning this lets several setters be combined in one
     * expression.
     */
    public Order setDateOrderPlaced_(java.util.Date dateOrderPlaced) {
    	setDateOrderPlaced(dateOrderPlaced);
    	return this;
    }

            @Column(name = "recipient", nullable = false, length=512)
    private String recipient = new String("");

    /**
     * Checks run outermost first and the first failing one decides the message. The empty prefix
     * and suffix always match, so failures come from a null or empty value ("min length constraint
     * not met", e.g. for the default "") or from the ".*" pattern, which without DOTALL does not
     * match text containing a line terminator.
     */
    private void validateRecipient() {
        if (recipient != null && recipient.length() >= 1) {
            if (recipient != null && recipient.startsWith("")) {
                if (recipient != null && recipient.endsWith("")) {
                    if (recipient != null && Pattern.matches(".*", recipient)) {
                        return;
                    }
                    throw new ValidationException("validation pattern constraint not met");
                }
                throw new ValidationException("suffix constraint not met");
            }
            throw new ValidationException("prefix constraint not met");
        }
        throw new ValidationException("min length constraint not met");
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * Chaining form of setRecipient; returns this.
     */
    public Order setRecipient_(String recipient) {
    	setRecipient(recipient);
    	return this;
    }

            @Column(name = "delivery_address", nullable = false, length=512)
    private String deliveryAddress = new String("");

    /**
     * Same rule as for recipient: the default "" is rejected with "min length constraint not met",
     * while "1 Main St" passes every check.
     */
    private void validateDeliveryAddress() {
        if (deliveryAddress != null && deliveryAddress.length() >= 1) {
            if (deliveryAddress != null && deliveryAddress.startsWith("")) {
                if (deliveryAddress != null && deliveryAddress.endsWith("")) {
                    if (deliveryAddress != null && Pattern.matches(".*", deliveryAddress)) {
                        return;
                    }
                    throw new ValidationException("validation pattern constraint not met");
                }
                throw new ValidationException("suffix constraint not met");
            }
            throw new ValidationException("prefix constraint not met");
        }
        throw new ValidationException("min length constraint not met");
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    /**
     * Chaining form of setDeliveryAddress; returns this.
     */
    public Order setDeliveryAddress_(String deliveryAddress) {
    	setDeliveryAddress(deliveryAddress);
    	return this;
    }

            @Column(name = "contact_phone", nullable = false, length=256)
    private String contactPhone = new String("");

    /**
     * Same rule as for recipient, applied to contactPhone; a null or empty value fails the length
     * check first.
     */
    private void validateContactPhone() {
        if (contactPhone != null && contactPhone.length() >= 1) {
            if (contactPhone != null && contactPhone.startsWith("")) {
                if (contactPhone != null && contactPhone.endsWith("")) {
                    if (contactPhone != null && Pattern.matches(".*", contactPhone)) {
                        return;
                    }
                    throw new ValidationException("validation pattern constraint not met");
                }
                throw new ValidationException("suffix constraint not met");
            }
            throw new ValidationException("prefix constraint not met");
        }
        throw new ValidationException("min length constraint not met");
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * Chaining form of setContactPhone; returns this.
     */
    public Order setContactPhone_(String contactPhone) {
    	setContactPhone(contactPhone);
    	return this;
    }

    /**
     * JPA runs this before an update is flushed, and any ValidationException aborts it. Checks run
     * in the order shown, so when every string is empty the reported failure concerns
     * contactPhone.
     */
    @PreUpdate
    void validateBeforeUpdate() {
        validateContactPhone();
        validateDateOrderPlaced();
        validateDeliveryAddress();
        validateRecipient();
    }

    /**
     * Same checks before the first insert. Because the string fields default to "", a fresh Order
     * can only be persisted once recipient, deliveryAddress and contactPhone each hold at least
     * one character.
     */
    @PrePersist
    void validateBeforePersist() {
        validateContactPhone();
        validateDateOrderPlaced();
        validateDeliveryAddress();
        validateRecipient();
    }

            /**
             * Holds the name of a State constant. It is null until a CheckOut is processed, while
             * the column is non-null, so the state must be set before the row is flushed.
             */
            @Column(name = "state", nullable = false)
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The values state may take. They are stored by name, so renaming a constant leaves rows
     * already saved with names that no longer match.
     */
    public static enum State {
                		BEING_PACKED_AND_SHIPPED,
                		DELIVERED_TO_CUSTOMER,
                		ESTABLISHING_CUSTOMER_AND_VERIFYING_PAYMENT,
                		MAKING_CHARGE,
                		PAYMENT_NOT_APPROVED
    }

    public void setState(Order.State state) {
        // Stores the constant's name, e.g. State.MAKING_CHARGE becomes "MAKING_CHARGE", the same
        // form the processEvent checks compare against.
        this.state = state.toString();
    }
    
    public static class Events {

                /**
                 * Creation event carrying the cart id plus payment and customer details;
                 * processEvent acts on it only while state is null.
                 */
                public static class CheckOut implements Event<Order>, Serializable, CreationEvent<Order> {
            
            /**
             * Lists the constructor parameter types in declaration order, one entry per field,
             * nine in all: one Integer then eight Strings.
             */
            public static final String signatureKey = 
        
             "java.lang.Integer;java.lang.String;java.lang.String;java.lang.String;java.lang.String;java.lang.String;java.lang.String;java.lang.String;java.lang.String;";

            @Override 
            public String signatureKey() {
            	return signatureKey;
            }
        
                private final Integer cart;
                private final String accountNumber;
                private final String billingAddress;
                private final String cardExpirationDate;
                private final String cardholderName;
                private final String customerEmail;
                private final String customerName;
                private final String customerPhone;
                private final String shippingAddress;
                
        
        public CheckOut(
                 Integer cart, 
                 String accountNumber, 
                 String billingAddress, 
                 String cardExpirationDate, 
                 String cardholderName, 
                 String customerEmail, 
                 String customerName, 
                 String customerPhone, 
                 String shippingAddress
		) {
            
            // Each argument is checked in parameter order, so the NullPointerException message
            // names the first one that is null.
            if (cart == null)
                throw new NullPointerException("cart cannot be null");
            this.cart = cart;
            
            if (accountNumber == null)
                throw new NullPointerException("accountNumber cannot be null");
            this.accountNumber = accountNumber;
            
            if (billingAddress == null)
                throw new NullPointerException("billingAddress cannot be null");
            this.billingAddress = billingAddress;
            
            if (cardExpirationDate == null)
                throw new NullPointerException("cardExpirationDate cannot be null");
            this.cardExpirationDate = cardExpirationDate;
            
            if (cardholderName == null)
                throw new NullPointerException("cardholderName cannot be null");
            this.cardholderName = cardholderName;
            
            if (customerEmail == null)
                throw new NullPointerException("customerEmail cannot be null");
            this.customerEmail = customerEmail;
            
            if (customerName == null)
                throw new NullPointerException("customerName cannot be null");
            this.customerName = customerName;
            
            if (customerPhone == null)
                throw new NullPointerException("customerPhone cannot be null");
            this.customerPhone = customerPhone;
            
            if (shippingAddress == null)
                throw new NullPointerException("shippingAddress cannot be null");
            this.shippingAddress = shippingAddress;
            
            
        }    

                    public Integer getCart() {
                return cart;
            }
                    public String getAccountNumber() {
                return accountNumber;
            }
                    public String getBillingAddress() {
                return billingAddress;
            }
                    public String getCardExpirationDate() {
                return cardExpirationDate;
            }
                    public String getCardholderName() {
                return cardholderName;
            }
                    public String getCustomerEmail() {
                return customerEmail;
            }
                    public String getCustomerName() {
                return customerName;
            }
                    public String getCustomerPhone() {
                return customerPhone;
            }
                    public String getShippingAddress() {
                return shippingAddress;
            }
            
        
        /**
         * Builder path with the same null checks as the public constructor, so built and directly
         * constructed events obey the same rules.
         */
        private CheckOut (Builder builder) {
            
            if (builder.cart == null)
                throw new NullPointerException("cart cannot be null");
            this.cart = builder.cart;
            
            if (builder.accountNumber == null)
                throw new NullPointerException("accountNumber cannot be null");
            this.accountNumber = builder.accountNumber;
            
            if (builder.billingAddress == null)
                throw new NullPointerException("billingAddress cannot be null");
            this.billingAddress = builder.billingAddress;
            
            if (builder.cardExpirationDate == null)
                throw new NullPointerException("cardExpirationDate cannot be null");
            this.cardExpirationDate = builder.cardExpirationDate;
            
            if (builder.cardholderName == null)
                throw new NullPointerException("cardholderName cannot be null");
            this.cardholderName = builder.cardholderName;
            
            if (builder.customerEmail == null)
                throw new NullPointerException("customerEmail cannot be null");
            this.customerEmail = builder.customerEmail;
            
            if (builder.customerName == null)
                throw new NullPointerException("customerName cannot be null");
            this.customerName = builder.customerName;
            
            if (builder.customerPhone == null)
                throw new NullPointerException("customerPhone cannot be null");
            this.customerPhone = builder.customerPhone;
            
            if (builder.shippingAddress == null)
                throw new NullPointerException("shippingAddress cannot be null");
            this.shippingAddress = builder.shippingAddress;
            
        }
        
        public static Builder builder() {
            return new Builder();
        }
        
        /**
         * Mutable collector with no checks of its own; every field starts null, and only build()
         * enforces the rules.
         */
        public static class Builder {
                        
                        private Integer cart;
                        private String accountNumber;
                        private String billingAddress;
                        private String cardExpirationDate;
                        private String cardholderName;
                        private String customerEmail;
                        private String customerName;
                        private String customerPhone;
                        private String shippingAddress;
                            
            public Builder cart(Integer cart) {
                this.cart = cart;
                return this;
            }
                        public Builder accountNumber(String accountNumber) {
                this.accountNumber = accountNumber;
                return this;
            }
                        public Builder billingAddress(String billingAddress) {
                this.billingAddress = billingAddress;
                return this;
            }
                        public Builder cardExpirationDate(String cardExpirationDate) {
                this.cardExpirationDate = cardExpirationDate;
                return this;
            }
                        public Builder cardholderName(String cardholderName) {
                this.cardholderName = cardholderName;
                return this;
            }
                        public Builder customerEmail(String customerEmail) {
                this.customerEmail = customerEmail;
                return this;
            }
                        public Builder customerName(String customerName) {
                this.customerName = customerName;
                return this;
            }
                        public Builder customerPhone(String customerPhone) {
                this.customerPhone = customerPhone;
                return this;
            }
                        public Builder shippingAddress(String shippingAddress) {
                this.shippingAddress = shippingAddress;
                return this;
            }
                    
            /**
             * Fails with NullPointerException naming the first unset field, in the order cart,
             * accountNumber, billingAddress and on through shippingAddress.
             */
            public CheckOut build() {
                return new CheckOut(this);
            }
        
        }
        
            @Override
            public String toString() {
                // Prints every field by name, card and contact details included.
                return MoreObjects.toStringHelper(getClass())
                            
                                .add("cart", cart)
                                .add("accountNumber", accountNumber)
                                .add("billingAddress", billingAddress)
                                .add("cardExpirationDate", cardExpirationDate)
                                .add("cardholderName", cardholderName)
                                .add("customerEmail", customerEmail)
                                .add("customerName", customerName)
                                .add("customerPhone", customerPhone)
                                .add("shippingAddress", shippingAddress)
                        .toString();
            }


        
    }
            
                /**
                 * Event with the cart id and card details; processEvent acts on it only in
                 * ESTABLISHING_CUSTOMER_AND_VERIFYING_PAYMENT.
                 */
                public static class SubmitCharge implements Event<Order>, Serializable {
            
            /**
             * Parameter types in constructor order, five entries: one Integer then four Strings.
             */
            public static final String signatureKey = 
        
             "java.lang.Integer;java.lang.String;java.lang.String;java.lang.String;java.lang.String;";

            @Override 
            public String signatureKey() {
            	return signatureKey;
            }
        
                private final Integer cart;
                private final String accountNumber;
                private final String billingAddress;
                private final String cardExpirationDate;
                private final String cardholderName;
                
        
        public SubmitCharge(
                 Integer cart, 
                 String accountNumber, 
                 String billingAddress, 
                 String cardExpirationDate, 
                 String cardholderName
		) {
            
            // Arguments are checked in parameter order; the first null one ends construction with
            // NullPointerException.
            if (cart == null)
                throw new NullPointerException("cart cannot be null");
            this.cart = cart;
            
            if (accountNumber == null)
                throw new NullPointerException("accountNumber cannot be null");
            this.accountNumber = accountNumber;
            
            if (billingAddress == null)
                throw new NullPointerException("billingAddress cannot be null");
            this.billingAddress = billingAddress;
            
            if (cardExpirationDate == null)
                throw new NullPointerException("cardExpirationDate cannot be null");
            this.cardExpirationDate = cardExpirationDate;
            
            if (cardholderName == null)
                throw new NullPointerException("cardholderName cannot be null");
            this.cardholderName = cardholderName;
            
            
        }    

                    public Integer getCart() {
                return cart;
            }
                    public String getAccountNumber() {
                return accountNumber;
            }
                    public String getBillingAddress() {
                return billingAddress;
            }
                    public String getCardExpirationDate() {
                return cardExpirationDate;
            }
                    public String getCardholderName() {
                return cardholderName;
            }
            
        
        /**
         * Builder path applying the same null checks as the public constructor.
         */
        private SubmitCharge (Builder builder) {
            
            if (builder.cart == null)
                throw new NullPointerException("cart cannot be null");
            this.cart = builder.cart;
            
            if (builder.accountNumber == null)
                throw new NullPointerException("accountNumber cannot be null");
            this.accountNumber = builder.accountNumber;
            
            if (builder.billingAddress == null)
                throw new NullPointerException("billingAddress cannot be null");
            this.billingAddress = builder.billingAddress;
            
            if (builder.cardExpirationDate == null)
                throw new NullPointerException("cardExpirationDate cannot be null");
            this.cardExpirationDate = builder.cardExpirationDate;
            
            if (builder.cardholderName == null)
                throw new NullPointerException("cardholderName cannot be null");
            this.cardholderName = builder.cardholderName;
            
        }
        
        public static Builder builder() {
            return new Builder();
        }
        
        /**
         * Mutable collector; fields start null, and build() rejects any still unset.
         */
        public static class Builder {
                        
                        private Integer cart;
                        private String accountNumber;
                        private String billingAddress;
                        private String cardExpirationDate;
                        private String cardholderName;
                            
            public Builder cart(Integer cart) {
                this.cart = cart;
                return this;
            }
                        public Builder accountNumber(String accountNumber) {
                this.accountNumber = accountNumber;
                return this;
            }
                        public Builder billingAddress(String billingAddress) {
                this.billingAddress = billingAddress;
                return this;
            }
                        public Builder cardExpirationDate(String cardExpirationDate) {
                this.cardExpirationDate = cardExpirationDate;
                return this;
            }
                        public Builder cardholderName(String cardholderName) {
                this.cardholderName = cardholderName;
                return this;
            }
                    
            /**
             * Throws NullPointerException naming the first unset field, in the order cart through
             * cardholderName.
             */
            public SubmitCharge build() {
                return new SubmitCharge(this);
            }
        
        }
        
            @Override
            public String toString() {
                return MoreObjects.toStringHelper(getClass())
                            
                                .add("cart", cart)
                                .add("accountNumber", accountNumber)
                                .add("billingAddress", billingAddress)
                                .add("cardExpirationDate", cardExpirationDate)
                                .add("cardholderName", cardholderName)
                        .toString();
            }


        
    }
            
                /**
                 * Event with no data; processEvent uses it to move MAKING_CHARGE to
                 * PAYMENT_NOT_APPROVED.
                 */
                public static class PaymentDeclined implements Event<Order>, Serializable {
            
            public static final String signatureKey = 
        
             "";

            @Override 
            public String signatureKey() {
            	return signatureKey;
            }
        
                
        
        public PaymentDeclined(				
		) {
            
            
        }    

            
        
        private PaymentDeclined (Builder builder) {
            
        }
        
        public static Builder builder() {
            return new Builder();
        }
        
        public static class Builder {
                        
            
            public PaymentDeclined build() {
                return new PaymentDeclined(this);
            }
        
        }
        
            
        
    }
            
                /**
                 * Event with no data; it passes through event() like the others.
                 */
                public static class PaymentApproved implements Event<Order>, Serializable {
            
            public static final String signatureKey = 
        
             "";

            @Override 
            public String signatureKey() {
            	return signatureKey;
            }
        
                
        
        public PaymentApproved(				
		) {
            
            
        }    

            
        
        private PaymentApproved (Builder builder) {
            
        }
        
        public static Builder builder() {
            return new Builder();
        }
        
        public static class Builder {
                        
            
            public PaymentApproved build() {
                return new PaymentApproved(this);
            }
        
        }
        
            
        
    }
            
                /**
                 * Event with no data; processEvent uses it to move MAKING_CHARGE to
                 * BEING_PACKED_AND_SHIPPED.
                 */
                public static class OrderDelivered implements Event<Order>, Serializable {
            
            public static final String signatureKey = 
        
             "";

            @Override 
            public String signatureKey() {
            	return signatureKey;
            }
        
                
        
        public OrderDelivered(				
		) {
            
            
        }    

            
        
        private OrderDelivered (Builder builder) {
            
        }
        
        public static Builder builder() {
            return new Builder();
        }
        
        public static class Builder {
                        
            
            public OrderDelivered build() {
                return new OrderDelivered(this);
            }
        
        }
        
            
        
    }
            
        
    }
      
    /*-----------------------------------------------------------------------------------
     * Event signalling section start
     ------------------------------------------------------------------------------------*/

    @Override
    public Order signal(Event<Order> event) {
        // Hands the event to this instance's helper without a delay; returns this for chaining.
        helper().signal(event);
        return this;
    }
    
    @Override
    public Order signal(Event<Order> event, Duration delay) {
        // Wraps the delay in an Optional so the helper is told a delay is present.
        helper().signal(event, Optional.of(delay));
        return this;
    }

    @Override
    public Order signal(Event<Order> event, long time) {
        // Turns an absolute time in epoch milliseconds into a delay from now: with time equal to
        // now plus 5000, the event is signalled with a 5000 ms delay.
        return signal(event, Duration.create(time-System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    public Order cancelSignal(String eventSignatureKey) {
		return this;   
	}
    
    public Order cancelSignal(Event<Order> event) {
        // Cancels by the event's signature key, so any event of the same class is addressed.
        return cancelSignal(event.signatureKey());
    }

    /*-----------------------------------------------------------------------------------
     * Event processing section start
     ------------------------------------------------------------------------------------*/

    @Override
    public Order event(Event<Order> event) {
        // The helper is told before and after dispatch. An event of a type not listed skips
        // dispatch but still passes through both helper calls.
        helper().beforeEvent();
		if (event instanceof Events.CheckOut)
		    processEvent((Events.CheckOut) event);
		else if (event instanceof Events.SubmitCharge)
		    processEvent((Events.SubmitCharge) event);
		else if (event instanceof Events.PaymentDeclined)
		    processEvent((Events.PaymentDeclined) event);
		else if (event instanceof Events.PaymentApproved)
		    processEvent((Events.PaymentApproved) event);
		else if (event instanceof Events.OrderDelivered)
		    processEvent((Events.OrderDelivered) event);
	    // Runs only when the handler returns normally; an exception from a behaviour entry action
	    // leaves before this call.
	    helper().afterEvent();
        return this;
    }
    
            /**
             * Acts only on a new entity whose state is null; once any state is set, CheckOut is
             * ignored. The state changes before the entry action runs, so the behaviour sees the
             * new state.
             */
            private void processEvent(Events.CheckOut event) {
                if (state == null) {
                state = State.ESTABLISHING_CUSTOMER_AND_VERIFYING_PAYMENT.toString();
                // Runs the entry action under the instance lock, the same monitor that guards
                // helper().
                synchronized(this) {
                    _behaviour.onEntryEstablishingCustomerAndVerifyingPayment(event);
                }
                
            }
        }
            
            /**
             * Needs a non-null state: before any CheckOut, state.equals throws
             * NullPointerException. Moves ESTABLISHING_CUSTOMER_AND_VERIFYING_PAYMENT to
             * MAKING_CHARGE; in any other state the event is ignored.
             */
            private void processEvent(Events.SubmitCharge event) {
                if (state.equals(State.ESTABLISHING_CUSTOMER_AND_VERIFYING_PAYMENT.toString())) {
                state = State.MAKING_CHARGE.toString();
                synchronized(this) {
                    _behaviour.onEntryMakingCharge(event);
                }
                
            }
        }
            
    /**
     * Moves MAKING_CHARGE to PAYMENT_NOT_APPROVED and runs that entry action; other states ignore
     * the event, and a null state throws as above.
     */
    private void processEvent(Events.PaymentDeclined event) {
            if (state.equals(State.MAKING_CHARGE.toString())) {
            state = State.PAYMENT_NOT_APPROVED.toString();
            synchronized(this) {
                _behaviour.onEntryPaymentNotApproved(event);
            }
            
        }
    }
            
    private void processEvent(Events.PaymentApproved event) {
    }
            
            /**
             * Moves MAKING_CHARGE to BEING_PACKED_AND_SHIPPED and runs that entry action; in any
             * other state the event is ignored.
             */
            private void processEvent(Events.OrderDelivered event) {
                if (state.equals(State.MAKING_CHARGE.toString())) {
                state = State.BEING_PACKED_AND_SHIPPED.toString();
                synchronized(this) {
                    _behaviour.onEntryBeingPackedAndShipped(event);
                }
                
            }
        }
            
            
    /*-----------------------------------------------------------------------------------
     * Creation Event Processing section start
     ------------------------------------------------------------------------------------*/

    public static Order create(EntityManager em, CreationEvent<Order> event) {
        // Order of steps matters: construction needs the factory, and the event runs before
        // persist so a CheckOut sets the non-null state before the PrePersist validation and
        // insert. The persisted instance is returned.
        Order entity = new Order();        
        entity.event(event);
		em.persist(entity);
        return entity;
    }
    
    /*-----------------------------------------------------------------------------------
     * DML section start
     ------------------------------------------------------------------------------------*/

    public Order merge(EntityManager em) {
    	// JPA merge returns a managed copy, so callers must carry on with the returned object
    	// rather than this.
    	return em.merge(this);    
    }

    public Order persist(EntityManager em) {
    	em.persist(this);    
    	return this;
    }
    
    public Order persist() {
    	// Uses whatever EntityManager the Context currently supplies.
    	Context.em().persist(this);    
    	return this;
    }
    
    public Order remove(EntityManager em) {
        em.remove(this);
        return this;
    }

    public Order remove() {
        // Leaves removal to the Context and returns this for chaining.
        Context.remove(this);
        return this;
    }

    public Order delete() {
        return remove();
    }
    
    public Order refresh(EntityManager em) {
        // Overwrites this instance's fields with the stored row; the instance must already be
        // managed by em.
        em.refresh(this);
        return this;
    }

    public Order load(EntityManager em) {
        // merge comes first because refresh needs a managed instance. The managed copy is returned
        // with database values, so unsaved changes made on this object do not survive.
        return merge(em).refresh(em);
    }
    
    public Order load() {
    	// Leaves loading to the Context and returns what it yields.
    	return Context.load(this);
    }

    /**
     * Builds a factory that creates the Behaviour by reflection each time an Order is constructed.
     */
    public static BehaviourFactory createBehaviourFactory(final Class<? extends Behaviour> cls) {
        return new BehaviourFactory() {
        	
			@Override
			public Behaviour create(Order entity) {
                
                // getConstructors returns only public constructors, so the class must declare
                // exactly one public constructor; this is checked on every create.
                if (cls.getConstructors().length != 1)
                    throw new RuntimeException("expected only one constructor in the Behaviour implementation");
                try {
                    // Passes the new Order as the only argument, so that constructor must take a
                    // single Order. Any reflective failure is rethrown wrapped in RuntimeException
                    // and aborts construction of the Order.
                    return (Behaviour) cls.getConstructors()[0].newInstance(entity);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (SecurityException e) {
                    throw new RuntimeException(e);
                }
    
			}
        };
    }

	/**
	 * Returns an absent Optional when no row has the id. When the Context already has an
	 * EntityManager it is reused.
	 */
	public static Optional<Order> find(Integer id) {
		if (Context.em() != null)
			return Optional.fromNullable(Context.em().find(Order.class, id));
		else {
			// A temporary EntityManager is opened and closed in finally, so the returned Order is
			// detached and later changes to it are not tracked.
			EntityManager em = Context.createEntityManager();
			try {
				Order result = em.find(Order.class, id);
				return Optional.fromNullable(result);
			} finally {
				em.close();
			}
		}
	}

	/**
	 * Entry actions for four of the states, each called by one processEvent overload after the
	 * state has changed and under the instance lock.
	 */
	public static interface Behaviour {

		                public void onEntryBeingPackedAndShipped(Order.Events.OrderDelivered event);
		                public void onEntryEstablishingCustomerAndVerifyingPayment(Order.Events.CheckOut event);
		                public void onEntryPaymentNotApproved(Order.Events.PaymentDeclined event);
		                public void onEntryMakingCharge(Order.Events.SubmitCharge event);
		
	    	
	}
    
    /**
     * Makes one Behaviour per Order; the constructor calls it with the instance being built.
     */
    public static interface BehaviourFactory {
    	Behaviour create(Order entity);
    }

	/**
	 * Query field descriptors whose names match the Java field names, for building conditions
	 * passed to select.
	 */
	public static class Attribute {
		public static final StringExpressionField<Order> dateOrderPlaced = new StringExpressionField <Order>(new Field("dateOrderPlaced"));
		public static final StringExpressionField<Order> recipient = new StringExpressionField <Order>(new Field("recipient"));
		public static final StringExpressionField<Order> deliveryAddress = new StringExpressionField <Order>(new Field("deliveryAddress"));
		public static final StringExpressionField<Order> contactPhone = new StringExpressionField <Order>(new Field("contactPhone"));
		public static final NumericExpressionField<Order> id = new NumericExpressionField <Order>(new Field("id"));
    }
    
    /**
     * Reads signaller.getInfo(), so setSignaller_ must have run first, or the call fails with
     * NullPointerException.
     */
    public static SelectBuilder<Order> select(BooleanExpression<Order> where) {
		return new SelectBuilder<Order>(where)
				.entityClass(Order.class)
				.info(signaller.getInfo());
	}
	
	/**
	 * Passes a null condition to the builder.
	 */
	public static SelectBuilder<Order> select() {
		return select(null);
	} 

}
