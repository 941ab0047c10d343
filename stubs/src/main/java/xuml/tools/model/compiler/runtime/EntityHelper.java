// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import scala.concurrent.duration.Duration;

/**
 * Hands an entity's signals to the signaller, holding those sent while the entity processes an
 * event until that event has been processed.
 */
public class EntityHelper {

	private final Signaller signaller;
	private final Entity<?> entity;
	private List<Runnable> held;

	public EntityHelper(Signaller signaller, Entity<?> entity) {
		this.signaller = signaller;
		this.entity = entity;
	}

	public void signal(Event<?> event) {
		signal(event, Optional.<Duration> absent());
	}

	public void signal(Event<?> event, Optional<Duration> delay) {
		long time = System.currentTimeMillis() + (delay.isPresent() ? delay.get().toMillis() : 0);
		Runnable send = () -> signaller.signal(entity.uniqueId(), entity, event, time);
		if (held == null)
			send.run();
		else
			held.add(send);
	}

	public void beforeEvent() {
		held = new ArrayList<Runnable>();
	}

	public void afterEvent() {
		List<Runnable> signals = held;
		held = null;
		for (Runnable send : signals)
			send.run();
	}
}
