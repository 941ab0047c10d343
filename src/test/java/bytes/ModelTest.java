package bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.Jpa;
import xuml.tools.model.compiler.runtime.ValidationException;

public class ModelTest {

	private EntityManagerFactory emf;

	@Before
	public void start() {
		emf = Persistence.createEntityManagerFactory("bytes");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		emf.close();
	}

	@Test
	public void bytesAreStoredWithinTheirLength() {
		byte[] data = new byte[100000];
		data[99999] = 7;
		Jpa.commit(Context::createEntityManager, em -> em.persist(new A("a").setATwo_(data)));
		assertArrayEquals(data, A.find("a").get().getATwo());
		assertThrows(ValidationException.class,
				() -> Jpa.commit(Context::createEntityManager, em -> em.persist(new A("b").setATwo_(new byte[0]))));
	}
}
