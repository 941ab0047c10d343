/*
 * Checks that a B cannot be stored on its own. It then joins an A and a B through a C that carries
 * a description, and navigates the link from either side.
 */
package fenvedor;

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
	public final ModelContext model = new ModelContext("fenvedor", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aAndBAreLinkedThroughC() {
		// A lone B is expected to fail with RelationshipNotEstablishedException when the commit
		// runs.
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new B("lonely"))));
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A("a");
			B b = new B("b");
			C c = new C("c").setDescription_("link");
			// The C is related to both ends before anything is persisted, so each end already has
			// its link when it is stored.
			c.relateAcrossR1(a);
			c.relateAcrossR1(b);
			em.persist(a);
			em.persist(b);
			em.persist(c);
		});

		EntityManager em = Context.createEntityManager();
		assertEquals("link", em.find(A.class, "a").getC_R1().iterator().next().getDescription());
		assertEquals("c", em.find(B.class, "b").getC_R1().iterator().next().getId());
		assertEquals("a", em.find(B.class, "b").getA_R1().iterator().next().getId());
		em.close();
	}
}
