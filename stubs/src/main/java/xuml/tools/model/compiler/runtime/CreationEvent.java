package xuml.tools.model.compiler.runtime;

/**
 * Small replacement of the runtime library that the models are written against: an event
 * that creates an entity of type T.
 */
public interface CreationEvent<T> extends Event<T> {
}
