// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

/**
 * An event for an entity of type T.
 */
public interface Event<T> {

	String signatureKey();
}
