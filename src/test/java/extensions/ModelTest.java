/*
 * Two tests of generated ids. One stores two records that share an email, then checks that their
 * ids differ and that the finders work. The other persists and then merges a record, and reads the
 * changed column back with JPQL.
 */
package extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManager;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.ValidationException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("extensions", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void generatedIdsAndFinders() {
		A first = new A().setEmail_("a@example.com").setPostcode_(2000);
		A second = new A().setEmail_("a@example.com").setPostcode_(3000);
		Jpa.commit(Context::createEntityManager, em -> {
			em.persist(first);
			em.persist(second);
		});
		// Both records share an email, so only the generated id tells them apart.
		assertNotEquals(first.getId(), second.getId());
		assertEquals(3000, (int) A.findById(second.getId()).get(0).getPostcode());
		assertEquals(first.getId(), A.findByEmailPostcode("a@example.com", 2000).get(0).getId());
		// No row has postcode 4000, so the finder is expected to return an empty list rather than
		// null.
		assertEquals(0, A.findByEmailPostcode("a@example.com", 4000).size());
		// An A with only a postcode of 1 set is expected to fail validation at commit.
		assertThrows(ValidationException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A().setPostcode_(1))));
	}

	@Test
	public void mergingTheFirstStoredAUpdatesItsRow() {
		A ann = new A().setEmail_("ann.lee@example.org").setPostcode_(2041);
		Jpa.commit(Context::createEntityManager, em -> ann.persist(em));
		// Expects 1 as the first generated id in this test.
		assertEquals(1, (int) ann.getId());
		Jpa.commit(Context::createEntityManager, em -> ann.setEmail_("ann.lee@example.net").merge(em));
		EntityManager em = Context.createEntityManager();
		assertEquals("ann.lee@example.net",
				em.createQuery("select a.email from A a", String.class).getSingleResult());
		em.close();
	}
}
