/*
 * Checks that an A must have both a parent and at least one child across the reflexive R1. A
 * self-linked root can be stored, but a record missing either side is refused.
 */
package lorratix;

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
	public final ModelContext model = new ModelContext("lorratix", Context::setEntityManagerFactory,
			Context::close);

	/**
	 * Commits a single A in its own transaction, so each assertThrows sees one failing store.
	 */
	private static void store(A a) {
		Jpa.commit(Context::createEntityManager, em -> em.persist(a));
	}

	@Test
	public void parentAndChildrenAreMandatory() {
		A.AId id = new A.AId("a", "1");
		A root = new A(id);
		// The root is its own parent and its own child, which fills both mandatory sides with one
		// record.
		root.setHasChildrenInverse_R1(root);
		root.getHasChildren_R1().add(root);
		store(root);
		EntityManager em = Context.createEntityManager();
		A read = em.find(A.class, id);
		assertEquals(id, read.getHasChildrenInverse_R1().getId());
		assertEquals(id, read.getHasChildren_R1().iterator().next().getId());
		em.close();

		A orphan = new A(new A.AId("b", "1"));
		orphan.getHasChildren_R1().add(orphan);
		assertThrows(RelationshipNotEstablishedException.class, () -> store(orphan));
		A childless = new A(new A.AId("c", "1"));
		childless.setHasChildrenInverse_R1(root);
		assertThrows(RelationshipNotEstablishedException.class, () -> store(childless));
	}
}
