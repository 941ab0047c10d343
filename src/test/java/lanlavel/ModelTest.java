/*
 * Builds a parent and a child A across the reflexive R1 and stores a B with a contact frequency,
 * then reads everything back. It also checks that two out-of-range frequencies are refused.
 */
package lanlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.ValidationException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("lanlavel", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void childrenParentAndContactFrequencyAreReadBack() {
		A.AId parentId = new A.AId("p", "1");
		A.AId childId = new A.AId("c", "1");
		Jpa.commit(Context::createEntityManager, em -> {
			A parent = new A(parentId);
			A child = new A(childId);
			// Both sides of the link are set by hand. Only the parent is passed to persist, so the
			// later find of childId expects the child to be saved along with it.
			child.setHasChildrenInverse_R1(parent);
			parent.getHasChildren_R1().add(child);
			em.persist(parent);
			em.persist(new B(1).setContactFrequencyPerYear_(12.5));
		});

		EntityManager em = Context.createEntityManager();
		assertEquals(childId, em.find(A.class, parentId).getHasChildren_R1().iterator().next().getId());
		assertEquals(parentId, em.find(A.class, childId).getHasChildrenInverse_R1().getId());
		// A delta of 0 demands an exact match, and 12.5 is exactly representable as a double.
		assertEquals(12.5, em.find(B.class, 1).getContactFrequencyPerYear(), 0);
		em.close();
		assertEquals(1, B.select().many().size());
		// Both values, one large positive and one large negative, are expected to fail validation.
		assertThrows(ValidationException.class, () -> Jpa.commit(Context::createEntityManager,
				em2 -> em2.persist(new B(2).setContactFrequencyPerYear_(1e11 + 1))));
		assertThrows(ValidationException.class, () -> Jpa.commit(Context::createEntityManager,
				em2 -> em2.persist(new B(3).setContactFrequencyPerYear_(-1e13 - 1))));
	}
}
