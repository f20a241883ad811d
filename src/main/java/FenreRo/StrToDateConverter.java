/*
 * Rewrites a two-argument STR_TO_DATE call as TO_DATE with the same arguments, keeping any
 * qualifier.
 */
package FenreRo;

final class StrToDateConverter implements FunctionConverter {
	@Override
	public Expression translate(ColumnInfo ci) throws Exception {
		// The cast is unchecked; any ColumnInfo that is not an ExpressionNode throws here.
		ExpressionNode function = (ExpressionNode) ci;
		if (function.hasQualifier()) {
			return new ExpressionNode("TO_DATE", function.getQualifier(), function.getArguments());
		}
		return new ExpressionNode("TO_DATE", function.getArguments());
	}

	@Override
	public boolean matchesStrToDate(ColumnInfo expr) {
		if (!(expr instanceof ExpressionNode)) {
			return false;
		}

		ExpressionNode function = (ExpressionNode) expr;

		// The name is matched case-insensitively, so str_to_date(a, b) matches, while calls with
		// one or three arguments do not.
		return StringUtils.equalsIgnoreCase("STR_TO_DATE", function.getName()) && 2 == function.getArguments().size();
	}
}
