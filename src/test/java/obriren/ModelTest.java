/*
 * Builds a chain of A records across the reflexive R1, each one's inverse side pointing at
 * another. A second transaction closes a loop, and the test then checks both directions.
 */
package obriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("obriren", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void parentIsReadBackFromBothSides() {
		A.AId x = new A.AId("x", "1");
		A.AId y = new A.AId("y", "1");
		A.AId z = new A.AId("z", "1");
		A.AId w = new A.AId("w", "1");
		Jpa.commit(Context::createEntityManager, em -> {
			A aw = new A(w);
			// w and z first point at themselves, so each has a target before it is persisted.
			aw.setHasParentInverse_R1(aw);
			em.persist(aw);
			A az = new A(z);
			az.setHasParentInverse_R1(az);
			em.persist(az);
			A ay = new A(y);
			ay.setHasParentInverse_R1(az);
			em.persist(ay);
			A ax = new A(x);
			ax.setHasParentInverse_R1(ay);
			em.persist(ax);
		});
		// After this step x points to y, y to z and z to x. getHasParent_R1 returns the record
		// pointing at it, so x gets z and y gets x.
		Jpa.commit(Context::createEntityManager, em -> em.find(A.class, z).setHasParentInverse_R1(em.find(A.class, x)));

		EntityManager em = Context.createEntityManager();
		assertEquals(y, em.find(A.class, x).getHasParentInverse_R1().getId());
		assertEquals(z, em.find(A.class, x).getHasParent_R1().getId());
		assertEquals(x, em.find(A.class, y).getHasParent_R1().getId());
		em.close();
		Context.remove(A.find(w).get());
		assertFalse(A.find(w).isPresent());
	}
}
