// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime.query;

/**
 * The path of an attribute, its segments separated by dots.
 */
public class Field {

	final String path;

	public Field(String path) {
		this.path = path;
	}
}
