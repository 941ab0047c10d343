/*
 * Stores one A, one B linked to it across R1, and one B without a link. It then checks the A's
 * set, the unlinked B's null side, a select by the A's attribute, and removal of the unlinked B.
 */
package lanmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("lanmenix", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void bMayBelongToAnA() {
		A.AId aId = new A.AId("a1", "a2");
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A(aId);
			em.persist(a);
			new B(new B.BId("with", "x")).relateAcrossR1(a).persist(em);
			new B(new B.BId("without", "x")).persist(em);
		});

		EntityManager em = Context.createEntityManager();
		assertEquals(new B.BId("with", "x"), em.find(A.class, aId).getB_R1().iterator().next().getId());
		assertEquals(1, em.find(A.class, aId).getB_R1().size());
		// The B stored without a relation keeps a null A, so R1 is optional on this side.
		assertNull(em.find(B.class, new B.BId("without", "x")).getA_R1());
		em.close();
		assertEquals(new B.BId("with", "x"), B.select(B.Attribute.a_R1_aOne.eq("a1")).many().get(0).getId());
		Context.remove(B.find(new B.BId("without", "x")).get());
		assertFalse(B.find(new B.BId("without", "x")).isPresent());
	}
}
