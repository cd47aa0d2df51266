/*
 * Serializes the schematron DOM to bytes and wraps them as an SCH resource, which compiles them to
 * XSLT; includes are resolved from the base folder. validate applies that resource to a document
 * and unmarshals the resulting SVRL DOM into a SchematronOutput through JAXB.
 */
package com.lanbelor.xml.validation.schematron;

import com.helger.commons.io.resource.inmemory.ReadableResourceByteArray;
import com.helger.schematron.sch.SchematronResourceSCH;
import com.lanbelor.xml.validation.schematron.svrl.SchematronOutput;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Validates documents against an ISO schematron (compiled once to XSLT): the result is the SVRL
 * report. Files the schematron includes are found in the base folder.
 */
public class SchematronValidator
{
	private final SchematronResourceSCH schematron;

	public SchematronValidator(Document schematron, String baseDir) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An identity transform writes the DOM as bytes, the form the byte-array resource takes.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(schematron), new StreamResult(out));
		this.schematron = new SchematronResourceSCH(new ReadableResourceByteArray(out.toByteArray()));
		// The resolver is set before the validity check, which compiles the schematron, so that
		// includes can be found at that point.
		this.schematron.setURIResolver(new CustomerURIResolver(baseDir));
		if (!this.schematron.isValidSchematron())
			throw new IllegalArgumentException("invalid schematron");
	}

	public SchematronOutput validate(Document document) throws Exception
	{
		Document svrl = schematron.applySchematronValidation(new DOMSource(document));
		// A new JAXBContext is built on every call; the SVRL root must be schematron-output in the
		// SVRL namespace to cast.
		return (SchematronOutput) JAXBContext.newInstance(SchematronOutput.class).createUnmarshaller().unmarshal(svrl);
	}
}
