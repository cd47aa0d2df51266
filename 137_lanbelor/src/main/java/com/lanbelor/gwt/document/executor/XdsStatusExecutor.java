/*
 * Checks whether the remote XDS consumer holds any documents for a patient and reports the answer
 * as a one-entry boolean result map. doExecute builds a request from the patient's IDs, and
 * doQuery sends it asynchronously. On success, determineResult turns the response into true or
 * false and hands it to the caller's callback. The IHE classification helpers parse
 * comma-separated property values into classification objects and compare or search lists of them;
 * XdsWithArgumentsStatusExecutor uses the parsing helpers to narrow its query.
 */
package com.lanbelor.gwt.document.executor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.executor.ModuleStatusExecutorBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Takes an untyped input, which must be a patient at run time, and yields a map of String to
 * Boolean through an AsyncCallback rather than a return value.
 */
public class XdsStatusExecutor extends ModuleStatusExecutorBase<Object, HashMap<String, Boolean>> {
	/**
	 * Konfiguration: xdsConsumerName, Bei mehreren Consumern, Name des Consumers anzugeben
	 */
	public static final String PROPERTY_XDS_CONSUMER_NAME = "xdsConsumerName";
	/**
	 * Konfiguration: documentStatus, property für den Dokument-Status
	 */
	public static final String PROPERTY_XDS_DOCUMENT_STATUS = "documentStatus";
	/**
	 * Konfiguration: eventCode, property für Ereignis-Code oder ein IHEClassification, z.B.: code,display,codingscheme
	 */
	public static final String PROPERTY_XDS_EVENT_CODE = "eventCode";
	/**
	 * Konfiguration: typeCode, property für Typ-Code oder ein IHEClassification, z.B.: code,display,codingscheme
	 */
	public static final String PROPERTY_XDS_TYPE_CODE = "typeCode";
	/**
	 * Konfiguration: classCode, property für Klassen-Code oder ein IHEClassification, z.B.: code,display,codingscheme
	 */
	public static final String PROPERTY_XDS_CLASS_CODE = "classCode";
	
	public static final String PROPERTY_XDS_RESULT_EVENT_CODE_SCHEME = "resultEventCodeScheme";
	public XdsStatusExecutor(String id) {
		super(id);
	}

	/**
	 * Queries with an empty XdsQArgsDocument, so only the patient IDs narrow the search and the
	 * properties never reach the request. Only an EhrPatientClientDto input starts a query; other
	 * input fails.
	 */
	protected void doExecute(Object input, HashMap<String, String> properties, AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		if (input != null && input instanceof EhrPatientClientDto) {
			EhrPatientClientDto patient = (EhrPatientClientDto)input;
			XdsQArgsDocument arguments = new XdsQArgsDocument();
			// The request is keyed by the patient's whole ID collection from getPid, paired with
			// the empty argument document.
			EhrXdsQArgsReq request = new EhrXdsQArgsReq(patient.getPid(),
					arguments);
			doQuery(patient, request, properties, onFinishedCallback);
		} else if (onFinishedCallback != null) {
			// A null callback means the failure is dropped silently; the same guard appears before
			// every callback use in this class.
			onFinishedCallback.onFailure(new Exception("No or wrong input"));
		}
	}
	
