/*
 * Stores A rows one per transaction and checks that two pairs of columns are each unique. Row 2
 * shares single values with row 1 but neither pair, so it is kept, while rows 3 and 4 each repeat
 * a pair and fail.
 */
package albera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.PersistenceException;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("albera", Context::setEntityManagerFactory,
			Context::close);

	/**
	 * Arguments run id, three, two, four, five.
	 */
	static A a(String id, String three, String two, String four, String five) {
		return new A(id).setAThree_(three).setATwo_(two).setAFour_(four).setAFive_(five);
	}

	private static void store(A a) {
		Jpa.commit(Context::createEntityManager, em -> em.persist(a));
	}

	@Test
	public void eachPairOfColumnsIsUnique() {
		store(a("1", "x", "y", "p", "q"));
		store(a("2", "x", "z", "p", "r"));
		// Row 3 repeats row 1's ("x","y") in three and two; row 4 repeats its ("p","q") in four
		// and five.
		assertThrows(PersistenceException.class, () -> store(a("3", "x", "y", "s", "t")));
		assertThrows(PersistenceException.class, () -> store(a("4", "u", "v", "p", "q")));
		assertEquals(2, A.select().many().size());
		assertEquals("z", A.find("2").get().getATwo());
	}
}
