/*
 * Holds the Signaller shared by the ralvazo entities and routes signal queues, entity creation and
 * entity manager access through it. setEntityActorListenerFactory must run before
 * setEntityManagerFactory, which builds the signaller and hands it to A, B and C; close discards
 * it. remove and load reuse the current entity manager when there is one, and otherwise work in a
 * short-lived one of their own.
 */
package ralvazo;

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
     * Volatile so that a signaller set or cleared under the class lock is seen by the
     * unsynchronized readers.
     */
    private volatile static Signaller signaller;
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

    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id,
            Class<T> cls, Event<T> event, long time, Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
    }

    public synchronized static void stop() {
        if (signaller != null)
            signaller.stop();
    }

    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    /**
     * Creates a new signaller backed by the given entity manager factory.
     */
    public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
        // Captures the listener factory as it is now, which is why setEntityActorListenerFactory
        // refuses to run once a signaller exists.
        signaller = new Signaller(emf, listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);
        C.setSignaller_(signaller);
    }

    public static void setEntityActorListenerFactory(
            SignalProcessorListenerFactory listenerFactory) {
        if (signaller != null)
            throw new RuntimeException(
                    "EntityActorListenerFactory must be set before EntityManagerFactory");
        Context.listenerFactory = listenerFactory;
    }

    /**
     * Returns a new entity manager from the entityManagerFactory.
     */
    public static EntityManager createEntityManager() {
        return signaller.getEntityManagerFactory().createEntityManager();
    }

    /**
     * Closes and discards the signaller.
     */
    public synchronized static void close() {
        if (signaller != null) {
            signaller.close();
            // After this, every method that dereferences the signaller, except stop and close,
            // throws until setEntityManagerFactory runs again.
            signaller = null;
        }
    }

    public static <T extends Entity<T>> T remove(T entity) {
        final boolean emOpenAlready = em() != null;
        final EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        try {
            if (!emOpenAlready)
                em.getTransaction().begin();
            // A fresh entity manager cannot remove a detached entity, so the entity is merged
            // first to get a managed copy; the caller's object is still what is returned.
            em.remove(emOpenAlready ? entity : em.merge(entity));
            if (!emOpenAlready)
                em.getTransaction().commit();
        } finally {
            if (!emOpenAlready)
                em.close();
        }
        return entity;
    }

    public static <T extends Entity<T>> T load(T entity) {
        final boolean emOpenAlready = em() != null;
        final EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        try {
            // Returns the merged, refreshed copy; if the entity manager was opened here, it is
            // closed on return, leaving that copy detached.
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready)
                em.close();
        }

    }

    public static EntityManager em() {
        return signaller.getInfo().getCurrentEntityManager();
    }

}
