/*
 * Validates the attachment of one XDS document and records audit attributes about the outcome in
 * the transaction's cached objects. execute reads the attachment's raw bytes from the SOAP
 * request, parses them as XML, and optionally caches a Base64 copy. It then runs the
 * AttachmentValidator. Whatever happens, the finally block logs the report and passes either the
 * report or the caught exception to setAuditAttributes. Every audit key begins with
 * AUDIT_KEY_PREFIX, and individual findings are stored as indexed TYPE, LOCATION and MESSAGE
 * entries.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.common.MDRTask;
import com.lanbelor.mdr.common.TransactionCreationContext;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.soap.AttachmentPart;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;

public class CDAValidationTask extends MDRTask {
	/**
	 * Prefix of every cached audit key written here, also reported to the base task through
	 * getAuditKeyPrefix.
	 */
	public static final String AUDIT_KEY_PREFIX = "ADM_CDA_VAL_";

	private XdsDoc doc;
	private AttachmentValidator validator;
	private String documentContentKey;

	public CDAValidationTask(TransactionCreationContext transactionContext, SusiHandler auditHandler, XdsDoc doc, AttachmentValidator validator, String documentContentKey) {
		super(transactionContext, auditHandler);
		this.doc = doc;
		this.validator = validator;
		this.documentContentKey = documentContentKey;
	}

	@Override
	protected String getAuditKeyPrefix() {
		return AUDIT_KEY_PREFIX;
	}

	@Override
	protected void execute(XdsTransactionInstance trans) throws Exception {
		// The exception is kept so the finally block can record it, while it is still rethrown to
		// the caller.
		Exception error = null;
		AttachmentValidatonReport report = null;
		try {
			trans.stl().info(CommandUtils.currentTime() + ": Reading the Attachment");
		    AttachmentPart attachmentPart = (AttachmentPart)doc.attachmentForUUID(trans.data().soapRqMessage(), trans.stl(), true);
		    byte[] content = attachmentPart.getRawContentBytes();
			Document document = new XmlReader().read(content);
			// The raw content is cached before validation starts, so it is present even when
			// validation later throws.
			if(documentContentKey != null) {
			    trans.data().cachedObjects().put(documentContentKey, Base64.encodeBase64String(content));
			}

		    trans.stl().info(CommandUtils.currentTime() + ": Validating the Document against the validator " + validator.getKey());
			long start = System.currentTimeMillis();
			report = validator.validate(document, trans.stl());
			trans.stl().info(CommandUtils.currentTime() + ": Document Validation ends in "+(System.currentTimeMillis() - start)+" ms");			
		} catch(Exception e) {
			error = e;
			throw e;
		} finally {
			// validate always returns a report object, so report stays null exactly when an
			// exception escaped before validate returned.
			if(report != null) {
				trans.stl().info(CommandUtils.currentTime() + ": A report was generated");
				trans.stl().addContent(STLLevel.DEBUG, new STLContentString(report.toString(), "Validation Report"));
			} else {
				trans.stl().warn(CommandUtils.currentTime() + ": No Report was returned!");
			}
			trans.stl().info(CommandUtils.currentTime() + ": Setting Audits Outcome Attributes");
			// Runs even while an exception is propagating. If this call itself throws, its
			// exception replaces the original one, as with any exception thrown from a finally
			// block.
			setAuditAttributes(doc, trans, report, error);
		}
	}

	/**
	 * Copies document metadata and the validation outcome into cached objects under prefixed keys.
	 * It throws IllegalArgumentException when the transaction or document is null. Patient ID and
	 * unique ID are always written, and the patient ID is XML-unescaped first. Institution and
	 * type code are written only when present.
	 */
	private static void setAuditAttributes(XdsDoc doc, XdsTransactionInstance trans, AttachmentValidatonReport report, Exception error) throws SException {
		if(trans != null && doc != null) {
			XdsValueStringList institutions = (XdsValueStringList) XdsDoc.T_AuthorInstitution.read(doc, false);
			// Only the first author institution is kept, even when the list holds several.
			if(institutions != null && institutions.value() != null && institutions.value().size() > 0) {
				trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"AUTHOR_INSTITUTION", institutions.value().get(0));
			}
			trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"PATIENT_ID", StringEscapeUtils.unescapeXml((String)XdsDoc.T_PatId.read(doc, true).value()));
			trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"UNIQUE_ID", XdsDoc.T_UniqueID.read(doc, true).value());
			XdsValueClassification typeCode = (XdsValueClassification)XdsDoc.T_TypeCode.read(doc, false);
			if(typeCode != null && typeCode.getValue() != null) {
				trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"TYPE_CODE", typeCode.getValue());
			}
			
			if(report != null) {
				// A report that exists but is not successful is recorded as a minor failure.
				// Serious failure is reserved for the case where no report came back.
				trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"EVENT_OUTCOME_INDICATOR", report.isSuccess()?AuditEventOutcomeIndicator.SUCCESS.code():AuditEventOutcomeIndicator.MINORFAILURE.code());
				// shared counter so XSD and Schematron findings get consecutive indexes
				AtomicInteger index = new AtomicInteger();
				// XSD findings are indexed before Schematron ones. For example, two XSD errors
				// take indexes 0 and 1, and the first failed assertion then takes 2.
				if(report.getSchemaValidationReport() != null) {
					if(report.getSchemaValidationReport().getAllErrors() != null) {
						report.getSchemaValidationReport().getAllErrors().forEach(x -> setValidationAttributes(trans, "XSD", x.getXpath(), x.getCause(), index));
					}
				}
				if(report.getSchematronFailedAssertions() != null && report.getSchematronFailedAssertions().size() > 0) {
					report.getSchematronFailedAssertions().forEach(x -> setValidationAttributes(trans, "SCH", x.getLocation(), x.getText(), index));
				}
			} else {
				// With neither a report nor an error, no outcome indicator is written at all.
				if(error != null) {
					trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"EVENT_OUTCOME_INDICATOR", AuditEventOutcomeIndicator.SERIOUSFAILURE.code());
					String errorMessage = null;
					// For SException the text comes from its info object instead of getMessage.
					if(error instanceof SException) {
						errorMessage = ((SException)error).getInfo().getText();
					} else {
						errorMessage = error.getMessage();
					}
					trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"ERROR_MSG", errorMessage);
				}
			}
		} else {
			throw new IllegalArgumentException("audit and document should NOT null!");
		}
	}

	/**
	 * An entry missing its type, location or text is skipped without consuming an index, so the
	 * stored indexes stay contiguous from 0.
	 */
	private static void setValidationAttributes(XdsTransactionInstance trans, String type, String location, String text, AtomicInteger index) {
		if(type != null && location != null && text != null) {
			int i = index.getAndIncrement();
			trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"TYPE["+i+"]", type);
			trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"LOCATION["+i+"]", location);
			trans.data().cachedObjects().put(AUDIT_KEY_PREFIX+"MESSAGE["+i+"]", text);
		}
	}
}
