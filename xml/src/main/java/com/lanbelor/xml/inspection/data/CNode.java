package com.lanbelor.xml.inspection.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node pattern read from a path expression (see {@link CExpression}). The first step of the path
 * names the element the search starts at, each further step its children (or its parent, '..');
 * {@link #find(Element)} gives the elements the last step reaches, in document order.
 */
public class CNode {

	private final CExpression expression;
	private final List<Step> steps;

	public CNode(CExpression expression) {
		this.expression = expression;
		this.steps = parsePath(expression.getExpression());
	}

	/**
	 * True when a step of the path (a condition aside) names this element.
	 */
	public boolean hasChildNode(String name) {
		for (Step s : steps)
			if (s.name.equals(name)) return true;
		return false;
	}

	/**
	 * The elements the path reaches from the start element (which the first step must match).
	 */
	public List<Element> find(Element start) {
		List<Element> found = new ArrayList<>();
		if (start == null || steps.isEmpty() || !steps.get(0).matches(start)) return found;
		found.add(start);
		return walk(found, steps.subList(1, steps.size()));
	}

	@Override
	public String toString() {
		return "CNode[" + expression + "]";
	}

	private static List<Element> walk(List<Element> current, List<Step> steps) {
		for (Step step : steps) {
			LinkedHashSet<Element> next = new LinkedHashSet<>();
			for (Element e : current) {
				if (step.name.equals("..")) {
					if (e.getParentNode() instanceof Element && step.conditionsHold((Element) e.getParentNode()))
						next.add((Element) e.getParentNode());
					continue;
				}
				for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element && step.matches((Element) n)) next.add((Element) n);
			}
			current = new ArrayList<>(next);
		}
		return current;
	}

	static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	/** One step: a name with its conditions. */
	private static final class Step {
		final String name;
		final List<Condition> conditions = new ArrayList<>();

		Step(String name) {
			this.name = name;
		}

		boolean matches(Element e) {
			return (name.equals("*") || name.equals(localName(e))) && conditionsHold(e);
		}

		boolean conditionsHold(Element e) {
			for (Condition c : conditions)
				if (!c.holds(e)) return false;
			return true;
		}
	}

	/** A condition: an attribute of the element, or a path below it, with an optional value. */
	private static final class Condition {
		final List<Step> path;
		final String attribute;
		final String value;

		Condition(List<Step> path, String attribute, String value) {
			this.path = path;
			this.attribute = attribute;
			this.value = value;
		}

		boolean holds(Element e) {
			List<Element> reached = new ArrayList<>();
			reached.add(e);
			if (!path.isEmpty()) reached = walk(reached, path);
			for (Element r : reached) {
				if (attribute != null) {
					if (r.hasAttribute(attribute) && (value == null || value.equals(r.getAttribute(attribute)))) return true;
				} else if (value == null || value.equals(r.getTextContent().trim())) {
					return true;
				}
			}
			return false;
		}
	}

	private static List<Step> parsePath(String path) {
		List<Step> steps = new ArrayList<>();
		for (String part : split(path, '/')) {
			part = part.trim();
			if (part.isEmpty()) continue;
			int bracket = part.indexOf('[');
			Step step = new Step(bracket < 0 ? part : part.substring(0, bracket).trim());
			while (bracket >= 0) {
				int close = closing(part, bracket);
				step.conditions.add(parseCondition(part.substring(bracket + 1, close)));
				bracket = part.indexOf('[', close);
			}
			steps.add(step);
		}
		return steps;
	}

	private static Condition parseCondition(String c) {
		String value = null;
		int eq = topLevel(c, '=');
		if (eq >= 0) {
			value = c.substring(eq + 1).trim();
			if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"')) value = value.substring(1, value.length() - 1);
			c = c.substring(0, eq).trim();
		}
		String attribute = null;
		int at = c.lastIndexOf('@');
		if (at >= 0 && topLevel(c.substring(at), '[') < 0 && (at == 0 || c.charAt(at - 1) == '/')) {
			attribute = c.substring(at + 1).trim();
			c = at == 0 ? "" : c.substring(0, at - 1);
		}
		return new Condition(parsePath(c), attribute, value);
	}

	/** Splits at the separator outside brackets and quotes ("]" splits at the bracket that closes the text's start). */
	private static List<String> split(String s, char separator) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (quote != 0) {
				if (ch == quote) quote = 0;
			} else if (ch == separator && depth == 0) {
				parts.add(s.substring(start, i));
				start = i + 1;
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '[') {
				depth++;
			} else if (ch == ']') {
				depth--;
			}
		}
		parts.add(s.substring(start));
		return parts;
	}

	private static int topLevel(String s, char ch) {
		List<String> parts = split(s, ch);
		return parts.size() > 1 ? parts.get(0).length() : -1;
	}

	private static int closing(String s, int open) {
		int length = topLevel(s.substring(open + 1), ']');
		if (length < 0) throw new IllegalArgumentException("unclosed '[' in " + s);
		return open + 1 + length;
	}
}
