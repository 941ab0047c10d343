/*
 * Checks that a B cannot be stored without an A. It then stores a linked pair, reads the B from
 * the A's set, selects it by aTwo and removes it.
 */
package ralvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("ralvania", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void bMustBelongToAnA() {
		A.AId aId = new A.AId("a1", "a2");
		B.BId bId = new B.BId("b1", "b2");
		// A lone B is expected to fail with RelationshipNotEstablishedException on commit.
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> new B(bId).persist(em)));
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A(aId);
			// The A is persisted first and the B related to it second, both in one transaction.
			em.persist(a);
			new B(bId).relateAcrossR1(a).persist(em);
		});

		EntityManager em = Context.createEntityManager();
		assertEquals(bId, em.find(A.class, aId).getB_R1().iterator().next().getId());
		em.close();
		assertEquals(bId, B.select(B.Attribute.a_R1_aTwo.eq("a2")).many().get(0).getId());
		Context.remove(B.find(bId).get());
		assertFalse(B.find(bId).isPresent());
	}
}
