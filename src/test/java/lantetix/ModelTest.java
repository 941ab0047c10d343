package lantetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.Jpa;

public class ModelTest {

	private EntityManagerFactory emf;

	@Before
	public void start() {
		emf = Persistence.createEntityManagerFactory("lantetix");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		emf.close();
	}

	@Test
	public void bMustHaveAnA() {
		A.AId aId = new A.AId("a1", "x");
		B.BId bId = new B.BId("b2", "b1");
		assertThrows(PersistenceException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new B(new B.BId("b4", "b3")))));
		Jpa.commit(Context::createEntityManager, em -> new B(bId).relateAcrossR1(new A(aId)).persist(em));

		EntityManager em = Context.createEntityManager();
		assertEquals(aId, em.find(B.class, bId).getA_R1().getId());
		assertEquals(bId, em.find(A.class, aId).getB_R1().getId());
		em.close();
		assertEquals(bId, B.select(B.Attribute.a_R1_aOne.eq("a1")).many().get(0).getId());
	}
}
