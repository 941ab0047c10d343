package one_to_many;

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
 *  This class provides supporting {@link Entity} instance methods
 */
public class Context {

    /**
     * Volatile so that the unsynchronized methods see a signaller set or cleared under the class
     * lock.
     */
    private volatile static Signaller signaller;

    /**
     *
     *@param fromUniqueId the instance making this request
     *@param toId id of the object to signal
     *@param toType the type of the object to signal
     *@param event the {@link Event} to be signalled
     *@param wakeTime when to signal the object as generated with System.currentTimeMillis() plus some time
     *@param repeatIntervalMs how often to re-signal the object
     */
    public static <T extends Entity<T>> long persistSignal(String fromUniqueId,
            Object toId,
            Class<T> toType,
            Event<T> event,
            long wakeTime,
            Optional<Long> repeatIntervalMs) {
        // wakeTime is in epoch milliseconds, e.g. System.currentTimeMillis() + 60000 for one
        // minute ahead.
        return signaller.persistSignal(fromUniqueId, toId, toType, event, wakeTime, repeatIntervalMs);
    }

    private static SignalProcessorListenerFactory listenerFactory;

    /**
     * Stops the signaller if one is set.
     */
    public static synchronized void stop() {
        if (signaller != null) {
            signaller.stop();
        }
    }

    /**
     * Creates an entity of the given class from a creation event.
     */
    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    /**
     * Creates a new signaller for the given factory using the current listener factory.
     */
    public static synchronized void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {

        // Replaces any current signaller. The new one captures listenerFactory as it stands at
        // this moment.
        signaller = new Signaller(entityManagerFactory, listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);

    }

    /**
     * Set the listener factory used by signallers created afterwards.
     *
     * Must be called before setEntityManagerFactory.
     * @param listenerFactory
     *
     */
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        // The listener factory is read only when setEntityManagerFactory builds a Signaller, so it
        // must be set first. After close() it may be set again.
        if (signaller != null) {
            throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
        }
        Context.listenerFactory = listenerFactory;
    }

    public static EntityManager createEntityManager() {
        return Context.signaller.getEntityManagerFactory().createEntityManager();
    }

    public static synchronized void close() {
        if (signaller != null) {
            signaller.close();
            // Clearing the field lets setEntityActorListenerFactory succeed again. Every
            // delegating method then fails until a new factory is set.
            signaller = null;
        }
    }

    /**
     * Removes the entity using the current entity manager or a new one
     *
     * @param entity
     * @return the entity
     */
    public static <T extends Entity<T>> T remove(final T entity){

        // An entity manager that was already open belongs to the caller and is left open. One
        // created here is closed after the remove.
        final boolean emOpenAlready = em()!=null;
        final EntityManager em;
        if (emOpenAlready){
            em=em();
        } else {
            em=createEntityManager();
        }
        try {
            if (!emOpenAlready){
                em.getTransaction().begin();
            }
            em.remove(emOpenAlready ? entity : em.merge(entity));
            if (!emOpenAlready){
                em.getTransaction().commit();
            }
        } finally {
            if (!emOpenAlready){
                em.close();;
            }
        }
        return entity;
    }

    /**
     * Merges and refreshes the entity.
     *
     *@param entity
     *@return the merged entity
     */
    public static <T extends Entity<T>> T load(final T entity){

        // sometimes already an entity manager open
        final boolean emOpenAlready = em()!=null;
        final EntityManager em;
        if (emOpenAlready){
            em=em();
        } else {
            em=createEntityManager();
        }
        // merge returns a managed copy. That copy, not the argument, is refreshed and returned.
        try {
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready){
                em.close();
            }
        }
    }

    /**
     * Requires a signaller. After close() or before setEntityManagerFactory, this throws
     * NullPointerException.
     */
    public static EntityManager em(){
       return signaller.getInfo().getCurrentEntityManager();
    }

    /**
     * @see Signaller#sendSignalsInQueue()
     */
    public static int sendSignalsInQueue() {
        return signaller.sendSignalsInQueue();
    }

    /**
     * @see Signaller#queueSize()
     */
    public static long queueSize() {
        return signaller.queueSize();
    }

    /**
     * @see Signaller#queuedSignals()
     */
    public static List<QueuedSignal> queuedSignals() {
        return signaller.queuedSignals();
    }
}