	protected void doQuery(EhrPatientClientDto patient, EhrXdsQArgsReq request, final HashMap<String, String> properties, final AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		if (request != null) {
			// The remote call is asynchronous, so doQuery returns at once and the caller's
			// callback is reached later from one of the two handlers below.
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new AsyncCallback<EhrXdsQRsp>() {
				
				@Override
				public void onSuccess(EhrXdsQRsp result) {
					GWT.log(id + ".onSuccess");
					if (onFinishedCallback != null) {
						// The properties are passed through unchanged so that an overriding
						// determineResult can read them; this class's version ignores them.
						onFinishedCallback.onSuccess(determineResult(result, properties));
					}
				}
				
				@Override
				public void onFailure(Throwable caught) {
					GWT.log(id + ".onFailure");
					if (onFinishedCallback != null) {
						// Remote failures are forwarded unchanged, with no retry and no fallback
						// to a false result.
						onFinishedCallback.onFailure(caught);
					}
				}
			});
			
		} else {
			if (onFinishedCallback != null) {
				// A null request fails with an exception, so the caller gets a failure rather than
				// a false result.
				onFinishedCallback.onFailure(new Exception("No request given"));
			}
		}
	}
	
	protected HashMap<String, Boolean> determineResult(EhrXdsQRsp result, HashMap<String, String> properties) {
		GWT.log(id + ".determineResult");
		HashMap<String, Boolean> resultMap = null;
		// The result is true when the response holds at least one document; for example, three
		// documents give true. A null response, missing response data, a null document list or an
		// empty list each give false.
		if (
				result != null
				&& 
				result.getResponseData() != null
				&& 
				result.getResponseData().getDocuments() != null
				&&
				result.getResponseData().getDocuments().size() != 0) {
			GWT.log("Xds returned exactly one result --> result true");
			resultMap = createSingeValueResult(true);
		} else {
			GWT.log("XDS returned no result --> result false");
			resultMap = createSingeValueResult(false);
		}
		return resultMap;
	}

	@Override
	protected void doFinish(HashMap<String, Boolean> result) {
		//Not nesseccary, empty
	}
	
	/**
	 * Builds a classification and applies only the non-null arguments, so a null argument leaves
	 * that field as the new object has it. The schema is wrapped into a one-element array, which
	 * is the shape that compareIheClassificationCode later matches with Arrays.equals.
	 */
	protected IHEClassificationClientDto createIheClassification(String nodeRepresentation, String value, String schema) {
		IHEClassificationClientDto iheClassification = null;
		clientFactory.getLogger().debug("XdsStatusExecutor-createIheClassification" + "-nodeRepresentation: " + nodeRepresentation);
		clientFactory.getLogger().debug("XdsStatusExecutor-createIheClassification" + "-value: " + value);
		clientFactory.getLogger().debug("XdsStatusExecutor-createIheClassification" + "-schema: " + schema);
		iheClassification = new IHEClassificationClientDto();
		if (nodeRepresentation != null) iheClassification.setNodeRepresentation(nodeRepresentation);
		if (value != null) iheClassification.setValue(value);
		if (schema != null) iheClassification.setSchema(new String[] {schema});
		return iheClassification;
	}
	
	/**
	 * Returns null when properties is null, when the name is null or blank, or when the property
	 * is absent, because a null property string yields null in the parser below.
	 */
	protected IHEClassificationClientDto createIheClassificationFromProperty(HashMap<String, String> properties, String propertyName) {
		IHEClassificationClientDto iheClassification = null;
		clientFactory.getLogger().debug("XdsStatusExecutor-createIheClassificationFromProperty" + "-propertyName: " + propertyName);
		if (properties != null && propertyName != null && !propertyName.trim().isEmpty()) {
			String codeFromProperties = properties.get(propertyName);
			clientFactory.getLogger().debug("XdsStatusExecutor-createIheClassificationFromProperty" + "-property-" + propertyName + ": " + codeFromProperties);
			iheClassification = createIheClassificationFromPropertyString(codeFromProperties);
		}
		return iheClassification;
	}

	/**
	 * Splits on commas in the order code, display, coding scheme. For example, "A,B,C" gives node
	 * representation A, value B and schema [C], while "A" sets only the node representation. A
	 * null or blank string returns null.
	 */
	protected IHEClassificationClientDto createIheClassificationFromPropertyString(String propertyString) {
		IHEClassificationClientDto iheClassification = null;
		clientFactory.getLogger().debug("XdsStatusExecutor-createIheClassificationFromPropertyString" + "-propertyString: " + propertyString);
		if (propertyString != null && !propertyString.trim().isEmpty()) {
			// String.split drops trailing empty parts, so "A,B," yields two parts and no schema is
			// set.
			String[] eventCodeParts = propertyString.split(",");
			if (eventCodeParts != null && eventCodeParts.length > 0) {
				String nodeRepresentation = null;
				String value = null;
				String schema = null;
				iheClassification = new IHEClassificationClientDto();
				if (eventCodeParts.length > 0) nodeRepresentation = eventCodeParts[0];
				if (eventCodeParts.length > 1) value = eventCodeParts[1];
				if (eventCodeParts.length > 2) schema = eventCodeParts[2];
				iheClassification = createIheClassification(nodeRepresentation, value, schema);
			}
		}
		return iheClassification;
	}
	
	/**
	 * The default compares node representation and schema and ignores the display value.
	 */
	protected boolean compareIheClassificationCode(IHEClassificationClientDto code, IHEClassificationClientDto compareTo) {
		return compareIheClassificationCode(code, compareTo, true, false, true);
	}
	
	protected boolean compareIheClassificationCode(IHEClassificationClientDto code, IHEClassificationClientDto compareTo, boolean compareNodeRepresentation, boolean compareDisplay, boolean compareSchema) {
		boolean isEquals = false;
		if (code != null && compareTo != null) {
			// A field that is not compared starts true, so it never blocks equality. A compared
			// field starts false and turns true only when code's field is non-null and equals
			// compareTo's. For example, code with a null schema and compareSchema true is never
			// equal.
			boolean isNodeRepresentationEquals = !compareNodeRepresentation;
			boolean isDisplayEquals = !compareDisplay;
			boolean isCodingSchemaEquals = !compareSchema; 
			//NodeRepresentation
			String nodeRepresentation = code.getNodeRepresentation();
			clientFactory.getLogger().debug("NodeRepresentation");
			clientFactory.getLogger().debug("Compare: " + compareNodeRepresentation);
			if (compareNodeRepresentation) {
				if (nodeRepresentation != null) {
					String nodeRepresentationCompareTo = compareTo.getNodeRepresentation();
					clientFactory.getLogger().debug(nodeRepresentation + " || " + nodeRepresentationCompareTo);
					isNodeRepresentationEquals = nodeRepresentation.equals(nodeRepresentationCompareTo);
				}
			}
			//Display, here named value
			String display = code.getValue();
			clientFactory.getLogger().debug("Value");
			clientFactory.getLogger().debug("Compare: " + compareDisplay);
			if (compareDisplay) {
				if (display != null) {
					String displayCompareTo = compareTo.getValue();
					clientFactory.getLogger().debug(display + " || " + displayCompareTo);
					isDisplayEquals = display.equals(displayCompareTo);
				}
			}
			//Schema
			String[] codingSchema = code.getSchema();
			clientFactory.getLogger().debug("Schema");
			clientFactory.getLogger().debug("Compare: " + compareSchema);
			if (compareSchema) {
				if (codingSchema != null && codingSchema.length > 0) {
					String[] codingSchemaCompareTo = compareTo.getSchema();
					clientFactory.getLogger().debug(codingSchema + " || " + codingSchemaCompareTo);
					// Arrays.equals compares element by element, so [S] matches [S] but not [S,
					// T], and a null array on compareTo gives false.
					isCodingSchemaEquals = Arrays.equals(codingSchema, codingSchemaCompareTo);
				}
			}
			clientFactory.getLogger().debug("isNodeRepresentationEquals: " + isNodeRepresentationEquals);
			clientFactory.getLogger().debug("isDisplayEquals: " + isDisplayEquals);
			clientFactory.getLogger().debug("isCodingSchemaEquals: " + isCodingSchemaEquals);
			// The result is true only when every checked field matched; a null code or compareTo
			// skips all checks and gives false.
			isEquals = isNodeRepresentationEquals && isDisplayEquals && isCodingSchemaEquals;
		}
		clientFactory.getLogger().debug("isEquals: " + isEquals);
		return isEquals;
	}

	protected boolean containsIheClassification(ArrayList<IHEClassificationClientDto> iheClassificationToCheck, IHEClassificationClientDto iheClassificationToFind) {
		// Uses the same default flags as the three-argument compare: node representation and
		// schema, but not display.
		return containsIheClassification(iheClassificationToCheck, iheClassificationToFind, true, false, true);
	}

	protected boolean containsIheClassification(ArrayList<IHEClassificationClientDto> iheClassificationToCheck, IHEClassificationClientDto iheClassificationToFind, boolean compareNodeRepresentation, boolean compareDisplay, boolean compareSchema) {
		SpiritGwtApplicationAccess.get().log().debug("containsIheClassification");
		boolean hasIheClassification = false;
		if (iheClassificationToCheck != null && !iheClassificationToCheck.isEmpty()) {
			SpiritGwtApplicationAccess.get().log().debug("Codes size: " + iheClassificationToCheck.size());
			for (IHEClassificationClientDto currentCode : iheClassificationToCheck) {
				// The searched classification is passed as code, so its fields decide what gets
				// checked. For example, a searched item with null node representation never
				// matches while node representation is compared. The loop stops at the first
				// match, and a null or empty list gives false.
				boolean isEquals = compareIheClassificationCode(iheClassificationToFind, currentCode, compareNodeRepresentation, compareDisplay, compareSchema);
				if (isEquals) {
					hasIheClassification = true;
					break;
				}
			}
		} else {
			SpiritGwtApplicationAccess.get().log().debug("No Codes given");
		}
		return hasIheClassification;
	}
}
