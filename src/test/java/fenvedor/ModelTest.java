package fenvedor;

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
		emf = Persistence.createEntityManagerFactory("fenvedor");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		emf.close();
	}

	@Test
	public void aAndBAreLinkedThroughC() {
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new B("lonely"))));
		Jpa.commit(Context::createEntityManager, em -> {
			A a = new A("a");
			B b = new B("b");
			C c = new C("c").setDescription_("link");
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
