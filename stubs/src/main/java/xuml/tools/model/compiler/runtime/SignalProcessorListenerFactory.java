// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

/**
 * Makes the listener of a signaller.
 */
public interface SignalProcessorListenerFactory {

	SignalProcessorListener create();
}
