package lanmenix;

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

	/**
	 * Invoke a signalling episode based on the queue of signals previously
	 * enqueued through entity signalling.
	 * 
	 */
	public static int sendSignalsInQueue() {
		return signaller.sendSignalsInQueue();
	}

	/**
	 * Returns the size of queued signals.
	 * 
	 * @return
	 */
	public static long queueSize() {
		return signaller.queueSize();
	}

	/**
	 * Returns the list of enqueued signal entities.
	 * 
	 * @return
	 */
	public static List<QueuedSignal> queuedSignals() {
		return signaller.queuedSignals();
	}

	/**
	 * Helper method to persist a signal through the signaller.
	 * 
	 * @param fromEntityUniqueId
	 * @param id
	 * @param entityClass
	 * @param event
	 * @param time
	 * @param repeatIntervalMs
	 * @return
	 */
	public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id,
			Class<T> entityClass, Event<T> event, long time,
			Optional<Long> repeatIntervalMs) {
		return signaller.persistSignal(fromEntityUniqueId, id, entityClass, event, time,
				repeatIntervalMs);

	}

	/**
	 * Stops the signaller, if there is one.
	 */
	synchronized public static void stop() {
		if (signaller != null) {
			signaller.stop();
		}
	}

	/**
	 * Creates an entity from a creation event.
	 * @param cls
	 * @param event
	 * @return
	 */
	public static <T extends Entity<T>> T create(Class<T> cls,
			CreationEvent<T> event) {
		return signaller.create(cls, event);
	}

	/**
	 * volatile so that a signaller set or cleared under the class lock is seen by the
	 * unsynchronized readers.
	 */
	private volatile static Signaller signaller;
	
	private static SignalProcessorListenerFactory listenerFactory;
	
	/**
	 * Sets the entityManagerfactory for this JVM. This must be performed before calls to create and
	 * find can be used. 
	 * @param emf
	 */
	synchronized public static void setEntityManagerFactory(
			EntityManagerFactory emf) {
		// Builds a new Signaller with whatever listener factory is set now, possibly null, and
		// replaces any existing one.
		signaller = new Signaller(emf,listenerFactory);
		A.setSignaller_(signaller);
		B.setSignaller_(signaller);
	}
	/**
	 * Sets the entityActorListenerFactory for this JVM. This must be performed before calls to the
	 * setEntityManagerFactory(..) method.
	 * @param entityActorListenerFactory A factory which can construct instances of EntityActorListener
	 */
	public static void setEntityActorListenerFactory(
			SignalProcessorListenerFactory entityActorListenerFactory) {
		// The Signaller captures the listener factory when it is built, so a later change would
		// not reach it. After close() the factory may be set again.
		if (signaller != null)
			throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
		listenerFactory=entityActorListenerFactory;
	}
	/**
	 * Returns a new EntityManager.
	 * 
	 * @return
	 */
	public static EntityManager createEntityManager() {
		return signaller.getEntityManagerFactory().createEntityManager();
	}
	/**
	 * Closes the signaller, if there is one, and discards it.
	 */
	synchronized public static void close() {
		// Unlike stop, this discards the signaller, so setEntityManagerFactory must run again
		// before further use.
		if (signaller!=null) {
			signaller.close();
			signaller=null;
		}
	}

	/**
	 * Removes an entity using the current EntityManager, or a new one if none is open.
	 * @param entity Entity to be removed
	 * @return Entity, same as the parameter passed to this method
	 */
	public static <T extends Entity<T>> T remove(T entity) {
		// Checked once, so the manager is closed only if this call opened it. A current manager
		// belongs to its caller and stays open.
		final boolean emOpenAlready=em()!=null;
		EntityManager em;
		if (emOpenAlready)
			em=em();
		else
			em=Context.createEntityManager();
		// em.remove accepts only instances managed by that same manager.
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
		return entity;
	}
	
	/**
	 * Merges an entity and refreshes its state from the persistence store.
	 * @param entity Entity to be loaded into persisted context
	 * @return the merged and refreshed entity
	 */
	public static <T extends Entity<T>> T load(T entity) {
		final boolean emOpenAlready=em()!=null;
		EntityManager em;
		if (emOpenAlready)
			em=em();
		else
			em=Context.createEntityManager();
		// merge returns a managed copy. refresh runs on that copy and it is returned, not the
		// argument.
		try {
			final T loaded=em.merge(entity);
			em.refresh(loaded);
			return loaded;
		} finally {
			if (!emOpenAlready)
				em.close();
		}
	}
	
	/**
	 * Returns the entity manager which is participant in the current transaction.
	 * @return
	 */
	public static EntityManager em() {
		// Null when no manager is current. Throws when no signaller is set, as every
		// signaller-backed method here does.
		return signaller.getInfo().getCurrentEntityManager();
	}

}
