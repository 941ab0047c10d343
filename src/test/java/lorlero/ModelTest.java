/*
 * Two tests. One checks that an A needs a B before it can be stored, then reads, selects and
 * removes. The other links one A to two Bs and checks that two conditions on R1 attributes must
 * hold for the same B.
 */
package lorlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("lorlero", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void aMustHaveAB() {
		A.AId aId = new A.AId("a2", "a1");
		// An A with no B is expected to fail with RelationshipNotEstablishedException.
		assertThrows(RelationshipNotEstablishedException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A(new A.AId("a4", "a3")))));
		Jpa.commit(Context::createEntityManager,
				em -> em.persist(new A(aId).relateAcrossR1(new B(new B.BId("b1", "b2")))));

		EntityManager em = Context.createEntityManager();
		assertEquals(new B.BId("b1", "b2"), em.find(A.class, aId).getB_R1().iterator().next().getId());
		em.close();
		assertEquals(aId, A.select(A.Attribute.b_R1_bTwo.eq("b2")).many().get(0).getId());
		// Removing the B is expected to succeed even though an A still refers to it.
		Context.remove(B.find(new B.BId("b1", "b2")).get());
		assertFalse(B.find(new B.BId("b1", "b2")).isPresent());
	}

	@Test
	public void conditionsThroughOneRelationshipHoldForTheSameB() {
		Jpa.commit(Context::createEntityManager, em -> em.persist(new A(new A.AId("red", "north"))
				.relateAcrossR1(new B(new B.BId("ann", "p1"))).relateAcrossR1(new B(new B.BId("bob", "p2")))));
		// ann pairs with p1 and bob with p2, so ann and p2 belong to different Bs. Zero rows shows
		// that the joined conditions bind to one B, not to any mix of the two.
		assertEquals(0, A.select(A.Attribute.b_R1_bOne.eq("ann").and(A.Attribute.b_R1_bTwo.eq("p2"))).many().size());
		assertEquals("red",
				A.select(A.Attribute.b_R1_bOne.eq("ann").and(A.Attribute.b_R1_bTwo.eq("p1"))).many().get(0).getId()
						.getATwo());
	}
}
