/*
 * Exercises creating, signalling, storing and removing A records through Context. A static
 * Behaviour records what each entry action sees in volatile static fields, and a Listener adds one
 * entry to a shared list per callback. Because delivery runs on another thread, the tests read
 * these back, often polling with Wait. start sets the behaviour factory, then the listener
 * factory, then the EntityManagerFactory; close shuts Context down before closing the factory.
 */
package zenrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.Jpa;
import support.Wait;
import xuml.tools.model.compiler.runtime.BehaviourFactoryNotSetException;
import xuml.tools.model.compiler.runtime.QueuedSignal;
import xuml.tools.model.compiler.runtime.SignalProcessorListener;

public class ContextTest {

	/**
	 * The listener writes this list on the delivery thread while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	static final List<String> heard = new CopyOnWriteArrayList<String>();
	/**
	 * These fields are shared with the delivery thread, so they are volatile. start resets nextId,
	 * failingId and replacedId, but not the three fields recorded during delivery.
	 */
	static volatile int nextId;
	static volatile Integer failingId;
	/**
	 * When an A with this id receives First, its entry action stores a replacement whose id is 100
	 * higher, in STATE2, and deletes itself.
	 */
	static volatile Integer replacedId;
	static volatile boolean managerBoundOnEntry;
	static volatile String deliveryThread;
	static volatile long deliveredAt;

	public static class Behaviour implements A.Behaviour {
		private final A self;

		public Behaviour(A self) {
			this.self = self;
		}

		@Override
		public void onEntryCreated(A.Events.Create event) {
			self.setId(++nextId);
			// Records whether Context.em() is non-null during the entry action. The create test
			// expects true here and null afterwards.
			managerBoundOnEntry = Context.em() != null;
		}

		@Override
		public void onEntryState(A.Events.First event) {
			if (self.getId().equals(failingId))
				throw new IllegalStateException("refused");
			if (self.getId().equals(replacedId)) {
				A replacement = A.create(self.getId() + 100);
				replacement.setState(A.State.STATE2);
				replacement.persist();
				self.delete();
			}
			deliveryThread = Thread.currentThread().getName();
			deliveredAt = System.currentTimeMillis();
		}
	}

	/**
	 * Adds one entry per callback. The tests compare the list in order: before then after for a
	 * success, and before then failure for a refused delivery.
	 */
	static class Listener implements SignalProcessorListener {
		@Override
		public void beforeProcessing(QueuedSignal signal) {
			heard.add("before " + signal.getEventClassName());
		}

		@Override
		public void afterProcessing(QueuedSignal signal) {
			heard.add("after " + signal.getEventClassName());
		}

		@Override
		public void failure(QueuedSignal signal, Exception e) {
			heard.add("failure " + e.getMessage());
		}
	}

	private EntityManagerFactory emf;

	@Before
	public void start() {
		heard.clear();
		nextId = 0;
		failingId = null;
		replacedId = null;
		A.setBehaviourFactory(Behaviour.class);
		// Set before the EntityManagerFactory, because Context refuses the listener factory
		// afterwards, as listenerFactoryIsRefusedOnceStarted checks.
		Context.setEntityActorListenerFactory(Listener::new);
		emf = Persistence.createEntityManagerFactory("zenrotor");
		Context.setEntityManagerFactory(emf);
	}

	@After
	public void close() {
		Context.close();
		Context.setEntityActorListenerFactory(null);
		emf.close();
	}

	private static String state(Integer id) {
		return A.find(id).get().getState();
	}

	@Test
	public void listenerFactoryIsRefusedOnceStarted() {
		try {
			Context.setEntityActorListenerFactory(Listener::new);
			fail();
		} catch (RuntimeException e) {
			// start has already set the EntityManagerFactory, so the setter is expected to throw
			// with exactly this message.
			assertEquals("EntityActorListenerFactory must be set before EntityManagerFactory", e.getMessage());
		}
	}

	@Test
	public void createRunsTheEntryActionAndCommitsTheFirstState() {
		A a = A.create(new A.Events.Create());
		assertTrue(managerBoundOnEntry);
		// Null once create returns, so the manager bound during the entry action is not left on
		// the calling thread.
		assertNull(Context.em());
		assertEquals("CREATED", state(a.getId()));
	}

	@Test(expected = BehaviourFactoryNotSetException.class)
	public void createWithoutBehaviourFactoryIsRefused() {
		A.setBehaviourFactory((A.BehaviourFactory) null);
		A.create(new A.Events.Create());
	}

