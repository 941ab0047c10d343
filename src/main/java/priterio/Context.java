/*
 * Holds one static Signaller that the package's entity class A shares, and passes queue, creation
 * and shutdown calls to it; load and remove pick an EntityManager first.
 * setEntityActorListenerFactory must run before setEntityManagerFactory, which builds the
 * Signaller and hands it to A. The methods that read signaller without a null check throw
 * NullPointerException before setup or after close.
 */
package priterio;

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
	 * Volatile so that the unsynchronized readers see the instance written by the synchronized
	 * setter or cleared by close.
	 */
	private static volatile Signaller signaller;
	private static SignalProcessorListenerFactory listenerFactory;

	public static int sendSignalsInQueue() {
		return signaller.sendSignalsInQueue();
	}

	public static long queueSize() {
		return signaller.queueSize();
	}

	public static List<QueuedSignal> queuedSignals() {
		return signaller.queuedSignals();
	}

	public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId,
			Object toId, Class<T> toEntityClass, Event<T> event, long time, Optional<Long> repeatIntervalMs) {
		return signaller.persistSignal(fromEntityUniqueId, toId, toEntityClass, event, time, repeatIntervalMs);
	}

	public synchronized static void stop() {
		if (signaller != null)
			signaller.stop();
	}

	public static <T extends Entity<T>>  T create(Class<T> cls, CreationEvent<T> event){
		return signaller.create(cls, event);
	}

	public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
		// The listener factory is read only here, at construction, so the setter below refuses to
		// change it once a Signaller exists.
		signaller = new Signaller(emf, listenerFactory);
		A.setSignaller_(signaller);
	}

	public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
		if (signaller != null) {
			throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
		} else {
			Context.listenerFactory = listenerFactory;
		}
	}

	public static EntityManager createEntityManager() {
		return signaller.getEntityManagerFactory().createEntityManager();
	}

	public synchronized static void close() {
		if (signaller != null) {
			signaller.close();
			// Nulled, unlike in stop, so the next setEntityManagerFactory starts with a new
			// Signaller.
			signaller = null;
		}
	}

	public static <T extends Entity<T>> T remove(T entity) {
		// Whether a current manager exists decides both which manager is used and whether this
		// method owns the transaction and the close.
		boolean emOpenAlready = em() != null;
		EntityManager em;
		if (emOpenAlready)
			em = em();
		else
			em = createEntityManager();
		// A temporary EntityManager does not manage the given entity, and JPA's remove rejects
		// detached entities, so it removes the merged copy in a transaction of its own. That
		// manager is closed in any case.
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
	
	public static <T extends Entity<T>> T load(T entity) {
		boolean emOpenAlready = em() != null;
		EntityManager em;
		if (emOpenAlready)
			em = em();
		else
			em = createEntityManager();
		try {
			// The result is the managed copy from merge, reloaded by refresh; with a temporary
			// manager it becomes detached once the finally block closes that manager.
			T mergedEntity = em.merge(entity);
			em.refresh(mergedEntity);
			return mergedEntity;
		} finally {
			if (!emOpenAlready)
				em.close();
		}
	}

	/**
	 * Returns the current EntityManager held by the Signaller's info, or null if there is none.
	 * 
	 * @return
	 */
	public static EntityManager em() {
		return signaller.getInfo().getCurrentEntityManager();
	}
}
