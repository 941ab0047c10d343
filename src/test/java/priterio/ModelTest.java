/*
 * Stores a parent A with two children across the reflexive R1, persisting only the parent. It then
 * checks the child count, the parent's null parent, a child's back link, and removal of one child.
 */
package priterio;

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
	public final ModelContext model = new ModelContext("priterio", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void childrenAndParentAreReadBack() {
		A.AId parentId = new A.AId("p", "1");
		Jpa.commit(Context::createEntityManager, em -> {
			A parent = new A(parentId);
			// Both sides of the link are set for each child, yet the parent is the only record
			// passed to persist.
			for (String child : new String[] { "c", "d" }) {
				A a = new A(new A.AId(child, "1"));
				a.setHasChildrenInverse_R1(parent);
				parent.getHasChildren_R1().add(a);
			}
			em.persist(parent);
		});

		EntityManager em = Context.createEntityManager();
		A parent = em.find(A.class, parentId);
		assertEquals(2, parent.getHasChildren_R1().size());
		assertNull(parent.getHasChildrenInverse_R1());
		assertEquals(parentId, em.find(A.class, new A.AId("d", "1")).getHasChildrenInverse_R1().getId());
		em.close();
		Context.remove(A.find(new A.AId("d", "1")).get());
		assertFalse(A.find(new A.AId("d", "1")).isPresent());
	}
}
