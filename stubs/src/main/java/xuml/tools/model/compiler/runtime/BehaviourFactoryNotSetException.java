// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

public class BehaviourFactoryNotSetException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BehaviourFactoryNotSetException(String message) {
		super(message);
	}
}
