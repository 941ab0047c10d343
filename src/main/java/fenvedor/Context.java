/*
 * Owns one Signaller, wires it into A, B and C, and forwards the signal-queue, creation and
 * EntityManager calls to it. The listener factory has to be supplied before
 * setEntityManagerFactory, because the Signaller constructor receives it. close() discards the
 * Signaller, so a new factory can be set after it. remove and load borrow the context's current
 * EntityManager when there is one; otherwise they open their own and close it.
 */
package fenvedor;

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
     * Volatile, so every thread sees a replaced or cleared instance; all methods except stop,
     * close and setEntityActorListenerFactory dereference it directly, so they need
     * setEntityManagerFactory to have run first.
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
    
    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls, Event<T> event,
            long time, Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
    }
    
    public static synchronized void stop() {
        if (signaller != null) {
            signaller.stop();
        }
    }
    
    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }
    
    /**
     * Each call builds a new Signaller from the current listenerFactory and pushes it into all
     * three entity classes, replacing any earlier one.
     */
    public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
        signaller = new Signaller(emf, listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);
        C.setSignaller_(signaller);
    }
    
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
       // Allowed only while no Signaller exists, that is before setEntityManagerFactory or after
       // close().
       if (signaller!=null) throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
       Context.listenerFactory = listenerFactory;
    }

    public static EntityManager createEntityManager() {
        return signaller.getEntityManagerFactory().createEntityManager();
    }
    
    public synchronized static void close() {
        if (signaller != null) {
            // Closes the Signaller and then nulls the field, so a second close() does nothing.
            signaller.close();
            signaller = null;
        }
    }

    /**
     * Borrows the current EntityManager, or opens one, removes the entity's merged copy in a
     * transaction of its own and closes it afterwards.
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
            if (!emOpenAlready) em.getTransaction().begin();
            // A borrowed EntityManager gets the entity as passed, so it must already be managed
            // there; an owned one gets a merged, managed copy, because JPA remove needs a managed
            // instance.
            em.remove(emOpenAlready ? entity : em.merge(entity));
            if (!emOpenAlready) em.getTransaction().commit();
        } finally {
            if (!emOpenAlready) em.close();
        }
        // Returns the caller's object, not the merged copy that was removed.
        return entity;
    }

    public static <T extends Entity<T>> T load(T entity) {
        boolean emOpenAlready = em() != null;
        EntityManager em;
        if (emOpenAlready) {
            em = em();
        } else {
            em = createEntityManager();
        }
        try {
            // The returned t is the refreshed managed copy, which stays managed only while a
            // borrowed EntityManager remains open.
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready) em.close();
        }
    }
    
    public static EntityManager em() {
        // Returns the EntityManager that the signaller's info holds for the current context,
        // possibly null; callers test for null to choose between borrowing one and opening one.
        return signaller.getInfo().getCurrentEntityManager();
    }
    
}
