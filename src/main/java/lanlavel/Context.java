/*
 * Holds the single Signaller shared by A and B and exposes its queue, creation and entity-manager
 * operations as static calls. Setup order matters: the listener factory must be set before
 * setEntityManagerFactory, which builds the Signaller and hands it to both entity classes. close
 * discards it, and most methods then fail until a factory is set again.
 */
package lanlavel;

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
	private static volatile Signaller signaller;
	private static SignalProcessorListenerFactory listenerFactory;
	
	public static <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> creationEvent) {
		return signaller.create(cls, creationEvent);
	}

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
			Object id, Class<T> cls, Event<T> event, long time, 
			Optional<Long> repeatIntervalMs) {
		return signaller.persistSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs);
	}
	
	/**
	 * Only stops the signaller; unlike close, it keeps the reference.
	 */
	public synchronized static void stop() {
		if (signaller != null)
			signaller.stop();
	}
	
	/**
	 * Each call builds a fresh Signaller with the listener factory set so far and replaces the one
	 * held by A and B.
	 */
	public static synchronized void setEntityManagerFactory(EntityManagerFactory emf) {
		signaller = new Signaller(emf, listenerFactory);
		A.setSignaller_(signaller);
		B.setSignaller_(signaller);
	}
	
	/**
	 * The Signaller takes the listener factory only when it is built, so this refuses the call
	 * once one exists.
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
	 * Without a current entity manager, opens one with its own transaction and merges the entity
	 * first, since EntityManager.remove needs a managed instance. With one already open, it
	 * removes the entity as given and leaves the transaction to the caller. Returns the argument,
	 * not the merged copy.
	 */
	public static <T extends Entity<T>> T remove(final T entity) {
		boolean emOpenAlready = em() != null;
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
	 * When a temporary entity manager is used it is closed on return, so the result comes back
	 * detached.
	 */
	public static <T extends Entity<T>> T load(final T entity) {
		boolean emOpenAlready = em() != null;
		EntityManager em;
		if (emOpenAlready)
			em = em();
		else
			em = createEntityManager();
		try {
			final T t = em.merge(entity);
			em.refresh(t);
			return t;
		} finally {
			if (!emOpenAlready)
				em.close();
		}
	}
	
	/**
	 * Callers treat null as no entity manager being open and then create their own.
	 */
	public static EntityManager em() {
		return signaller.getInfo().getCurrentEntityManager();
	}


}
