/*
 * Runs work in one transaction on a new EntityManager: begin, work, commit. If anything throws,
 * the finally block rolls back a still-active transaction and closes the manager, and the
 * exception then propagates.
 */
package support;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.persistence.EntityManager;

/**
 * Runs a test's work in a transaction of its own.
 */
public final class Jpa {

	private Jpa() {
	}

	public static void commit(Supplier<EntityManager> managers, Consumer<EntityManager> work) {
		EntityManager em = managers.get();
		try {
			em.getTransaction().begin();
			work.accept(em);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}
}
