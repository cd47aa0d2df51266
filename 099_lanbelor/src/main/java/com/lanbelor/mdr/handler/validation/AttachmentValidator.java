/*
 * Holds a keyed pair of optional XSD and Schematron rule files and checks parsed XML documents
 * against them, building each checker lazily on first use. match decides whether a document
 * qualifies by asking an optional metadata selector, and returns false when none is set. validate
 * does not call match itself. It runs the schema check first and then the Schematron check, each
 * only if its file was given, and gathers both results into one report. The two getters are
 * synchronized, so concurrent first calls build each checker once and then share that instance.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.schematron.SchematronValidator;

import java.io.File;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public class AttachmentValidator {
	private String key = null;
	private FrequencyXdsDocumentMetadataValidator xdsDocumentMetadaSelector = null;
	private SchematronValidator schematronValidator = null;
	private SchemaValidator schemaValidator = null;
	private File schematron;
	private File schema;

	public AttachmentValidator(String key, File schematron, File schema) {
		// Only the case where both are null is rejected. Either one alone may be null, and
		// validate then skips that kind of check.
		if(schema == null && schematron == null) {
			throw new IllegalArgumentException("Schematron or Schema can not be both null!");
		}
		this.key = key;
		this.schematron = schematron;
		this.schema = schema;
	}

	public String getKey() {
		return key;
	}
	
	public void setXdsDocumentMetadaSelector(FrequencyXdsDocumentMetadataValidator xdsDocumentMetadaSelector) {
		this.xdsDocumentMetadaSelector = xdsDocumentMetadaSelector;
	}
	
	public FrequencyXdsDocumentMetadataValidator getXdsDocumentMetadaSelector() {
		return xdsDocumentMetadaSelector;
	}
	
	public boolean match(XdsDoc doc, STL stl) throws SException {
		boolean ret = false;
		// Without a selector the document never matches, so no validation is triggered through
		// this path.
		if(xdsDocumentMetadaSelector != null) {
			stl.info(CommandUtils.currentTime() + ": Checking the Document Selectors ...");
			ret = xdsDocumentMetadaSelector.match(doc, stl);
		} else {
			stl.info(CommandUtils.currentTime() + ": No selector defined; do nothing");			
		}
		return ret;
	}
	
	public AttachmentValidatonReport validate (Document document, STL stl) throws Exception { 
		AttachmentValidatonReport ret = new AttachmentValidatonReport();
		
		stl.info(CommandUtils.currentTime() + ": At least one Document Selector matched the document, validating the document!");
		// Goes through the getter rather than the field so that the lazy, synchronized build
		// happens here; the local variable shadows the field of the same name.
		SchemaValidator schemaValidator = this.getSchemaValidator(stl);
		if(schemaValidator != null) {
			stl.info(CommandUtils.currentTime() + ": Performing the Schema Validation");
			ret.setSchemaValidationReport(schemaValidator.validate(document));
			// Logged once validate returns without throwing; any findings travel inside the
			// returned report rather than as an exception.
			stl.info(CommandUtils.currentTime() + ": The document was validated successfully.");
		}

		SchematronValidator schematronValidator = this.getSchematronValidator(stl);
		if(schematronValidator != null) {
			stl.info(CommandUtils.currentTime() + ": Performing the Schematron Validation");
			ret.setSchematronValidationReport(schematronValidator.validate(document));
			stl.info(CommandUtils.currentTime() + ": The document was validated successfully.");
		}
		return ret;
	}

	/**
	 * Synchronized so that two threads arriving before initialization cannot both compile the
	 * schema; the field is assigned only after construction succeeds, so a failed build is retried
	 * on the next call.
	 */
	public synchronized SchemaValidator getSchemaValidator(STL stl) throws TransformerException {
		if(schemaValidator == null && schema != null) {
			stl.info(CommandUtils.currentTime() + ": Validator " + getKey() + " XSD is not yet initialized");
			schemaValidator = new SchemaValidator(schema);
			stl.info(CommandUtils.currentTime() + ": Validator " + getKey() + " XSD is initialized");
		}
		return schemaValidator;
	}

	public synchronized SchematronValidator getSchematronValidator(STL stl) throws Exception {
		if(schematronValidator == null && schematron != null) {
			stl.info(CommandUtils.currentTime() + ": Validator " + getKey() + " Schematron is not yet initialized");
			// The rule file is read into a DOM and handed over together with its parent
			// directory's absolute path. The schematron file must therefore be given with a parent
			// directory, since getParentFile returns null for a bare file name.
			schematronValidator = new SchematronValidator(new XmlReader().read(schematron), schematron.getParentFile().getAbsolutePath());
			stl.info(CommandUtils.currentTime() + ": Validator " + getKey() + " Schematron is initialized");
		}
		return schematronValidator;
	}
}
