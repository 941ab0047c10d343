/*
 * A JUnit rule. Before each test it builds an EntityManagerFactory from the named persistence unit
 * and passes it to the start callback. After the test it runs the close callback and then closes
 * the factory.
 */
package support;

import java.util.function.Consumer;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.rules.ExternalResource;

/**
 * Starts a model's Context from its persistence unit, and closes both afterwards.
 */
public class ModelContext extends ExternalResource {

	private final String unit;
	private final Consumer<EntityManagerFactory> start;
	private final Runnable close;
	private EntityManagerFactory emf;

	public ModelContext(String unit, Consumer<EntityManagerFactory> start, Runnable close) {
		this.unit = unit;
		this.start = start;
		this.close = close;
	}

	@Override
	protected void before() {
		emf = Persistence.createEntityManagerFactory(unit);
		start.accept(emf);
	}

	@Override
	protected void after() {
		close.run();
		emf.close();
	}
}
