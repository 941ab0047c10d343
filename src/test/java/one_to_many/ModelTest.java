/*
 * Stores one A and two Bs linked to it. It then checks that the A sees both Bs, that a B sees the
 * A, and that a select by a B attribute finds the A once.
 */
package one_to_many;

import static org.junit.Assert.assertEquals;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("one_to_many", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aHasManyBs() {
		A.AId aId = new A.AId("a2", "a1");
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A(aId);
			em.persist(a);
			new B(new B.BId("b1", "x")).relateAcrossR1(a).persist(em);
			new B(new B.BId("b2", "x")).relateAcrossR1(a).persist(em);
		});

		EntityManager em = Context.createEntityManager();
		assertEquals(2, em.find(A.class, aId).getB_R1().size());
		assertEquals(aId, em.find(B.class, new B.BId("b2", "x")).getA_R1().getId());
		em.close();
		// Only one B has bOne "b2", so exactly one A is expected to match.
		assertEquals(1, A.select(A.Attribute.b_R1_bOne.eq("b2")).many().size());
	}
}
