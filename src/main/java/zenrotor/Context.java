/*
 * Keeps a single static Signaller for this package's entity class A and forwards signal-queue,
 * creation, stop and close calls to it, while load and remove choose between the current
 * EntityManager and a temporary one. The listener factory must be set before
 * setEntityManagerFactory creates the Signaller and passes it to A. Unchecked reads of signaller
 * throw NullPointerException if setup has not run or close has cleared it.
 */
package zenrotor;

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
	 * Volatile so that reads outside the synchronized methods see the latest assignment or
	 * clearing.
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
		// listenerFactory is captured now, so it has to be in place before this call.
		signaller = new Signaller(emf, listenerFactory);
		zenrotor.A.setSignaller_(signaller);
	}

	public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
		// Once a Signaller exists its listener factory is fixed, so a late change is rejected
		// instead of silently ignored.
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
			// stop leaves the reference in place, while close drops it, so a Signaller must be
			// recreated afterwards.
			signaller = null;
		}
	}

	/**
	 * With a temporary EntityManager the entity is not managed by it, and JPA's remove rejects
	 * detached entities, so the merged copy is removed in a transaction of its own. The temporary
	 * manager is closed in any case.
	 */
	public static <T extends Entity<T>> T remove(T entity) {
		boolean emOpenAlready = em() != null;
		EntityManager em;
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
		// The caller gets back its own instance, not the merged copy.
		return entity;
	}
	
	public static <T extends Entity<T>> T load(T entity) {
		// A null current manager means this call creates, uses and closes its own.
		boolean emOpenAlready = em() != null;
		EntityManager em;
		if (emOpenAlready)
			em = em();
		else
			em = createEntityManager();
		try {
			// If no row matches the entity's id, merge yields a new managed instance and JPA's
			// refresh then throws EntityNotFoundException.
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
