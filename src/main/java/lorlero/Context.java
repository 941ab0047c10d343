package lorlero;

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

/**
 * Static holder for the package's single Signaller, through which the entities' create, find,
 * load, remove and select calls reach the database and signal queue.
 */
public class Context {

    /**
     * Volatile so every thread sees the signaller most recently set or cleared by close().
     */
    private static volatile Signaller signaller;

    private static SignalProcessorListenerFactory listenerFactory;

    /**
     * Returns the number of signals sent from the queue.
     */
    public static int sendSignalsInQueue() {
        return signaller.sendSignalsInQueue();
    }

    /**
     * Returns the number of signals waiting in the queue.
     */
    public static long queueSize() {
        return signaller.queueSize();
    }

    /**
     * Returns the signals waiting in the queue.
     */
    public static List<QueuedSignal> queuedSignals() {
        return signaller.queuedSignals();
    }

    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls, Event<T> event, long time, Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
    }

    public static synchronized void stop() {
        if (signaller != null)
            signaller.stop();
    }

    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    /**
     * Sets the JPA entity manager factory and creates a new signaller for it.
     */
    public static synchronized void setEntityManagerFactory(EntityManagerFactory emf) {
        // Captures listenerFactory as it is now. Afterwards setEntityActorListenerFactory refuses
        // changes, which enforces the order rule.
        signaller = new Signaller(emf, listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);
    }

    /**
     * Sets a factory for creating SignalProcessorListeners for
     * Entity signal processor that perform application specific
     * actions at various points such as before and after a signal
     * handler is called on the state machine. Must be called before
     * the entity manager factory is set.
     */
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        if (signaller != null)
            throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
        Context.listenerFactory = listenerFactory;
    }

    public static EntityManager createEntityManager() {
        return signaller.getEntityManagerFactory().createEntityManager();
    }

    /**
     * After this, methods that use signaller throw NullPointerException until a new factory is
     * set.
     */
    public static synchronized void close() {
        if (signaller != null) {
            signaller.close();
            signaller = null;
        }
    }

    /**
     * Uses the caller's open entity manager if there is one. Otherwise it opens one just for this
     * removal and closes it.
     */
    public static <T extends Entity<T>> T remove(T entity) {
        EntityManager em;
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
        return entity;
    }

    /**
     * Merges with the persisted entity in the database and refreshes its state from the
     * database.
     */
    public static <T extends Entity<T>> T load(T entity) {
        EntityManager em;
        boolean emOpenAlready = em() != null;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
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
     * Callers treat null as meaning no entity manager is currently open.
     */
    public static EntityManager em() {
        return signaller.getInfo().getCurrentEntityManager();
    }

}
