/*
 * Links a1 to b1 and b2 and links a2 to b1, persisting only the As. It then counts each side of R1
 * from a fresh EntityManager.
 */
package many_to_many;

import static org.junit.Assert.assertEquals;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("many_to_many", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void asAndBsAreLinkedBothWays() {
		Jpa.commit(Context::createEntityManager, em -> {
			A a1 = new A("a1");
			A a2 = new A("a2");
			B b1 = new B("b1");
			a1.relateAcrossR1(b1).relateAcrossR1(new B("b2"));
			a2.relateAcrossR1(b1);
			em.persist(a1);
			em.persist(a2);
		});

		EntityManager em = Context.createEntityManager();
		// The counts follow from the links: a1 has b1 and b2, b1 has a1 and a2, and b2 has only
		// a1.
		assertEquals(2, em.find(A.class, "a1").getB_R1().size());
		assertEquals(2, em.find(B.class, "b1").getA_R1().size());
		assertEquals(1, em.find(B.class, "b2").getA_R1().size());
		em.close();
	}
}
