/*
 * Exercises the abc model end to end: an A is created through its Create event, a B linked to it
 * and a C linked to the B are committed together, and the rows are read back through their
 * relationships. It then runs selects that filter across R1 and R2, signals the A and waits for
 * the entry action's result. The ModelContext rule sets up and closes the Context around each
 * test.
 */
package abc;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import support.Wait;

public class ModelTest {

	/**
	 * The creation entry action builds the key from the event's two parts, so
	 * Create("a1","a2",...) gives the AId("a1","a2") the test looks up.
	 */
	public static class Behaviour implements A.Behaviour {
		private final A self;

		public Behaviour(A self) {
			this.self = self;
		}

		@Override
		public void onEntryHasStarted(A.Events.Create event) {
			self.setId(new A.AId(event.getAOne(), event.getATwo()));
			self.setAThree(event.getAccountNumber());
		}

		@Override
		public void onEntryDoneSomething(A.Events.StateSignature_DoneSomething event) {
			// With theCount 3 the stored value becomes "count 3".
			self.setAThree("count " + event.getTheCount());
		}
	}

	@Rule
	public final ModelContext model = new ModelContext("abc", Context::setEntityManagerFactory,
			Context::close);

	@Before
	public void start() {
		A.setBehaviourFactory(Behaviour.class);
	}

	@Test
	public void aWithItsBsAndCsIsStoredQueriedAndSignalled() throws InterruptedException {
		A.AId id = new A.AId("a1", "a2");
		A a = A.create(new A.Events.Create("a1", "a2", "acct"));
		Jpa.commit(Context::createEntityManager, em -> {
			B b = new B(new B.BId("a2", "a1", "b1")).setBTwo_("b two");
			// The B is linked to the A from a.load(em) with this transaction's manager, not to the
			// instance create returned.
			b.relateAcrossR1(a.load(em));
			C c = new C(new C.CId("b1", "a2", "c1", "a1"));
			c.setCTwo("c two");
			b.relateAcrossR2(c);
			// Only the B is persisted here, yet the C is found later, so it is stored along with
			// its B.
			b.persist(em);
		});

		EntityManager em = Context.createEntityManager();
		A read = em.find(A.class, id);
		assertEquals("acct", read.getAThree());
		B readB = read.getB_R1().iterator().next();
		assertEquals("b two", readB.getBTwo());
		assertEquals("c two", readB.getC_R2().iterator().next().getCTwo());
		em.close();

		// Only the A whose B has bOne "b1" and whose aOne is "a1" matches; the next line shows
		// "b2" matches none.
		assertEquals(Arrays.asList(id), A.select(A.Attribute.b_R1_bOne.eq("b1").and(A.Attribute.aOne.eq("a1")))
				.many().stream().map(A::getId).collect(Collectors.toList()));
		assertEquals(0, A.select(A.Attribute.b_R1_bOne.eq("b2")).many().size());
		assertEquals("b two", B.select(B.Attribute.a_R1_aTwo.eq("a2")).many().get(0).getBTwo());
		assertEquals("c two", C.select(C.Attribute.b_R2_bOne.eq("b1")).many().get(0).getCTwo());

		a.signal(new A.Events.SomethingDone(3));
		// The signal is not awaited, so the test polls until the stored state is DONE_SOMETHING
		// before reading aThree.
		Wait.until(() -> A.find(id).get().getState().equals("DONE_SOMETHING"));
		assertEquals("count 3", A.find(id).get().getAThree());
	}
}
