/*
 * Keeps one shared Signaller in a static field and exposes it through static methods for the
 * signal queue, entity creation, and entity-manager-backed remove, load and lookup.
 * setEntityActorListenerFactory must run before setEntityManagerFactory, which builds the
 * Signaller from the stored listener factory and hands it to each entity class. The other methods
 * dereference the signaller, so calling them before setup or after close throws
 * NullPointerException.
 */
package bookstore;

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
     * volatile so the reference written under the class lock in setEntityManagerFactory and
     * cleared in close is seen by readers that take no lock.
     */
    private static volatile Signaller signaller;
    private static SignalProcessorListenerFactory listenerFactory;

    public static int sendSignalsInQueue() {
        return signaller.sendSignalsInQueue();
    }
    
    public static long queueSize(){
        return signaller.queueSize();
    }
    
    public static List<QueuedSignal> queuedSignals(){
        return signaller.queuedSignals();
    }

    public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls,
            Event<T> event, long time, Optional<Long> repeatIntervalMs) {
        return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
    }

    /**
     * Stops the signaller but keeps the reference; only close clears it.
     */
    public synchronized static void stop() {
        if (signaller != null) {
            signaller.stop();
        }
    }

    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }

    public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
        // The listener factory is read at this moment, so it must already be set.
        signaller = new Signaller(emf, listenerFactory);
        CreditCardCharge.setSignaller_(signaller);
        Customer.setSignaller_(signaller);
        Order.setSignaller_(signaller);
        Product.setSignaller_(signaller);
        ProductCategory.setSignaller_(signaller);
        ProductSelection.setSignaller_(signaller);
        Publisher.setSignaller_(signaller);
        ShoppingCart.setSignaller_(signaller);
        SpecialOrderProduct.setSignaller_(signaller);
        StockedProduct.setSignaller_(signaller);
    }    
    
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        // A Signaller that already exists holds the earlier listener factory, so a late change is
        // refused rather than silently ignored.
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
            signaller = null;
        }
    }
    
    public static <T extends Entity<T>> T remove(T entity){
        // When em() yields a manager, the caller owns its transaction and lifetime; otherwise this
        // method opens one, wraps the removal in its own transaction and closes it in finally.
        boolean emOpenAlready = em()!=null;
        EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        try {
            if (!emOpenAlready)
                em.getTransaction().begin();
            // A fresh manager does not manage the entity yet, so it is merged first and the
            // managed copy is removed.
            em.remove(emOpenAlready ? entity : em.merge(entity));
            if (!emOpenAlready)
                em.getTransaction().commit();
        } finally {
            if (!emOpenAlready)
                em.close();
        }
        return entity;
    }
    
    public static <T extends Entity<T>> T load(T entity){
        boolean emOpenAlready = em()!=null;
        EntityManager em;
        if (emOpenAlready)
            em = em();
        else
            em = createEntityManager();
        try {
            // Returns the merged and refreshed managed instance, not the argument; it becomes
            // detached when a self-opened manager closes.
            T t = em.merge(entity);
            em.refresh(t);
            return t;
        } finally {
            if (!emOpenAlready)
                em.close();
        }
    }
    
    /**
     * A null result means there is no current manager, which makes remove, load and find open
     * their own.
     */
    public static EntityManager em(){
        return signaller.getInfo().getCurrentEntityManager();    
    }

}
