package lorlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.Jpa;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;

public class ModelTest {

	private EntityManagerFactory emf;

	@Before
	public void start() {
		emf = Persistence.createEntityManagerFactory("lorlero");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		emf.close();
	}

	@Test
	public void aMustHaveAB() {
		A.AId aId = new A.AId("a2", "a1");
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A(new A.AId("a4", "a3")))));
		Jpa.commit(Context::createEntityManager,
				em -> em.persist(new A(aId).relateAcrossR1(new B(new B.BId("b1", "b2")))));

		EntityManager em = Context.createEntityManager();
		assertEquals(new B.BId("b1", "b2"), em.find(A.class, aId).getB_R1().iterator().next().getId());
		em.close();
		assertEquals(aId, A.select(A.Attribute.b_R1_bTwo.eq("b2")).many().get(0).getId());
	}
}
