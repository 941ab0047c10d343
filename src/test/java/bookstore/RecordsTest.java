/*
 * Stores bookstore records that have no state machine and reads them back, then checks attribute
 * rules and a date-based select. Each test commits through Jpa.commit with a new Context manager.
 * A ClassRule gives all three tests one Context, and each test uses its own ids.
 */
package bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;

import org.junit.ClassRule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.ValidationException;

public class RecordsTest {

	@ClassRule
	public static final ModelContext model = new ModelContext("bookstore", Context::setEntityManagerFactory,
			Context::close);

	private static void commit(Consumer<EntityManager> work) {
		Jpa.commit(Context::createEntityManager, work);
	}

	/**
	 * Purchases made is 3, which the read-back below checks.
	 */
	static Customer customer(String email) {
		Customer customer = new Customer(email).setName_("Jo").setPurchasesMade_(3);
		customer.setShippingAddress("2 Low St");
		customer.setPhone("555 1234");
		return customer;
	}

	/**
	 * The expiry string is the only varying field, so the rule tests can change just its shape.
	 */
	static CreditCardCharge charge(int id, String expiry) {
		CreditCardCharge charge = new CreditCardCharge(id).setAccountNumber_("1234").setChargeAmount_(25.0)
				.setApprovalCode_("ok");
		charge.setCardholderName("J Smith");
		charge.setBillingAddress("1 High St");
		charge.setCardExpirationDate(expiry);
		return charge;
	}

	@Test
	public void recordsAreStoredAndReadBack() {
		commit(em -> {
			em.persist(customer("jo@example.com"));
			em.persist(new ShoppingCart(7));
			em.persist(new ProductSelection(8).setQuantity_(2).setUnitPriceOfSelection_(12.5));
			em.persist(charge(9, "122025"));
		});
		EntityManager em = Context.createEntityManager();
		assertEquals(3, (int) em.find(Customer.class, "jo@example.com").getPurchasesMade());
		assertEquals(7, (int) em.find(ShoppingCart.class, 7).getId());
		assertEquals(2, (int) em.find(ProductSelection.class, 8).getQuantity());
		assertEquals("122025", em.find(CreditCardCharge.class, 9).getCardExpirationDate());
		em.close();
		// The cart found outside any transaction is removed through Context.remove, and the find
		// afterwards shows the row is gone.
		Context.remove(ShoppingCart.find(7).get());
		assertFalse(ShoppingCart.find(7).isPresent());
	}

	@Test
	public void attributeRulesAreEnforced() {
		// A six-digit expiry is accepted elsewhere; five digits or a non-digit character are
		// rejected.
		assertThrows(ValidationException.class, () -> commit(em -> em.persist(charge(10, "12202"))));
		assertThrows(ValidationException.class, () -> commit(em -> em.persist(charge(11, "12x025"))));
		// Negative purchases, an empty name and a negative quantity each fail on commit.
		assertThrows(ValidationException.class,
				() -> commit(em -> em.persist(customer("neg@example.com").setPurchasesMade_(-1))));
		assertThrows(ValidationException.class,
				() -> commit(em -> em.persist(customer("noname@example.com").setName_(""))));
		assertThrows(ValidationException.class,
				() -> commit(em -> em.persist(new ProductSelection(12).setQuantity_(-1))));
	}

	@Test
	public void chargesAreSelectedByTheirDate() {
		commit(em -> {
			// The charges are made one day apart, so selecting by the first day's string must
			// return only charge 13.
			em.persist(charge(13, "122025").setDateChargeMade_(java.sql.Date.valueOf("2025-03-14")));
			em.persist(charge(14, "122025").setDateChargeMade_(java.sql.Date.valueOf("2025-03-15")));
		});
		List<CreditCardCharge> charges = CreditCardCharge
				.select(CreditCardCharge.Attribute.dateChargeMade.eq("2025-03-14")).many();
		assertEquals(1, charges.size());
		assertEquals(13, (int) charges.get(0).getId());
	}
}
