// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * The entity manager that a signaller has bound to the current thread while it runs a creation or
 * a delivery.
 */
public class Info {

	private final EntityManagerFactory emf;
	private final ThreadLocal<EntityManager> current = new ThreadLocal<EntityManager>();

	Info(EntityManagerFactory emf) {
		this.emf = emf;
	}

	public EntityManager getCurrentEntityManager() {
		return current.get();
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return emf;
	}

	void setCurrentEntityManager(EntityManager em) {
		if (em == null)
			current.remove();
		else
			current.set(em);
	}
}