	@Test
	public void signalIsDeliveredOnTheSignallersThread() throws InterruptedException {
		A a = A.create(new A.Events.Create());
		a.signal(new A.Events.First());
		Wait.until(() -> state(a.getId()).equals("STATE1"));
		assertNotEquals(Thread.currentThread().getName(), deliveryThread);
		String first = A.Events.First.class.getName();
		Wait.until(() -> heard.size() == 2);
		assertEquals(Arrays.asList("before " + first, "after " + first), heard);
		assertEquals(0, Context.queueSize());
	}

	@Test
	public void delayedSignalIsNotDeliveredEarly() throws InterruptedException {
		A a = A.create(new A.Events.Create());
		// Due one second ahead. After 200 ms the A must still be CREATED, and when STATE1 arrives
		// the recorded delivery time must be at or after due.
		long due = System.currentTimeMillis() + 1000;
		a.signal(new A.Events.First(), due);
		Thread.sleep(200);
		assertEquals("CREATED", state(a.getId()));
		Wait.until(() -> state(a.getId()).equals("STATE1"));
		assertTrue(deliveredAt >= due);
	}

	@Test
	public void stoppedContextQueuesSignalsUntilSentByHand() {
		A a = A.create(new A.Events.Create());
		// While Context is stopped, the signal stays queued until sendSignalsInQueue sends it.
		// That call returns the count sent, here 1, and the state is already STATE1 when it
		// returns.
		Context.stop();
		a.signal(new A.Events.First());
		assertEquals(1, Context.queueSize());
		assertEquals(A.Events.First.class.getName(), Context.queuedSignals().get(0).getEventClassName());
		assertEquals(1, Context.sendSignalsInQueue());
		assertEquals("STATE1", state(a.getId()));
		assertEquals(0, Context.queueSize());
	}

	@Test
	public void repeatedSignalIsDeliveredAgainLater() {
		A a = A.create(new A.Events.Create());
		Context.stop();
		long time = System.currentTimeMillis();
		// The last argument repeats the signal every 60000 ms. After one send, the same id is
		// still queued with its time moved to time + 60000, so a second send finds nothing due and
		// returns 0.
		long id = Context.persistSignal("test", a.getId(), A.class, new A.Events.First(), time, Optional.of(60000L));
		assertEquals(1, Context.sendSignalsInQueue());
		assertEquals("STATE1", state(a.getId()));
		QueuedSignal again = Context.queuedSignals().get(0);
		assertEquals(id, (long) again.getId());
		assertEquals(time + 60000, again.getTime());
		assertEquals(0, Context.sendSignalsInQueue());
	}

	@Test
	public void failedDeliveryIsReportedAndStaysQueued() throws InterruptedException {
		A a = A.create(new A.Events.Create());
		// Makes the entry action throw for this A. The listener then hears before followed by
		// failure, the signal stays queued, and the state remains CREATED.
		failingId = a.getId();
		a.signal(new A.Events.First());
		Wait.until(() -> heard.size() == 2);
		assertEquals(Arrays.asList("before " + A.Events.First.class.getName(), "failure refused"), heard);
		assertEquals(1, Context.queueSize());
		assertEquals("CREATED", state(a.getId()));
	}

	@Test
	public void storeFindLoadAndRemove() {
		A a = A.create(7);
		a.setState(A.State.STATE2);
		Jpa.commit(Context::createEntityManager, em -> a.persist(em));

		A stale = A.find(7).get();
		// The found copy is changed but never committed, so load() is expected to return the
		// stored STATE2.
		stale.setState(A.State.CREATED);
		assertEquals("STATE2", stale.load().getState());
		assertEquals(7, (int) A.select(A.Attribute.id.eq(7L)).many().get(0).getId());
		assertEquals(1, A.select().many().size());

		Jpa.commit(Context::createEntityManager, em -> stale.load(em).remove(em));
		assertFalse(A.find(7).isPresent());

		A built = A.create(8);
		built.setState(A.State.CREATED);
		Jpa.commit(Context::createEntityManager, em -> built.event(new A.Events.First()).persist(em));
		assertEquals("STATE1", state(8));
		Context.remove(A.find(8).get());
		assertFalse(A.find(8).isPresent());
	}

	@Test
	public void entryActionStoresAndRemovesThroughTheCurrentManager() throws InterruptedException {
		A a = A.create(new A.Events.Create());
		replacedId = a.getId();
		a.signal(new A.Events.First());
		// With replacedId set, the entry action deletes this A and stores id + 100 in STATE2. Once
		// the original can no longer be found, that delivery has committed.
		Wait.until(() -> !A.find(a.getId()).isPresent());
		assertEquals("STATE2", state(a.getId() + 100));
	}
}
