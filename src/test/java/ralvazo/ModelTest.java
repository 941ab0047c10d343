package ralvazo;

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
		emf = Persistence.createEntityManagerFactory("ralvazo");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		emf.close();
	}

	@Test
	public void aAndBEachNeedAC() {
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A("lonely"))));
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new B("lonely"))));
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A("a");
			B b = new B("b");
			C c = new C("c").setDescription_("link");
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
