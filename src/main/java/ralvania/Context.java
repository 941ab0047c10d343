/*
 * Holds one static Signaller for the ralvania model, built from an EntityManagerFactory and a
 * listener factory, and passes it to A and B. Callers set the listener factory first, then the
 * EntityManagerFactory. Most other methods dereference the signaller and throw
 * NullPointerException before that or after close(). remove and load reuse the current entity
 * manager when one is open and otherwise manage a short-lived one.
 */
package ralvania;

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
     * Volatile because the unsynchronized delegating methods read it while the synchronized
     * setters and close() replace it.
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

    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls, Event<T> event, long time,
            Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
    }

    /**
     * Stops the signaller but keeps the reference, unlike close(), which also clears it.
     */
    public static synchronized void stop() {
        if (signaller != null) {
            signaller.stop();
        }
    }

    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    /**
     * Each call builds a new Signaller and pushes it into A and B, so the entities see the same
     * instance as Context.
     */
    public static synchronized void setEntityManagerFactory(EntityManagerFactory emf) {
        signaller = new Signaller(emf, listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);
    }

    /**
     * Sets the listener factory; must be called before the EntityManagerFactory is set.
     */
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        if (signaller != null) {
            throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
        }
        Context.listenerFactory = listenerFactory;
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

    /**
     * With an open current entity manager, no transaction is begun here and the entity must
     * already be managed in it. Otherwise a fresh manager gets its own transaction and a merged
     * copy is removed. The argument is returned, not the merged copy.
     */
    public static <T extends Entity<T>> T remove(T entity) {
        boolean emOpenAlready = em() != null;
        EntityManager em;
        if (emOpenAlready) {
            em = em();
        } else {
            em = createEntityManager();
        }
        try {
            if (!emOpenAlready) {
                em.getTransaction().begin();
            }
            em.remove(emOpenAlready ? entity : em.merge(entity));
            if (!emOpenAlready) {
                em.getTransaction().commit();
            }
        } finally {
            if (!emOpenAlready) {
                em.close();
            }
        }
        return entity;
    }

    /**
     * When the manager was opened here it is closed in finally, so the returned copy is already
     * detached.
     */
    public static <T extends Entity<T>> T load(T entity) {
        boolean emOpenAlready = em() != null;
        EntityManager em;
        if (emOpenAlready) {
            em = em();
        } else {
            em = createEntityManager();
        }
        try {
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready) {
                em.close();
            }
        }
    }

    /**
     * Returns null when no entity manager is current, which find, remove and load test for.
     */
    public static EntityManager em() {
        return signaller.getInfo().getCurrentEntityManager();
    }
}
