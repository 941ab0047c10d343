/*
 * Checks that a large byte array survives storing and removal, and that an empty array is refused
 * by validation.
 */
package bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.ValidationException;

public class ModelTest {

	@Rule
	public final ModelContext model = new ModelContext("bytes", Context::setEntityManagerFactory,
			Context::close);

	@Test
	public void bytesAreStoredWithinTheirLength() {
		// Only the last byte is set. If the stored array were cut short, the 7 would be lost and
		// the array comparison would fail.
		byte[] data = new byte[100000];
		data[99999] = 7;
		Jpa.commit(Context::createEntityManager, em -> em.persist(new A("a").setATwo_(data)));
		assertArrayEquals(data, A.find("a").get().getATwo());
		Context.remove(A.find("a").get());
		assertFalse(A.find("a").isPresent());
		assertThrows(ValidationException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A("b").setATwo_(new byte[0]))));
	}
}
