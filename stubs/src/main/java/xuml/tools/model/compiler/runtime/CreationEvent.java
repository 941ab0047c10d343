// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

/**
 * An event that creates an entity of type T.
 */
public interface CreationEvent<T> extends Event<T> {
}
