// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Creates entities from their creation events, stores every signal as a {@link QueuedSignal} and
 * delivers it on one worker thread at its time.
 */
public class Signaller {

	private final EntityManagerFactory emf;
	private final Info info;
	private final SignalProcessorListener listener;
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "signaller");
		thread.setDaemon(true);
		return thread;
	});
	private final Object deliveryLock = new Object();
	/**
	 * The signals stored in the transaction bound to this thread, scheduled once it commits.
	 */
	private final ThreadLocal<List<QueuedSignal>> toSchedule = new ThreadLocal<List<QueuedSignal>>();
	private volatile boolean stopped;

	public Signaller(EntityManagerFactory emf, SignalProcessorListenerFactory listenerFactory) {
		this.emf = emf;
		this.info = new Info(emf);
		this.listener = listenerFactory == null ? null : listenerFactory.create();
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return emf;
	}

	public Info getInfo() {
		return info;
	}

	public <T extends Entity<T>> T create(Class<T> cls, CreationEvent<T> event) {
		return inTransaction(em -> {
			try {
				return cls.cast(cls.getMethod("create", EntityManager.class, CreationEvent.class).invoke(null, em, event));
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
						: new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	void signal(String fromEntityUniqueId, Entity<?> entity, Event<?> event, long time) {
		store(newSignal(fromEntityUniqueId, entity.getId(), entity.getClass(), event, time, null), true);
	}

	public <T extends Entity<T>> long persistSignal(String fromEntityUniqueId, Object id, Class<T> cls,
			Event<T> event, long time, Optional<Long> repeatIntervalMs) {
		return store(newSignal(fromEntityUniqueId, id, cls, event, time, repeatIntervalMs.orNull()), false);
	}

	public long queueSize() {
		return queuedSignals().size();
	}

	public List<QueuedSignal> queuedSignals() {
		return queued(Long.MAX_VALUE);
	}

	/**
	 * Delivers on this thread every stored signal whose time has come, in time order.
	 */
	public int sendSignalsInQueue() {
		int count = 0;
		for (QueuedSignal signal : queued(System.currentTimeMillis()))
			if (deliver(signal.getId()))
				count++;
		return count;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Stops, and waits for a delivery under way to end.
	 */
	public void close() {
		stop();
		worker.shutdownNow();
		try {
			worker.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private List<QueuedSignal> queued(long until) {
		EntityManager em = emf.createEntityManager();
		try {
			return em.createQuery("select s from QueuedSignal s where s.time <= :until order by s.time, s.id",
					QueuedSignal.class).setParameter("until", until).getResultList();
		} finally {
			em.close();
		}
	}

	private static QueuedSignal newSignal(String fromEntityUniqueId, Object id, Class<?> cls, Event<?> event,
			long time, Long repeatIntervalMs) {
		QueuedSignal signal = new QueuedSignal();
		signal.fromEntityUniqueId = fromEntityUniqueId;
		signal.entityClassName = cls.getName();
		signal.entityId = serialize(id);
		signal.eventClassName = event.getClass().getName();
		signal.eventContent = serialize(event);
		signal.time = time;
		signal.repeatIntervalMs = repeatIntervalMs;
		return signal;
	}

	/**
	 * Stores the signal in the transaction bound to this thread, or else in one of its own.
	 */
	private long store(QueuedSignal signal, boolean schedule) {
		EntityManager em = info.getCurrentEntityManager();
		if (em == null)
			return inTransaction(m -> store(signal, schedule));
		em.persist(signal);
		if (schedule)
			toSchedule.get().add(signal);
		return signal.getId();
	}

	private <R> R inTransaction(Function<EntityManager, R> work) {
		EntityManager em = emf.createEntityManager();
		List<QueuedSignal> stored = new ArrayList<QueuedSignal>();
		em.getTransaction().begin();
		info.setCurrentEntityManager(em);
		toSchedule.set(stored);
		try {
			R result = work.apply(em);
			em.getTransaction().commit();
			for (QueuedSignal signal : stored)
				schedule(signal);
			return result;
		} catch (RuntimeException e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			throw e;
		} finally {
			info.setCurrentEntityManager(null);
			toSchedule.remove();
			em.close();
		}
	}

	private void schedule(QueuedSignal signal) {
		long id = signal.getId();
		if (!stopped)
			worker.schedule(() -> {
				if (!stopped)
					deliver(id);
			}, signal.time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns true when the signal was delivered; false when it is gone or its delivery failed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean deliver(long id) {
		synchronized (deliveryLock) {
			QueuedSignal[] found = new QueuedSignal[1];
			try {
				inTransaction(em -> {
					QueuedSignal signal = found[0] = em.find(QueuedSignal.class, id);
					if (signal == null)
						return null;
					if (listener != null)
						listener.beforeProcessing(signal);
					Entity entity;
					try {
						entity = (Entity) em.find(Class.forName(signal.entityClassName), deserialize(signal.entityId));
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
					entity.event((Event) deserialize(signal.eventContent));
					if (signal.repeatIntervalMs == null)
						em.remove(signal);
					else {
						signal.time += signal.repeatIntervalMs;
						toSchedule.get().add(signal);
					}
					return null;
				});
			} catch (RuntimeException e) {
				if (listener != null)
					listener.failure(found[0], e);
				return false;
			}
			if (found[0] != null && listener != null)
				listener.afterProcessing(found[0]);
			return found[0] != null;
		}
	}

	private static byte[] serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject((Serializable) object);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bytes.toByteArray();
	}

	private static Object deserialize(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
