/*
 * Drives the bookstore Order state machine through its events and checks the stored state.
 * Behaviour is registered before each test and copies CheckOut fields into the order; depending on
 * the account number it also signals the order itself or throws. The tests cover the state right
 * after create, waiting through asynchronous transitions, signals sent from an entry action, and
 * an entry action that fails.
 */
package bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import support.ModelContext;
import support.Wait;

public class OrderTest {

	/**
	 * Fills the order from its CheckOut; an account named "auto" sends the rest of the order to
	 * itself, one named "broken" sends and then fails.
	 */
	public static class Behaviour implements Order.Behaviour {
		private final Order order;

		public Behaviour(Order order) {
			this.order = order;
		}

		@Override
		public void onEntryEstablishingCustomerAndVerifyingPayment(Order.Events.CheckOut event) {
			order.setId(event.getCart());
			order.setRecipient(event.getCustomerName());
			order.setDeliveryAddress(event.getShippingAddress());
			order.setContactPhone(event.getCustomerPhone());
			// Account "1234" sends nothing from here; any other account makes the order signal its
			// own SubmitCharge, so "auto" and "broken" both send one.
			if (!event.getAccountNumber().equals("1234"))
				order.signal(submitCharge(event.getCart()));
			if (event.getAccountNumber().equals("auto"))
				order.signal(new Order.Events.OrderDelivered());
			// Thrown after SubmitCharge was signalled, so the test below can check that signal was
			// not kept.
			if (event.getAccountNumber().equals("broken"))
				throw new IllegalStateException("broken");
		}

		@Override
		public void onEntryMakingCharge(Order.Events.SubmitCharge event) {
		}

		@Override
		public void onEntryPaymentNotApproved(Order.Events.PaymentDeclined event) {
		}

		@Override
		public void onEntryBeingPackedAndShipped(Order.Events.OrderDelivered event) {
		}
	}

	@Rule
	public final ModelContext model = new ModelContext("bookstore", Context::setEntityManagerFactory,
			Context::close);

	@Before
	public void start() {
		Order.setBehaviourFactory(Behaviour.class);
	}

	/**
	 * The cart number becomes the order's id through the entry action.
	 */
	static Order.Events.CheckOut checkOut(int cart, String account) {
		return new Order.Events.CheckOut(cart, account, "1 High St", "122025", "J Smith", "js@example.com",
				"Jo Smith", "555 1234", "2 Low St");
	}

	static Order.Events.SubmitCharge submitCharge(int cart) {
		// Uses account "1234", the only one for which the CheckOut entry action signals nothing
		// itself.
		return new Order.Events.SubmitCharge(cart, "1234", "1 High St", "122025", "J Smith");
	}

	private static String state(int id) {
		return Order.find(id).get().getState();
	}

	@Test
	public void orderIsChargedThenDeclined() throws InterruptedException {
		Order order = Order.create(checkOut(1, "1234"));
		// Read right after create returns, the order is already stored in its first state with the
		// CheckOut fields.
		assertEquals("ESTABLISHING_CUSTOMER_AND_VERIFYING_PAYMENT", state(1));
		assertEquals("Jo Smith", Order.find(1).get().getRecipient());
		// OrderDelivered is sent before SubmitCharge, and the test still waits for MAKING_CHARGE
		// and then PAYMENT_NOT_APPROVED.
		order.signal(new Order.Events.OrderDelivered());
		order.signal(submitCharge(1));
		Wait.until(() -> state(1).equals("MAKING_CHARGE"));
		order.signal(new Order.Events.PaymentDeclined());
		Wait.until(() -> state(1).equals("PAYMENT_NOT_APPROVED"));
	}

	@Test
	public void signalsFromAnEntryActionAreDeliveredInOrderAfterCommit() throws InterruptedException {
		// With "auto" the entry action sends SubmitCharge then OrderDelivered, so the order ends
		// packed and shipped without the test signalling it.
		Order.create(checkOut(2, "auto"));
		Wait.until(() -> state(2).equals("BEING_PACKED_AND_SHIPPED"));
	}

	@Test
	public void failedEntryActionStoresNothingAndSendsNothing() {
		try {
			// The exception from the entry action reaches the caller of create.
			Order.create(checkOut(3, "broken"));
			fail();
		} catch (IllegalStateException e) {
			assertEquals("broken", e.getMessage());
		}
		// An empty queue and no stored Order show that neither the order nor the SubmitCharge
		// signalled before the throw was kept.
		assertEquals(0, Context.queueSize());
		assertEquals(0, Order.select().many().size());
	}
}
