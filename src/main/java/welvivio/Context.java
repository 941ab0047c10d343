/*
 * Holds the single Signaller shared by the entity classes and exposes it through static calls for
 * signal queues, entity creation, entity managers, removal and loading. The setup order is fixed:
 * setEntityActorListenerFactory must come before setEntityManagerFactory, which builds the
 * Signaller from both and gives it to A, B, C and D. Before setup and after close, stop and close
 * do nothing, and every other method except setEntityActorListenerFactory dereferences a null
 * signaller.
 */
package welvivio;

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
     * Volatile so threads reading without the lock see the newest Signaller, or null after close.
     */
    private volatile static Signaller signaller;
    /**
     * Read only when setEntityManagerFactory builds a Signaller; changing it later does not affect
     * an existing one.
     */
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

    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId,Object idToSignalTo, Class<T> cls,
            Event<T> event,long sendTimeEpochMs, Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId,idToSignalTo, cls, event,sendTimeEpochMs,repeatIntervalMs);
    }
    
    public static synchronized void stop() {
        if (signaller != null) signaller.stop();
    }
    
    public static <T extends Entity<T>> T create(Class<T> cls,CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    /**
     * Builds one Signaller, then hands the same instance to each of the four entity classes so
     * that all of them signal and query through it.
     */
    public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
        signaller = new Signaller(emf, listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);
        C.setSignaller_(signaller);
        D.setSignaller_(signaller);
    }

    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        // Once a Signaller exists, a new listener factory could no longer reach it, so the call is
        // refused.
        if (signaller != null)
            throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
        Context.listenerFactory = listenerFactory;
    }

    public static EntityManager createEntityManager() {
        return signaller.getEntityManagerFactory().createEntityManager();
    }

    public static synchronized void close() {
        if (signaller != null) {
            signaller.close();
            // Clearing the field lets setEntityActorListenerFactory succeed again, and a fresh
            // setEntityManagerFactory call is needed before further use.
            signaller = null;
        }
    }

    public static <T extends Entity<T>> T remove(T entity) {
        // If a manager is already open, the entity is removed in that manager and the caller
        // controls the transaction. Otherwise this method opens its own manager and runs its own
        // transaction.
        boolean emOpenAlready = em() != null;
        final EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        try {
            if (!emOpenAlready)
                em.getTransaction().begin();
            // A fresh manager does not hold the passed entity, so the entity is merged first and
            // the managed copy is removed, because em.remove accepts only managed instances.
            em.remove(emOpenAlready ? entity : em.merge(entity));
            if (!emOpenAlready)
                em.getTransaction().commit();
        } finally {
            if (!emOpenAlready)
                em.close();
        }
        // Returns the argument, not the merged copy.
        return entity;
    }
    
    public static <T extends Entity<T>> T load(T entity) {
        boolean emOpenAlready = em() != null;
        final EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        // The managed copy is refreshed from the database and returned. When this method opened
        // the manager, that copy is detached once the manager closes in finally.
        try {
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready)
                em.close();
        }
    }

    public static EntityManager em() {
        // Callers treat null as meaning no manager is currently open.
        return signaller.getInfo().getCurrentEntityManager();
    }

}
