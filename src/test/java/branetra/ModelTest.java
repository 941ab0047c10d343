/*
 * Persists two linked records and two unlinked ones in one transaction. It then reads each back
 * through a fresh EntityManager, expecting the R1 link to be seen from both ends and to be null on
 * the unlinked pair.
 */
package branetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("branetra", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aAndBMayStandAloneOrTogether() {
		A.AId linkedA = new A.AId("a1", "x");
		B.BId linkedB = new B.BId("b1", "x");
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A(linkedA);
			B b = new B(linkedB);
			a.relateAcrossR1(b);
			em.persist(a);
			em.persist(b);
			em.persist(new A(new A.AId("a2", "x")));
			em.persist(new B(new B.BId("b2", "x")));
		});

		EntityManager em = Context.createEntityManager();
		assertEquals(linkedB, em.find(A.class, linkedA).getB_R1().getId());
		assertEquals(linkedA, em.find(B.class, linkedB).getA_R1().getId());
		assertNull(em.find(A.class, new A.AId("a2", "x")).getB_R1());
		assertNull(em.find(B.class, new B.BId("b2", "x")).getA_R1());
		em.close();
		// The query matches on an attribute of the related B. Only a1 is linked to b1, so a1 is
		// expected as the first and sole match.
		assertEquals(linkedA, A.select(A.Attribute.b_R1_bOne.eq("b1")).many().get(0).getId());
	}
}
