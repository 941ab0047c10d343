package specialization;

import com.google.common.base.Optional;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import xuml.tools.model.compiler.runtime.Entity;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.QueuedSignal;
import xuml.tools.model.compiler.runtime.SignalProcessorListenerFactory;
import xuml.tools.model.compiler.runtime.Signaller;

public class Context {

	/**
	 * Volatile so that unsynchronized readers see the latest instance. It is null before
	 * setEntityManagerFactory and after close(), and during those times most methods here throw
	 * NullPointerException.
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

	public static <T extends  Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls, Event<T> event, long time, Optional<Long> repeatIntervalMs) {
			return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
	}

	public synchronized static void stop() {
		if (signaller != null)
			signaller.stop();
	}

	public static <T extends  Entity<T>> T create(java.lang.Class<T> cls, xuml.tools.model.compiler.runtime.CreationEvent<T> event) {
		return signaller.create(cls, event);
	}

	/**
	 * The listener factory is read now, so it must be set before this call.
	 */
	public synchronized static void setEntityManagerFactory(
			EntityManagerFactory emf) {
		signaller = new Signaller(emf, listenerFactory);
		A.setSignaller_(signaller);
		B.setSignaller_(signaller);
		C.setSignaller_(signaller);
	}

	/**
	 * Enforces that ordering by refusing once a signaller exists.
	 */
	public static void setEntityActorListenerFactory(
			SignalProcessorListenerFactory listenerFactory) {
		if (signaller != null)
			throw new RuntimeException(
					"EntityActorListenerFactory must be set before EntityManagerFactory");
		else
			Context.listenerFactory = listenerFactory;
	}
	
	/**
     * Creates a new EntityManager from the configured factory.
     * @return a new EntityManager
     */
    public static EntityManager createEntityManager() {
        return signaller
        		.getEntityManagerFactory().createEntityManager();
    }
 
    /**
     * Closes the signaller and discards it.
     */
    public synchronized static void close() {
    	if (signaller!=null) {
	        signaller.close();
	        signaller=null;
    	}
    }

    /**
     * Removes the entity using the current entity manager, or a new one if none is open.
     * @param entity
     * @return the entity
     */

    public static <T extends Entity<T>> T remove(T entity) {
        // Only a manager opened here is closed here. An existing one is left to its owner.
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
        return entity;
    }

    /**
     * Merges the entity and refreshes its state from the database, using the
     * current entity manager or a new one if none is open.
     * 
     * @param entity
     * @return the merged and refreshed entity
     */

    public static <T extends Entity<T>> T load (T entity) {
        boolean emOpenAlready = em() != null;
        EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        // The merged instance is returned, not the argument.
        try {
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready)
                em.close();
        }
    }

	/**
	 * Throws NullPointerException if no signaller is set. It returns null when no manager is
	 * current.
	 */
	public static EntityManager em() {
		return signaller.getInfo().getCurrentEntityManager();
	}

}
