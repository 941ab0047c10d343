/*
 * Keeps one static Signaller for the package and delegates signal queueing, entity creation and
 * EntityManager lookup to it. The listener factory has to be set before setEntityManagerFactory,
 * because the Signaller is built with it there and then passed to A. close releases the Signaller
 * and nulls the field. remove and load use the current EntityManager if one exists; otherwise they
 * open their own and close it.
 */
package obriren;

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
     * Volatile, so writes made under the class lock are seen by unsynchronized readers. It is null
     * before setEntityManagerFactory and after close, when delegates that don't test it throw
     * NullPointerException.
     */
    private static volatile Signaller signaller;
    
    /**
     * Used only when setEntityManagerFactory builds a Signaller. Its setter rejects changes once a
     * Signaller exists, since they would not take effect.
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
    
    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, 
            Object id, Class<T> cls, Event<T> event, 
            long time, Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
    }
    
    public static synchronized void stop() {
        if (signaller != null)
            signaller.stop();
    }
    
    public static <T extends Entity<T>> T  create(Class<T> cls, 
            CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    /**
     * Builds the Signaller with the listener factory set at this moment, possibly null, and shares
     * the same instance with A.
     */
    public static synchronized void setEntityManagerFactory(EntityManagerFactory emf) {
        signaller = new Signaller(emf, listenerFactory);
        A.setSignaller_(signaller);
    }
    
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        if (signaller != null)
            throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
        Context.listenerFactory = listenerFactory;
    }
    
    public static EntityManager createEntityManager() {
        return signaller.getEntityManagerFactory().createEntityManager();
    }
    
    /**
     * Nulls the field after closing, so a later setEntityManagerFactory builds a new Signaller and
     * the listener factory may be changed again.
     */
    public static synchronized void close() {
        if (signaller !=null) {
            signaller.close();
            signaller = null;
        }
    }
    
    /**
     * Uses the current manager if one is open, otherwise a private one that removes the entity's
     * merged copy in a transaction of its own and is closed afterwards, even if remove throws.
     */
    public static <T extends Entity<T>> T remove(T entity) {
        boolean emOpenAlready = em()!=null;
        EntityManager em;
        if (emOpenAlready) {
            em = em();
        } else {
            em = createEntityManager();
        }
        try {
            if (!emOpenAlready)
                em.getTransaction().begin();
            // A private manager removes the merged, managed copy, because JPA remove rejects a
            // detached instance; a current manager is given the argument directly.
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
     * Returns the managed copy refreshed from the database. If no manager was current, that copy
     * is detached after the private manager closes.
     */
    public static <T extends Entity<T>> T load(T entity) {
        boolean emOpenAlready = em()!=null;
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
            if (!emOpenAlready)
                em.close();
        }
    }
    
    /**
     * Returns the manager that is current in the Signaller's info. Null means none is open, the
     * case that remove, load and A.find check for.
     */
    public static EntityManager em() {
        return signaller.getInfo().getCurrentEntityManager();
    }
}
