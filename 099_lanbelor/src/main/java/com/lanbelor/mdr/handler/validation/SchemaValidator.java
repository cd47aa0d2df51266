/*
 * Compiles an XSD file once into a JAXP Schema and validates DOM documents against it. It returns
 * the ValidationReport collected by a ValidationErrorHandler. The compiled Schema is kept and
 * reused, while each call gets its own Validator, because a JAXP Schema may be shared across
 * threads but a Validator may not.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.hl7v3.validator.ValidationErrorHandler;
import com.lanbelor.hl7v3.validator.ValidationReport;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.schematron.CustomerURIResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SchemaValidator {
	private Schema schemaValidator = null;

	public SchemaValidator(File schema) throws TransformerException {
		if (schema == null) {
			throw new IllegalArgumentException("Schema can not be null!");
		}
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// The resolver is created from the schema's own directory, so the schema must be given
		// with a parent path.
		factory.setResourceResolver(new CustomerURIResolver(schema.getParentFile().getAbsolutePath()));
		// Try-with-resources closes the stream once compilation finishes. Parse and I/O failures
		// are rethrown as TransformerException with the cause attached.
		try (FileInputStream fis = new FileInputStream(schema)) {
			schemaValidator = factory.newSchema(new StreamSource(fis));
		} catch (SAXException | IOException e) {
			throw new TransformerException("Unable to read the schema File", e);
		}
	}

	public ValidationReport validate(Document document) throws Exception {
		// A fresh Validator per call keeps concurrent validations from sharing error-handler
		// state.
		Validator validator = this.schemaValidator.newValidator();
		ValidationErrorHandler errorHandler = new ValidationErrorHandler(validator);
		validator.setErrorHandler(errorHandler);
		validator.validate(new DOMSource(document));
		return errorHandler.getReport();
	}

	/**
	 * Manual demo that validates one local XML file against one local schema and prints the
	 * report.
	 */
	public static void main(String[] args) {
		try {
			Document document = new XmlReader().read(new File("/Users/someuser/Downloads/elga_converted.xml"));
			File schema = new File(
					"/usr/local/wildfly-10.1.0.Final/bin/spiritCfg/data/Sample/CDA/schema/CDA_extELGA.xsd");
			SchemaValidator validator = new SchemaValidator(schema);
			ValidationReport report = validator.validate(document);
			System.out.println(report);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
