package one_to_many;

import static org.junit.Assert.assertEquals;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.Jpa;

public class ModelTest {

	private EntityManagerFactory emf;

	@Before
	public void start() {
		emf = Persistence.createEntityManagerFactory("one_to_many");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		emf.close();
	}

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
		assertEquals(1, A.select(A.Attribute.b_R1_bOne.eq("b2")).many().size());
	}
}
