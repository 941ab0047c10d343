/*
 * Links one A and one B through a C across R1 and through a D across R2, all in one transaction.
 * It then navigates both associations from each side and removes the C.
 */
package welvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("welvivio", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aAndBAreLinkedThroughCAndD() {
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A("a");
			B b = new B("b");
			C c = new C("c").setDescription_("first");
			D d = new D("d").setDescription_("second");
			a.relateAcrossR1(c);
			b.relateAcrossR1(c);
			// The same pair is linked a second time through a D across R2, so the two
			// relationships are checked independently.
			a.relateAcrossR2(d);
			b.relateAcrossR2(d);
			em.persist(a);
			em.persist(b);
			em.persist(c);
			em.persist(d);
		});

		EntityManager em = Context.createEntityManager();
		A a = em.find(A.class, "a");
		assertEquals("first", a.getC_R1().iterator().next().getDescription());
		assertEquals("second", a.getD_R2().iterator().next().getDescription());
		assertEquals("b", a.getB_R1().iterator().next().getId());
		assertEquals("a", em.find(B.class, "b").getA_R2().iterator().next().getId());
		em.close();
		// Removing C is expected to succeed while A and B still refer to it.
		Context.remove(C.find("c").get());
		assertFalse(C.find("c").isPresent());
	}
}
