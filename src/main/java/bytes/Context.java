/*
 * Holds the bytes package's single Signaller in a static field and forwards queue, signal,
 * creation and entity-manager calls to it. Setup order matters: the listener factory must be set
 * before the entity manager factory, because setEntityManagerFactory builds the Signaller from it
 * and hands the same instance to A. close() clears the field, so calls that read it fail until a
 * factory is set again.
 */
package bytes;

import com.google.common.base.Optional;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.QueuedSignal;
import xuml.tools.model.compiler.runtime.SignalProcessorListenerFactory;
import xuml.tools.model.compiler.runtime.Signaller;

public class Context {
	
	/**
	 * Volatile so that a value set or cleared under the class lock is seen by the unsynchronized
	 * readers.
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
	
	public static <T extends xuml.tools.model.compiler.runtime.Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls, xuml.tools.model.compiler.runtime.Event<T> event, long time, Optional<Long> repeatIntervalMs) {
		return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
	}
	
	public synchronized static void stop() {
		if (signaller!=null)
			signaller.stop();
	}
	
	public static <T extends xuml.tools.model.compiler.runtime.Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
		return signaller.create(cls, event);
	}
	
	/**
	 * Captures listenerFactory as it stands now and gives A the same signaller, so A's helpers and
	 * queries share this factory.
	 */
	public synchronized static void setEntityManagerFactory(EntityManagerFactory emf) {
		signaller = new Signaller(emf, listenerFactory);
		A.setSignaller_(signaller);
	}
	
	/**
	 * Rejected once a signaller exists, because that signaller was built without this factory.
	 */
	public static void setEntityActorListenerFactory(SignalProcessorListenerFactory listenerFactory) {
		if (signaller != null)
			throw new RuntimeException("EntityActorListenerFactory must be set before EntityManagerFactory");
		Context.listenerFactory = listenerFactory;
	}
	
	public static EntityManager createEntityManager(){
		return signaller.getEntityManagerFactory().createEntityManager();
	}
	
	public synchronized static void close() {
		if (signaller!=null) {
			signaller.close();
			signaller = null;
		}
	}
	
	
	/**
	 * With a caller-owned entity manager, the entity is removed inside the caller's transaction.
	 * Otherwise a new manager first merges the possibly detached entity, because remove needs a
	 * managed instance, and wraps the removal in its own transaction. Returns the argument, not
	 * the merged copy.
	 */
	public static <T extends xuml.tools.model.compiler.runtime.Entity<T>> T remove(T entity) {
    	boolean emOpenAlready = em()!=null;
    	EntityManager em;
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
     * Returns the managed copy after refresh; if a temporary manager was opened, it is closed
     * before returning and the copy becomes detached.
     */
    public static <T extends xuml.tools.model.compiler.runtime.Entity<T>> T load(T entity) {
    	boolean emOpenAlready = em()!=null;
    	EntityManager em;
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
     * Null when no entity manager is current; remove, load and the entities' find and persist rely
     * on this to decide whether to open their own.
     */
    public static EntityManager em() {
    	return signaller.getInfo().getCurrentEntityManager();
    }

}
