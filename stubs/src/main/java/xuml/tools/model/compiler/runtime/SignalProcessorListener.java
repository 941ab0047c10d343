// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

/**
 * Told before and after each delivery of a queued signal, and of a failed one.
 */
public interface SignalProcessorListener {

	void beforeProcessing(QueuedSignal signal);

	void afterProcessing(QueuedSignal signal);

	void failure(QueuedSignal signal, Exception e);
}
