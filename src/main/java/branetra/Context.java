/*
 * Keeps one shared Signaller in static state and routes signal queueing, entity creation, removal,
 * loading and EntityManager access through it. setEntityManagerFactory builds that Signaller and
 * hands it to A and B, so most other methods fail until it has run, and again after close. remove
 * and load reuse the current EntityManager when there is one, and otherwise open their own and
 * close it before returning.
 */
package branetra;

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

  private volatile static Signaller signaller;
  private static SignalProcessorListenerFactory listenerFactory;

  static public int sendSignalsInQueue() {
    return signaller.sendSignalsInQueue();
  }

  static public long queueSize() {
    return signaller.queueSize();
  }

  static public List<QueuedSignal> queuedSignals() {
    return signaller.queuedSignals();
  }

  static public <T extends Entity<T>> long persistSignal(
  	String fromUniqueId, Object toId, Class<T> entityClass, Event<T> event, long time, Optional<Long> intervalMs) {
    return signaller.persistSignal(fromUniqueId, toId, entityClass, event, time, intervalMs);
  }

  static public synchronized void stop() {
    if (signaller != null)
        signaller.stop();
  }

  static public <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
    return signaller.create(cls, event);
  }

  /**
   * A and B are given the same Signaller so that their helper and select calls share its state
   * with this class.
   */
  static public synchronized void setEntityManagerFactory(EntityManagerFactory emf) {
    signaller = new Signaller(emf, listenerFactory);
    A.setSignaller_(signaller);
    B.setSignaller_(signaller);
  }

  /**
   * The factory is read only when setEntityManagerFactory constructs the Signaller, so setting it
   * later could never take effect.
   */
  static public void setEntityActorListenerFactory(SignalProcessorListenerFactory factory) {
    if (signaller != null)
      throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
    listenerFactory = factory;
  }

  static public EntityManager createEntityManager() {
    return signaller.getEntityManagerFactory().createEntityManager();
  }

  /**
   * Nulling the field after closing makes a later stop or close do nothing.
   */
  static public synchronized void close() {
    if (signaller != null) {
        signaller.close();
        signaller = null;
    }
  }

  static public <T extends Entity<T>> T remove(T entity) { 
    boolean emOpenAlready = (em() != null);
    EntityManager em ;
    if (emOpenAlready) {
      em = em();
    } else {
      em = createEntityManager();
    }
    try {
      if (!emOpenAlready) {
        em.getTransaction().begin();
      }    
      // A fresh EntityManager does not manage the passed entity, so it is merged first, and the
      // removal runs in its own transaction, committed before the manager closes.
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

  static public <T extends Entity<T>> T load(T entity) {
    boolean emOpenAlready = (em() != null);
    EntityManager em ;
    if (emOpenAlready) {
      em = em();
    } else {
      em = createEntityManager();
    }
    try {
      // The merged copy, refreshed from the database, is returned; callers must use it rather than
      // the argument.
      T result = em.merge(entity);
      em.refresh(result);
      return result;
    } finally {
      if (!emOpenAlready) {
        em.close();
      }
    }
  }

  static public EntityManager em() {
    return signaller.getInfo().getCurrentEntityManager();
  }
}
