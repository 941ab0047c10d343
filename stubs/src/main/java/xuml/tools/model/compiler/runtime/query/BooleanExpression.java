// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A conjunction of attribute equalities.
 */
public class BooleanExpression<T> {

	final List<Field> fields = new ArrayList<Field>();
	final List<Object> values = new ArrayList<Object>();

	BooleanExpression(Field field, Object value) {
		fields.add(field);
		values.add(value);
	}

	private BooleanExpression() {
	}

	public BooleanExpression<T> and(BooleanExpression<T> other) {
		BooleanExpression<T> both = new BooleanExpression<T>();
		both.fields.addAll(fields);
		both.fields.addAll(other.fields);
		both.values.addAll(values);
		both.values.addAll(other.values);
		return both;
	}
}
