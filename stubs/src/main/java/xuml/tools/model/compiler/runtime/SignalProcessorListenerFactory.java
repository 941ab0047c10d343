package xuml.tools.model.compiler.runtime;

/**
 * Small replacement of the runtime library that the models are written against: makes the
 * listener of a signaller.
 */
public interface SignalProcessorListenerFactory {

	SignalProcessorListener create();
}
