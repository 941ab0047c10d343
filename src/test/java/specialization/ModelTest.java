/*
 * Checks that an A must be linked across R1 to exactly one of B or C. One link of each kind stores
 * and reads back, while no link and both links are each refused.
 */
package specialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;
import xuml.tools.model.compiler.runtime.TooManySpecializationsException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("specialization", Context::setEntityManagerFactory,
			Context::close);

	/**
	 * Persists the given entities in order within one transaction, so linked records commit
	 * together.
	 */
	private static void store(Object... entities) {
		Jpa.commit(Context::createEntityManager, em -> {
			for (Object entity : entities)
				em.persist(entity);
		});
	}

	@Test
	public void aIsExactlyOneOfBOrC() {
		A withB = new A("1");
		A withC = new A("2");
		B b = new B("b");
		C c = new C("c");
		withB.relateAcrossR1(b);
		withC.relateAcrossR1(c);
		store(withB, b, withC, c);
		EntityManager em = Context.createEntityManager();
		assertEquals("b", em.find(A.class, "1").getB_R1().getId());
		assertEquals("c", em.find(A.class, "2").getC_R1().getId());
		em.close();

		assertThrows(RelationshipNotEstablishedException.class, () -> store(new A("3")));
		A both = new A("4");
		both.relateAcrossR1(new B("b4"));
		both.relateAcrossR1(new C("c4"));
		// Linking both a B and a C is expected to raise TooManySpecializationsException. Linking
		// neither raises RelationshipNotEstablishedException instead.
		assertThrows(TooManySpecializationsException.class, () -> store(both));
	}
}
