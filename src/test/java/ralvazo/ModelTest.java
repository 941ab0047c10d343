/*
 * Checks that neither an A nor a B can be stored alone. It then links both through a C, reads the
 * C's description from the B, and reads the B from the A.
 */
package ralvazo;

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
	public final ModelContext model = new ModelContext("ralvazo", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aAndBEachNeedAC() {
		// Both lone records are expected to fail with RelationshipNotEstablishedException.
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A("lonely"))));
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new B("lonely"))));
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A("a");
			B b = new B("b");
			C c = new C("c").setDescription_("link");
			// Each side relates to the same C, and that shared C is what puts a and b in each
			// other's R1 set.
			a.relateAcrossR1(c);
			b.relateAcrossR1(c);
			em.persist(a);
			em.persist(b);
			em.persist(c);
		});

		EntityManager em = Context.createEntityManager();
		assertEquals("link", em.find(B.class, "b").getC_R1().iterator().next().getDescription());
		assertEquals("b", em.find(A.class, "a").getB_R1().iterator().next().getId());
		em.close();
	}
}
