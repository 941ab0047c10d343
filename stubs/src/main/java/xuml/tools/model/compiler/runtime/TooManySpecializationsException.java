// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

public class TooManySpecializationsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TooManySpecializationsException(String message) {
		super(message);
	}
}
