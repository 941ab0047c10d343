// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime.query;

/**
 * A numeric attribute of T in a query.
 */
public class NumericExpressionField<T> {

	private final Field field;

	public NumericExpressionField(Field field) {
		this.field = field;
	}

	public BooleanExpression<T> eq(Number value) {
		return new BooleanExpression<T>(field, value);
	}
}
