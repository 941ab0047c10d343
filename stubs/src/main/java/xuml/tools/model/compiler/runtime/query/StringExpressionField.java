// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime.query;

/**
 * A string attribute of T in a query.
 */
public class StringExpressionField<T> {

	private final Field field;

	public StringExpressionField(Field field) {
		this.field = field;
	}

	public BooleanExpression<T> eq(String value) {
		return new BooleanExpression<T>(field, value);
	}
}
