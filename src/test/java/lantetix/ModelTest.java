/*
 * Checks that a B stored without an A fails at the persistence layer. It then stores a linked pair
 * in one chain and reads the link back from both ends, by a select, and across a removal.
 */
package lantetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("lantetix", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void bMustHaveAnA() {
		A.AId aId = new A.AId("a1", "x");
		B.BId bId = new B.BId("b2", "b1");
		// For the missing A, a PersistenceException is expected here rather than a validation
		// exception.
		assertThrows(PersistenceException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new B(new B.BId("b4", "b3")))));
		// Only the B is persisted. The later find of aId expects the A to be saved with it.
		Jpa.commit(Context::createEntityManager, em -> new B(bId).relateAcrossR1(new A(aId)).persist(em));

		EntityManager em = Context.createEntityManager();
		assertEquals(aId, em.find(B.class, bId).getA_R1().getId());
		assertEquals(bId, em.find(A.class, aId).getB_R1().getId());
		em.close();
		assertEquals(bId, B.select(B.Attribute.a_R1_aOne.eq("a1")).many().get(0).getId());
		Context.remove(B.find(bId).get());
		assertFalse(B.find(bId).isPresent());
	}
}
