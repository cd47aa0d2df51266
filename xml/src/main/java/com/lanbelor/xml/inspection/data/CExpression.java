package com.lanbelor.xml.inspection.data;

/**
 * A path expression over element names, as the configurations write them:
 * <code>ClinicalDocument/component/structuredBody/component/section[code/@code='10160-0']/entry</code>.
 * The steps are separated by '/'; a step is an element name (compared by local name), '*' (any
 * element) or '..' (the parent), each with optional conditions in brackets: <code>[@attr]</code>,
 * <code>[@attr='value']</code>, or a path below the element, <code>[child]</code>,
 * <code>[child/@attr='value']</code>, <code>[child[@attr='value']]</code>.
 */
public class CExpression {

	private final String expression;

	public CExpression(String expression) {
		if (expression == null || expression.trim().isEmpty())
			throw new IllegalArgumentException("empty node expression");
		this.expression = expression.trim();
	}

	public String getExpression() {
		return expression;
	}

	@Override
	public String toString() {
		return expression;
	}
}
