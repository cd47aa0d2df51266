/*
 * Answers the GWT query service with a fixed response that does not depend on the request: date
 * groups from a new DateGrouping, plus five documents built by createDocument. Each document gets
 * a loader URI chosen by its MIME type, a fixed repository id, status and handling type, and four
 * custom slots. The DocumentStates inner class carries six flags; an instance is built for each
 * document and passed into createDocument.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGrouping;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_NonKisConsumer;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;

public class EhrRS_NonKisConsumerMockImpl extends SpiritRemoteServiceServlet implements EhrRS_NonKisConsumer {

	private static final long serialVersionUID = 7650900428274707235L;

	@Override
	public EhrXdsQRsp queryDocument(EhrXdsQArgsReq request) throws EhrException {
		// The request is not read; every call builds a new response with the same content.
		EhrXdsQRsp response = new EhrXdsQRsp();
		// Date groups come from a fresh DateGrouping, so they hold whatever its default list
		// contains.
		response.setDateGroups(new DateGrouping().getDateGroupList());
		PatientContentClientDto patientContent = new PatientContentClientDto();
		ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
		// The MIME type decides the loader URI, and the last string becomes the nonkis-klinikum
		// slot value. For example, the third entry yields a text/plain LoaderServlet URI with the
		// slot value LK_MIBA.
		documents.add(this.createDocument("DocumentLoop1",
				"DocumentLoop1",
				"4353462234^Sample^Jane^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO",
				"text/plain",
				true,
				"0.8",
				new DocumentStates(false, false, false, false, false, false),
				null,
				"UNI_STP"));
		documents.add(this.createDocument("DocumentLoop1",
				"DocumentLoop1",
				"4353462234^Sample^Jane^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO",
				"application/pdf",
				true,
				"0.8",
				new DocumentStates(false, false, false, false, false, false),
				null,
				"UNI_STP"));
		documents.add(this.createDocument("DocumentLoop1",
				"DocumentLoop1",
				"4353462234^Sample^Jane^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO",
				"text/plain",
				true,
				"0.8",
				new DocumentStates(false, false, false, false, false, false),
				null,
				"LK_MIBA"));
		documents.add(this.createDocument("Document1",
				"Document1",
				"4353462234^Sample^Jane^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO",
				"text/plain",
				true,
				"0.8",
				new DocumentStates(false, false, false, false, false, false),
				null,
				"LK_MIBA"));
		documents.add(this.createDocument("Document1",
				"Document1",
				"4353462234^Sample^Jane^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO",
				"text/plain",
				true,
				"0.8",
				new DocumentStates(false, false, false, false, false, false),
				null,
				"LK_MIBA"));
		patientContent.setDocuments(documents);
		response.setResponseData(patientContent);
		return response;
	}

	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor,
			String mimeType, boolean isWorkflow, String score, DocumentStates documentStates,
			ArrayList<String> referenceIdList, String creationDate) {
		// Delegates to the full overload with a counter of 1.
		return createDocument(documentName, documentDescription, documentAuthor, mimeType, isWorkflow, score,
				documentStates, null, creationDate, 1);
	}

	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor,
			String mimeType, boolean isWorkflow, String score, DocumentStates documentStates,
			ArrayList<String> referenceIdList, String creationDate, int counter) {
		DocumentClientDto document = new DocumentClientDto();
		// Only application/dicom goes to WADOMock; any other type, including null, gets a
		// LoaderServlet URI. For example, text/plain yields
		// LoaderServlet?mimeType=text/plain&xdsPatId=xdsPatId&uniqueId=uniqueId&repUid=repUid&homeComId=homeComId&usedXdsCons=usedXdsCons&deprecated=deprecated.
		if ("application/dicom".equals(mimeType)) {
			document.setLoaderUri("WADOMock?mimeType=" + mimeType);
		} else {
			document.setLoaderUri("LoaderServlet?mimeType=" + mimeType);
			// Each step reads the URI back and appends one parameter, so the query string grows in
			// exactly this order.
			document.setLoaderUri(document.getLoaderUri() + "&xdsPatId=" + "xdsPatId");
			document.setLoaderUri(document.getLoaderUri() + "&uniqueId=" + "uniqueId");
			document.setLoaderUri(document.getLoaderUri() + "&repUid=" + "repUid");
			document.setLoaderUri(document.getLoaderUri() + "&homeComId=" + "homeComId");
			document.setLoaderUri(document.getLoaderUri() + "&usedXdsCons=" + "usedXdsCons");
			document.setLoaderUri(document.getLoaderUri() + "&deprecated=" + "deprecated");
		}
		// A null MIME type is stored as text/plain, while the URI built above still contains
		// mimeType=null in that case.
		if (mimeType != null) {
			document.setMimeType(mimeType);
		} else {
			document.setMimeType("text/plain");
		}
		// Every document gets the same repository id, handling type 0 and the ebXML Approved
		// status, so the client cannot tell the documents apart by these fields.
		document.setRepositoryUniqueId("1234567890");
		document.setFlagVisible();
		document.setDocHandlingType(0);
		document.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");


		// Four single-value slots follow, each pairing a name with a one-element list; only
		// nonkis-klinikum takes a value from the caller, and the other three are fixed.
		ArrayList<String> values1 = new ArrayList<String>();
		values1.add("MED_BBARCHIV");
		CustomSlotClientDto customSlot1 = new CustomSlotClientDto();
		customSlot1.setName("nonkis-dokumentklasse");
		customSlot1.setValue(values1);

		ArrayList<String> values2 = new ArrayList<String>();
		values2.add(creationDate);
		CustomSlotClientDto customSlot2 = new CustomSlotClientDto();
		customSlot2.setName("nonkis-klinikum");
		customSlot2.setValue(values2);

		ArrayList<String> values3 = new ArrayList<String>();
		values3.add("BBAUS");
		CustomSlotClientDto customSlot3 = new CustomSlotClientDto();
		customSlot3.setName("nonkis-dokart");
		customSlot3.setValue(values3);

		ArrayList<String> values4 = new ArrayList<String>();
		values4.add("Sample");
		CustomSlotClientDto customSlot4 = new CustomSlotClientDto();
		customSlot4.setName("nonkis-dateiname");
		customSlot4.setValue(values4);

		// Slots are added in construction order, so the list reads nonkis-dokumentklasse,
		// nonkis-klinikum, nonkis-dokart, nonkis-dateiname.
		ArrayList<CustomSlotClientDto> customSlots = new ArrayList<CustomSlotClientDto>();
		customSlots.add(customSlot1);
		customSlots.add(customSlot2);
		customSlots.add(customSlot3);
		customSlots.add(customSlot4);

		document.setCustomSlotMap(customSlots);
		return document;
	}

	/**
	 * Six independent flags, all false with the no-argument constructor; the six-argument
	 * constructor takes them in field order.
	 */
	protected class DocumentStates {
		protected boolean workflowClosed;
		protected boolean signed;
		protected boolean encrypted;
		protected boolean deprecated;
		protected boolean attested;
		protected boolean addendum;

		public DocumentStates() {
			this.workflowClosed = false;
			this.signed = false;
			this.encrypted = false;
			this.deprecated = false;
			this.attested = false;
			this.addendum = false;

		}

		public DocumentStates(boolean workflowClosed, boolean signed, boolean encrypted, boolean deprecated,
				boolean attested, boolean addendum) {
			this.workflowClosed = workflowClosed;
			this.signed = signed;
			this.encrypted = encrypted;
			this.deprecated = deprecated;
			this.attested = attested;
			this.addendum = addendum;
		}

		public boolean isWorkflowClosed() {
			return this.workflowClosed;
		}

		public void setWorkflowClosed(boolean workflowClosed) {
			this.workflowClosed = workflowClosed;
		}

		public boolean isSigned() {
			return this.signed;
		}

		public void setSigned(boolean signed) {
			this.signed = signed;
		}

		public boolean isEncrypted() {
			return this.encrypted;
		}

		public void setEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
		}

		public boolean isDeprecated() {
			return this.deprecated;
		}

		public void setDeprecated(boolean deprecated) {
			this.deprecated = deprecated;
		}

		public boolean isAttested() {
			return this.attested;
		}

		public void setAttested(boolean attested) {
			this.attested = attested;
		}

		public boolean isAddendum() {
			return this.addendum;
		}

		public void setAddendum(boolean addendum) {
			this.addendum = addendum;

		}
	}

}
