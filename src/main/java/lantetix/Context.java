/*
 * Static access point for the lantetix runtime. It owns one Signaller built from an
 * EntityManagerFactory, hands the same instance to A and B, and forwards queue, signal and
 * creation calls to it. The listener factory must be set first, because the Signaller takes it at
 * construction. remove and load use the current EntityManager when one exists, and otherwise open
 * and close their own.
 */
package lantetix;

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
   * Volatile so that a Signaller set or cleared under the class lock is seen by the unsynchronized
   * forwarding methods. Those methods dereference it, so they need a factory to be set and close
   * not to have run since.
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
   
   public static <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls, Event<T> event, long time, Optional<Long> repeatIntervalMs) {
       return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
   }
  
  public synchronized static void stop() {
      if (signaller!=null) {
          signaller.stop();
      }
  }
 
    public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
        return signaller.create(cls, event);
    }
  
    /**
     * Builds one Signaller from the factory and the listener factory set earlier, and gives that
     * same instance to both A and B.
     */
    public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
        signaller = new Signaller(emf,listenerFactory);
        A.setSignaller_(signaller);
        B.setSignaller_(signaller);
    }
    
    /**
     * Throws once a Signaller exists, because the listener factory is only read when
     * setEntityManagerFactory builds one.
     */
    public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
        if (signaller!=null) {
            throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
        }
        Context.listenerFactory = listenerFactory;
    }
    
  public static EntityManager createEntityManager() {
      return signaller.getEntityManagerFactory().createEntityManager();
  }

  /**
   * Nulls the signaller after closing it, so a later setEntityManagerFactory starts a fresh one.
   */
  public synchronized static void close() {
      if (signaller != null) {
          signaller.close();
          signaller = null;
      }
  }
  
  /**
   * Without a current EntityManager, it merges the possibly detached entity into a new one within
   * its own transaction and removes that managed copy. The argument itself is returned in both
   * cases.
   */
  public static <T extends Entity<T>> T remove(T entity) {
    boolean emOpenAlready = em() != null;
    EntityManager em;
    if (emOpenAlready) {
      em = em();  
    } else { 
      em = Context.createEntityManager();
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
   * Returns the merged, refreshed copy. When the EntityManager was opened here, it is closed
   * before returning, which leaves that copy detached.
   */
  public static <T extends Entity<T>> T load(T entity) {
    boolean emOpenAlready = em() != null;
    EntityManager em;
    if (emOpenAlready) {
      em = em();  
    } else { 
      em = Context.createEntityManager();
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
   * Null means no EntityManager is current, which is the condition that remove, load and find
   * check.
   */
  public static EntityManager em() {
    return signaller.getInfo().getCurrentEntityManager();
  }

}
