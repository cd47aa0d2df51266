package com.lanbelor.hl7v3.validator;

import javax.xml.validation.Validator;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects the findings of a validator into a report, each with the XPath of the element the
 * validator was at (for a DOM source).
 */
public class ValidationErrorHandler implements ErrorHandler {

	private static final String CURRENT_NODE = "http://apache.org/xml/properties/dom/current-element-node";

	private final Validator validator;
	private final ValidationReport report = new ValidationReport();

	public ValidationErrorHandler(Validator validator) {
		this.validator = validator;
	}

	public ValidationReport getReport() {
		return report;
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		report.add(new ValidationReport.ValidationError("WARNING", xpath(e), e.getMessage()));
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		report.add(new ValidationReport.ValidationError("ERROR", xpath(e), e.getMessage()));
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		report.add(new ValidationReport.ValidationError("FATAL", xpath(e), e.getMessage()));
	}

	/**
	 * The XPath of the current element (/a[1]/b[2]), else the line and column.
	 */
	private String xpath(SAXParseException e) {
		try {
			Node node = (Node) validator.getProperty(CURRENT_NODE);
			if (node != null) {
				StringBuilder path = new StringBuilder();
				for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
					int index = 1;
					for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling())
						if (s.getNodeType() == Node.ELEMENT_NODE && s.getNodeName().equals(n.getNodeName())) index++;
					path.insert(0, "/" + n.getNodeName() + "[" + index + "]");
				}
				return path.toString();
			}
		} catch (SAXException ex) {
			// the validator does not tell its node
		}
		return "line " + e.getLineNumber() + ", column " + e.getColumnNumber();
	}
}
