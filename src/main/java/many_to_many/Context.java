/*
 * Holds the single Signaller for the many_to_many model and hands it to A and B, then exposes its
 * queue, entity creation and entity manager access as static calls. setEntityActorListenerFactory
 * must be called before setEntityManagerFactory, and close() clears the signaller so that a later
 * setup starts fresh.
 */
package many_to_many;

import com.google.common.base.Optional;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.Entity;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.QueuedSignal;
import xuml.tools.model.compiler.runtime.SignalProcessorListenerFactory;
import xuml.tools.model.compiler.runtime.Signaller;

public class Context {

	private static volatile Signaller signaller;

	public static int sendSignalsInQueue() {
		return signaller.sendSignalsInQueue();
	}

	public static long queueSize() {
		return signaller.queueSize();
	}

	public static List<QueuedSignal> queuedSignals() {
		return signaller.queuedSignals();
	}

	public static <T extends Entity<T>> long persistSignal(
			String fromEntityUniqueId, Object id, Class<T> cls, Event<T> event,
			long time, Optional<Long> repeatIntervalMs) {
		return signaller.persistSignal(fromEntityUniqueId, id, cls, event,
				time, repeatIntervalMs);
	}

	public static synchronized void stop() {
		if (signaller != null)
			signaller.stop();
	}

	public static <T extends Entity<T>> T create(Class<T> cls,
			CreationEvent<T> event) {
		return signaller.create(cls, event);
	}
	
	public static synchronized void setEntityManagerFactory(EntityManagerFactory emf) {
		// Replaces any previous signaller without stopping or closing it; A and B receive the same
		// instance.
		signaller = new Signaller(emf, listenerFactory);
		A.setSignaller_(signaller);
		B.setSignaller_(signaller);
	}

	private static SignalProcessorListenerFactory listenerFactory;

	public static void setEntityActorListenerFactory(
			SignalProcessorListenerFactory f) {
		// The listener factory is read only when the signaller is built, which is why it is
		// rejected once a signaller exists.
		if (signaller != null)
			throw new RuntimeException(
					"EntityActorListenerFactory must be set before EntityManagerFactory");
		listenerFactory = f;
	}

	public static EntityManager createEntityManager() {
		return signaller.getEntityManagerFactory().createEntityManager();
	}

	public static synchronized void close() {
		if (signaller != null) {
			signaller.close();
			signaller = null;
		}
	}
	
	public static <T extends Entity<T>> T remove(T entity){
		EntityManager em;
		// With a current entity manager, the caller's transaction is used and the entity must
		// already be managed there; otherwise a new manager runs its own transaction and merges
		// the entity first, so that a detached one can be removed.
		boolean emOpenAlready = em() != null;
		if (emOpenAlready)
			em = em();
		else
			em = createEntityManager();
		try {
			if (!emOpenAlready)
				em.getTransaction().begin();
			em.remove(emOpenAlready ? entity : em.merge(entity));
			if (!emOpenAlready)
				em.getTransaction().commit();
		} finally {
			if (!emOpenAlready)
				em.close();
		}
		// Returns the argument, not the merged copy that was removed.
		return entity;		
	}
	
	public static <T extends Entity<T>> T load(T entity){
		EntityManager em;
		boolean emOpenAlready = em() != null;
		if (emOpenAlready)
			em = em();
		else
			em = createEntityManager();
		try {
			// The merged and refreshed copy is returned; when the manager was opened here it is
			// closed before returning, which leaves that copy detached.
			T t = em.merge(entity);
			em.refresh(t);
			return t;
		} finally {
			if (!emOpenAlready)
				em.close();
		}
	}
	
	public static EntityManager em() {
		// Null means no entity manager is current, which remove, load and the entities' find
		// methods treat as the cue to open their own.
		return signaller.getInfo().getCurrentEntityManager();
	}

}
