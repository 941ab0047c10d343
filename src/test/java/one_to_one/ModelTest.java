/*
 * Checks that an A cannot be stored without its B. It then stores a linked pair and reads the link
 * from both sides and by a select on the B's attribute.
 */
package one_to_one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("one_to_one", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aMustHaveItsB() {
		A.AId aId = new A.AId("a2", "a1");
		B.BId bId = new B.BId("b2", "b1");
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> new A(aId).persist(em)));
		Jpa.commit(Context::createEntityManager, em -> {
			B b = new B(bId);
			// The A is persisted before the B in the same transaction, and the commit is expected
			// to accept that order.
			new A(aId).relateAcrossR1(b).persist(em);
			em.persist(b);
		});

		EntityManager em = Context.createEntityManager();
		assertEquals(bId, em.find(A.class, aId).getB_R1().getId());
		assertEquals(aId, em.find(B.class, bId).getA_R1().getId());
		em.close();
		assertEquals(aId, A.select(A.Attribute.b_R1_bOne.eq("b1")).many().get(0).getId());
	}
}
