package xuml.tools.model.compiler.runtime;

/**
 * Small replacement of the runtime library that the models are written against: an event
 * for an entity of type T.
 */
public interface Event<T> {

	String signatureKey();
}
