// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

import scala.concurrent.duration.Duration;

/**
 * An entity that can be signalled and that processes its events.
 */
public interface Entity<T> {

	Object getId();

	String uniqueId();

	T signal(Event<T> event);

	T signal(Event<T> event, Duration delay);

	T signal(Event<T> event, long time);

	T event(Event<T> event);
}
