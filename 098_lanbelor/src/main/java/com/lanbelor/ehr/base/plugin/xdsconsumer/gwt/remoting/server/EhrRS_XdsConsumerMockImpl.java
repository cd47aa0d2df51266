/*
 * Answers the XDS consumer remote service with data built in memory instead of contacting a
 * registry. A fixed list of sample documents is rebuilt by createData at construction and again at
 * the start of each queryPatientContent call. Every sample document is assembled by the
 * ten-argument createDocument, which stamps it with a uniqueId taken from the shared
 * documentIdCounter. The query methods return generated documents or patients, retrieveXdsIData
 * returns a one-frame imaging tree, and the remaining service methods return null. The two query
 * methods that change the shared fields hold the instance lock.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGrouping;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * As a servlet, a single instance normally handles requests on many threads. That is why the two
 * query methods that rebuild the sample list or advance the id counter are synchronized.
 */
public class EhrRS_XdsConsumerMockImpl extends RemoteServiceServlet implements EhrRS_XdsConsumer {
	private static final long serialVersionUID = 7215483452767435500L;
	protected int id = 1;
	/**
	 * Supplies the numeric suffix of every document's uniqueId: createDocument appends it and then
	 * post-increments it. createData resets it to a random start, so ids repeat from one call to
	 * the next. Example: a start of 4 makes the first document's uniqueId end in 33234 and the
	 * next one's in 33235.
	 */
	protected int documentIdCounter = 1;
	/**
	 * Fixed sample documents returned by the default branch of queryPatientContent. Each
	 * createData call replaces this with a new list, so earlier contents are dropped.
	 */
	protected List<DocumentClientDto> documents = null;

	/**
	 * Builds the sample list right away, so the field is filled before the first request arrives.
	 */
	public EhrRS_XdsConsumerMockImpl() {
		super();
		createData();
	}

	/**
	 * Resets the id counter and rebuilds the sample list from scratch. Each createDocument call
	 * uses one counter value, except Document4: its states carry the addendum flag, so its child
	 * is built by a recursive createDocument call and it uses two. Entries that share a name, such
	 * as the three DocumentLoop1 ones, differ only in creation time, UUID and uniqueId.
	 */
	private void createData()
	{
		// nextInt(10) yields 0 to 9, so the counter starts anywhere from 1 to 10.
		documentIdCounter = 1 + ThreadLocalRandom.current().nextInt(10);
		System.out.println("\n\n\n\n\n\n-------------------------------------------------------");
		// Printing the chosen start lets the uniqueIds that follow be matched to it in the console
		// output.
		System.out.println("documentIdCounter" + documentIdCounter);

		documents = new ArrayList<DocumentClientDto>(0);
		// A null reference list makes createDocument generate its default reference ids, and the
		// nine-argument overload fixes the counter at 1 for these entries.
		documents.add(createDocument("DocumentLoop1", "DocumentLoop1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20241130072200"));
		documents.add(createDocument("DocumentLoop1", "DocumentLoop1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20241201072200"));
		documents.add(createDocument("DocumentLoop1", "DocumentLoop1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20241202072200"));

		documents.add(createDocument("Document1", "Document1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240827111400"));
		documents.add(createDocument("Document1", "Document1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240826111400"));
		documents.add(createDocument("Document1", "Document1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240820111400"));
		documents.add(createDocument("Document2", "Document2", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf",false, "0.6", new DocumentStates(false, false, false, false, false, false),null,"20240819111400"));
		documents.add(createDocument("Document2", "Document2", "9753752234^Larson^Jim^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "video/mp4", false, "0.6", new DocumentStates(false, false, false, false, false, false),null,"20240813111400"));
		// Document3 is a workflow document with workflowClosed, deprecated and attested set. It
		// therefore gets the Deprecated status and the Verification event code, placed ahead of
		// OPEN and CREATED.
		documents.add(createDocument("Document3", "Document3", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", true, "0.5", new DocumentStates(true, false, false, true, true, false),null,"20240812111400"));
		// The only list entry whose states set the addendum flag, so it receives an APND child
		// document and uses two uniqueIds.
		documents.add(createDocument("Document4", "Document4", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", true, "0.3", new DocumentStates(false, false, false, false, false, true),null,"20240806111400"));
		documents.add(createDocument("Document7", "Document7", "84378343^Rankenstein^Rudolf^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", true, "0.2", new DocumentStates(false, false, false, false, false, false),null,"20240801111400"));
		documents.add(createDocument("Document6", "Document6", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240721111400"));

		DocumentClientDto dicom1 = createDocument("Dicom1", "Dicom1", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
		IHEClassificationClientDto appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("1.0.0.0");
		appcCode.setValue("Röntgen.Lateralitaet unbestimmt.Prozedur nicht näher bestimmt.Maßnahme ohne regionale Zuordnung");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicom1.setEventCode(eventCodes);

		DocumentClientDto dicom2 = createDocument("Dicom2", "Dicom2", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("1.1.0.0");
		appcCode.setValue("Röntgen.rechts.Prozedur nicht näher bestimmt.Maßnahme ohne regionale Zuordnung");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicom2.setEventCode(eventCodes);

		DocumentClientDto dicom3 = createDocument("Dicom3", "Dicom3", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("1.1.1.0");
		appcCode.setValue("Röntgen.rechts.Füllung präformierter Gangsysteme.Maßnahme ohne regionale Zuordnung");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicom3.setEventCode(eventCodes);

		DocumentClientDto dicom4 = createDocument("Dicom4", "Dicom4", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("1.1.1.1");
		appcCode.setValue("Röntgen.rechts.Füllung präformierter Gangsysteme.Schädel");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicom4.setEventCode(eventCodes);

		DocumentClientDto dicom5 = createDocument("Dicom5", "Dicom5", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("2.2.2.2");
		appcCode.setValue("CT.links.Quantitative Analysen/Rekonstruktionen aus Datensätzen.Hals");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicom5.setEventCode(eventCodes);

		DocumentClientDto dicomTest1Anna1 = createDocument("dicomTest1Anna1", "dicomTest1Anna1", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("2.0.0.0");
		appcCode.setValue("CT.Lateralitaet unbestimmt.Prozedur nicht näher bestimmt.Maßnahme ohne regionale Zuordnung");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicomTest1Anna1.setEventCode(eventCodes);

		DocumentClientDto dicomTest1Anna2 = createDocument("dicomTest1Anna2", "dicomTest1Anna2", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("2.0.0.0");
		appcCode.setValue("CT.Lateralitaet unbestimmt.Prozedur nicht näher bestimmt.Maßnahme ohne regionale Zuordnung");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicomTest1Anna2.setEventCode(eventCodes);

		DocumentClientDto dicomTest1Anna3 = createDocument("dicomTest1Anna3", "dicomTest1Anna3", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),null,"20240715121400");
		eventCodes = new ArrayList<IHEClassificationClientDto>();
		appcCode = new IHEClassificationClientDto();
		appcCode.setNodeRepresentation("2.0.0.0");
		appcCode.setValue("CT.Lateralitaet unbestimmt.Prozedur nicht näher bestimmt.Maßnahme ohne regionale Zuordnung");
		appcCode.setSchema(new String[]{"urn:oid:1.2.40.0.34.5.38"});
		eventCodes.add(appcCode);
		dicomTest1Anna3.setEventCode(eventCodes);

		// The DICOM entries come after the plain documents in the list, which is the order in
		// which the default query branch returns them.
		documents.add(dicom1);
		documents.add(dicom2);
		documents.add(dicom3);
		documents.add(dicom4);
		documents.add(dicom5);

		documents.add(dicomTest1Anna1);
		documents.add(dicomTest1Anna2);
		documents.add(dicomTest1Anna3);

		documents.add(createDocument("Document9", "Document9", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "image/jpeg", false, "0.4", new DocumentStates(false, false, false, false, false, false),null,"20240701111400"));
		documents.add(createDocument("Document10", "Document10", "9753752234^Larson^Jim^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/msexcel", false, "0.4", new DocumentStates(false, false, false, false, false, false),null,"20240615111400"));
		documents.add(createDocument("Document11", "Document11", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/msword", false, "0.4", new DocumentStates(false, false, false, false, false, false),null,"20240515111400"));
		documents.add(createDocument("Document12", "Document12", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/msppt", false, "0.4", new DocumentStates(false, false, false, false, false, false),null,"20230615111400"));
		documents.add(createDocument("Document13", "Document13", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pkcs7", false, "0.4", new DocumentStates(false, false, false, false, false, false),null,"20220615111400"));

		// Passing an explicit reference list suppresses the ten default reference ids. These
		// entries share values such as fall1 and befund2, so several documents carry a common
		// reference id.
		ArrayList<String> noeReferenceIdList1 = new ArrayList<>();
		noeReferenceIdList1.add("fall1^^^^fall.id^^");
		documents.add(createDocument("DocumentNoe1", "DocumentNoe1", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.1", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList1,"20230301100000"));
		ArrayList<String> noeReferenceIdList2 = new ArrayList<>();
		noeReferenceIdList2.add("fall1^^^^fall.id^^");
		noeReferenceIdList2.add("kos1^^^^kos^^");
		documents.add(createDocument("DocumentNoe2", "DocumentNoe2", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList2,"20230304120000"));

		ArrayList<String> noeReferenceIdList3 = new ArrayList<>();
		noeReferenceIdList3.add("fall1^^^^fall.id^^");
		noeReferenceIdList3.add("befund1^^^^befunde^^");
		documents.add(createDocument("DocumentNoe3", "DocumentNoe3", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", false, "0.6", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList3,"20230302140000"));
		ArrayList<String> noeReferenceIdList4 = new ArrayList<>();
		noeReferenceIdList4.add("fall1^^^^fall.id^^");
		noeReferenceIdList4.add("befund2^^^^befunde^^");
		documents.add(createDocument("DocumentNoe4", "DocumentNoe4", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "image/jpeg", false, "0.4", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList4,"20230303130000"));

		ArrayList<String> noeReferenceIdList5 = new ArrayList<>();
		noeReferenceIdList5.add("befund2^^^^befunde^^");
		documents.add(createDocument("DocumentNoe6", "DocumentNoe6", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", false, "0.6", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList5,"20230304130000"));

		// DocumentNoe7 and DocumentNoe8 are built from the same list instance.
		ArrayList<String> noeReferenceIdList6 = new ArrayList<>();
		noeReferenceIdList6.add("fall2^^^^fall.id^^");
		documents.add(createDocument("DocumentNoe7", "DocumentNoe7", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", false, "0.6", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList6,"20230303130000"));
		documents.add(createDocument("DocumentNoe8", "DocumentNoe8", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", false, "0.6", new DocumentStates(false, false, false, false, false, false),noeReferenceIdList6,"20230304130000"));

		// Uses the seven-argument overload, so the creation time falls back to its fixed default
		// and the default reference ids apply. The class and type codes set below replace the
		// Patient Summary codes that createDocument gives non-workflow documents.
		DocumentClientDto documentEBMP = createDocument("Document14", "Document14", "7225372232^Toni^Luca^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", false, "0.8", new DocumentStates(false, false, false, false, false, false));
		documentEBMP.setClassCode(createIHEClassification("MED", "MED", new String []{"LOINC"}));
		documentEBMP.setTypeCode(createIHEClassification("77603-9", "77603-9", new String []{"LOINC"}));
		documents.add(documentEBMP);

		DocumentClientDto documentUKF = createDocument("Document15", "Document15", "722585233432^Karell^Rudolph^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.2", new DocumentStates(false, false, false, false, false, false));
		documentUKF.setClassCode(createIHEClassification("MED", "MED", new String []{"LOINC"}));
		documentUKF.setTypeCode(createIHEClassification("77603-9", "77603-9", new String []{"LOINC"}));
		documents.add(documentUKF);
	}

	/**
	 * Builds a classification from its three parts. It is used only for the class and type codes
	 * of the last two sample documents.
	 */
	private IHEClassificationClientDto createIHEClassification(String nodeRepresentation, String value, String[] schema)
	{
		IHEClassificationClientDto classCode = new IHEClassificationClientDto();
		classCode.setNodeRepresentation(nodeRepresentation);
		classCode.setValue(value);
		classCode.setSchema(schema);
		return classCode;
	}

	/**
	 * Rebuilds the sample data first, then answers according to the shape of the query arguments.
	 * Object-reference queries, by-UID document queries and plain document queries each return
	 * generated documents and exit early. Any other argument falls through to the fixed sample
	 * list plus one folder. The method is synchronized because createData and createDocument
	 * replace the list and advance the counter.
	 */
	@Override
	public synchronized EhrXdsQRsp queryPatientContent(EhrXdsQArgsReq ehrClientReq) throws EhrException {

		// Resetting here means every call starts from the same fixed list and a new random id
		// start, whatever earlier calls did.
		createData();

		System.out.println("EhrRS_XdsConsumerMockImpl::queryPatientContent");
		System.out.println("--Request--");
		System.out.println(ehrClientReq);

		EhrXdsQRsp response = new EhrXdsQRsp();

		// Set before any branch is chosen, so every response carries the date groups, including
		// the early returns.
		response.setDateGroups(new DateGrouping().getDateGroupList());

		PatientContentClientDto patientContent = new PatientContentClientDto();

		// Checked first, so any argument type with the object-reference flag set takes this branch
		// before the instanceof tests below.
		if(ehrClientReq.getQueryArguments().isObjectRef())
		{
			// Object references carry only an identifier, so each of these 200 documents gets
			// nothing but a random UUID with the loop index appended, for example ending in -7 for
			// the seventh. The early return skips the sample list and the folder.
			for(int i = 1; i <= 200; i++)
			{
				DocumentClientDto currentDocument = new DocumentClientDto();
				currentDocument.setUUID(OIDFactory.getInstance().newOID() + "-" + i);
				currentDocument.setUUID(UUID.randomUUID().toString() + "-" + i);
				patientContent.addDocument(currentDocument);
			}

			response.setResponseData(patientContent);
			return response;
		}
		else if(ehrClientReq.getQueryArguments() instanceof XdsQArgsDocumentByUid)
		{
			// Builds one document per requested UUID, using only the count; the requested values
			// themselves are not copied into the results. Odd positions get application/dicom and
			// even positions text/plain, so three UUIDs yield a DICOM, a text and a DICOM
			// document.
			int docCount = ((XdsQArgsDocumentByUid)ehrClientReq.getQueryArguments()).getUuids().length;
			for(int i = 1; i <= docCount; i++)
			{
				DocumentClientDto currentDocument = null;

				if(i % 2 == 0)
				{
					currentDocument = createDocument("Document" + i, "Document" + i, "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240827111400");
				}
				else
				{
					currentDocument = createDocument("Document" + i, "Document" + i, "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240827111400");
				}

				patientContent.addDocument(currentDocument);
			}

			// Delays the answer by 10 ms per requested document, so 50 UUIDs wait 500 ms. An
			// interrupt only prints its stack trace, and the response is still returned.
			try { Thread.sleep(docCount * 10); } catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			response.setResponseData(patientContent);
			return response;
		}
		else if(ehrClientReq.getQueryArguments() instanceof XdsQArgsDocument)
		{
			// Plain document queries get 200 text/plain workflow documents named Document1 to
			// Document200. All are built with counter 1 and thus carry the CREATED task status.
			// This test comes after the by-UID one, so an argument that matches both instanceof
			// checks is handled there.
			for(int i = 1; i <= 200; i++)
			{
				DocumentClientDto currentDocument = createDocument("Document" + i, "Document" + i, "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240827111400");
				patientContent.addDocument(currentDocument);
			}

			response.setResponseData(patientContent);
			return response;
		}

		// Default branch: returns the fixed sample list built by createData, in list order.
		for(DocumentClientDto currentDocument : documents)
		{
			patientContent.addDocument(currentDocument);
		}

		for(int i = 1; i <= 200; i++)
		{
			documents.add(createDocument("Document1", "Document1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, false, false, false, false, false),null,"20240827111400"));
		}

		// The single folder holds one classification code and one document, Document5, built with
		// the seven-argument overload. Its states set workflowClosed, signed and deprecated, so it
		// is Deprecated, carries the Verification code and has a signature child.
		FolderClientDto folder = new FolderClientDto();
		folder.setName("Folder1");
		folder.setDescription("Folder1");

		IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
		typeCode.setNodeRepresentation("Allergy Treatments");
		typeCode.setValue("Allergy Treatments");
		ArrayList<IHEClassificationClientDto> classCodes = new ArrayList<IHEClassificationClientDto>();
		classCodes.add(typeCode);
		folder.setCodeList(classCodes);
		folder.setLastUpdateTime("20140813163427");
		folder.addDocument(createDocument("Document5", "Document5", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.7", new DocumentStates(true, true, false, true, false, false)));

		// The folder's submission set repeats the fixed name, content type, time and ids that
		// createDocument gives every document's submission set.
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		submissionSet.setName("Pharmacy Dispensation");
		submissionSet.setDescription("Pharmacy Dispensation");

		IHEClassificationClientDto submissionSetContentType = new IHEClassificationClientDto();
		submissionSetContentType.setNodeRepresentation("28570-0");
		submissionSetContentType.setValue("Procedure Note");
		submissionSet.setContentTypeCode(submissionSetContentType);

		submissionSet.setSubmissionTime("20170213163427");
		submissionSet.setUniqueId("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		submissionSet.setUUID("urn:uuid:ef54abb7-f4dda-4c59-9a96-aa7f24b081c7");

		folder.setSubmissionSet(submissionSet);

		patientContent.addFolder(folder);

		response.setResponseData(patientContent);
		return response;
	}

	/**
	 * Returns 96 generated patients, each with one document. Unlike queryPatientContent it does
	 * not call createData, so the uniqueId counter continues from wherever earlier calls left it.
	 * It is synchronized because createDocument advances that counter.
	 */
	@Override
	public synchronized EhrPatientRsp queryMultiplePatientContent(EhrXdsQArgsReq ehrClientReq) throws EhrException {
		System.out.println("EhrRS_XdsConsumerMockImpl::queryMultiplePatientContent");
		System.out.println("--Request--");
		System.out.println(ehrClientReq);

		EhrPatientRsp response = new EhrPatientRsp();

		ArrayList<EhrPatientClientDto> data = new ArrayList<>();

		for(int i = 1; i <= 96; i++)
		{
			EhrPatientClientDto patient = new EhrPatientClientDto();
			data.add(patient);

			// Every patient shares the family name, sex and patient id 123124124; only the
			// numbered given name and the document differ.
			patient.setFamilyName("MockiFam");
			patient.setGivenName("MockiZocki - " + i);
			patient.setSex("F");

			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID("123124124");
			ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
			pids.add(pid);
			patient.setPid(pids);

			// The patient gets a new empty content object first, and the document is then added
			// through the getter.
			patient.setPatientContent(new PatientContentClientDto());
			// The creation time is the base timestamp plus the loop index as a number, so i = 7
			// gives 20240830110007. new Long parses the decimal string.
			long l = new Long("20240830110000");
			l += i;
			// Passes i as the counter, so odd i gives the CREATED status and even i gives READY,
			// and the default reference ids end in i. The signed flag gives each document a
			// signature child.
			DocumentClientDto document = createDocument("Document-" + i, "Document-" + i, "Author" + i, "text/plain", true, "0.8", new DocumentStates(false, true, true, false, false, false),null,"" + l,i);
			patient.getPatientContent().addDocument(document);
		}

		response.setResponseData(data);
		return response;
	}

	/**
	 * Ignores the request and returns a fixed tree: one study with one series, one instance and
	 * one frame, whose loader URI points at WADOMock. It reads no instance field, so it runs
	 * without the instance lock.
	 */
	@Override
	public EhrXdsIRetrRsp retrieveXdsIData(EhrXdsRetrReq ehrClientReq) throws EhrException {
        EhrXdsIRetrRsp response = new EhrXdsIRetrRsp();
        response.setRepositoryUID("repositoryUID");
        XdsIClientDto xdsi = new XdsIClientDto();

        ArrayList<XdsIStudyClientDto> studies = new ArrayList<>();
        XdsIStudyClientDto study = new XdsIStudyClientDto();
        study.setStudyDescription("studyDescription");
        study.setStudyInstanceUID("studyInstanceUID");

        XdsISeriesClientDto serie = new XdsISeriesClientDto();
        serie.setSeriesDescription("seriesDescription");
        serie.setSeriesInstanceUID("seriesInstanceUID");
        serie.setRetrieveAET("retrieveAET");

        XdsIInstanceClientDto instance = new XdsIInstanceClientDto();
        instance.setSOPInstanceUID("SOPInstanceUID");

        // The objects are nested from the bottom up: frames into the instance, the instance into
        // the series, the series into the study, and the study into the list set on the result.
        ArrayList<XdsIFrameClientDto> frames = new ArrayList<>();
        XdsIFrameClientDto frame = new XdsIFrameClientDto();
        frame.setFrameNr(1);
        frame.setRetrieveAET("retrieveAET");
        frame.setRetrieveLocationUID("retrieveLocationUID");
        frame.setLoaderUri("WADOMock?requestType=WADO&mimeType=application/dicom");
        frames.add(frame);

        instance.setFrames(frames);
        serie.addInstance(instance);
        study.addSerie(serie);
        studies.add(study);
        xdsi.setStudies(studies);

        response.setResponseData(xdsi);
		return response;
	}

    /**
     * Returns null, so a decrypted imaging retrieval yields no response object.
     */
    @Override
    public EhrXdsIRetrRsp retrieveXdsIDecryptedData(EhrXdsIDecryptedRetrReq request) throws EhrException {
        return null;
    }

	/**
	 * Returns null, so report creation yields no ReportRsp.
	 */
	@Override
	public ReportRsp createReport(XdsReportReq request) throws EhrException {
		return null;
	}

    @Override
    public EhrXdsRetrRsp preRetrieveDocument(EhrXdsRetrReq request) throws EhrException {
        // Like the other retrieves of the mock: no response object.
        return null;
    }

    // TODO: Implement
	@Override
	public EhrTrigger3DRsp trigger3DRenderer(EhrTrigger3DReq rq) throws EhrException {
        return null;
	}

	/**
	 * Starting and stopping a visual compare both return null, so neither gives the caller a
	 * response object.
	 */
	@Override
	public EhrTriggerVisualCompareRsp triggerVisualCompare(EhrTriggerVisualCompareReq request) throws EhrException {
		return null;
	}

	@Override
	public EhrTriggerVisualCompareRsp stopVisualCompare(EhrTriggerVisualCompareReq request) throws EhrException {
		return null;
	}

	/**
	 * Uses a fresh all-false states object and no workflow, then delegates to the seven-argument
	 * form and its defaults.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, String score)
	{
		DocumentStates documentStates = new DocumentStates();
		return createDocument(documentName, documentDescription, documentAuthor, mimeType, false, score, documentStates);
	}

	/**
	 * Supplies no reference list, so the default reference ids are generated, together with a
	 * fixed creation time.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, boolean isWorkflow, String score, DocumentStates documentStates)
	{
		return createDocument(documentName, documentDescription, documentAuthor, mimeType, isWorkflow, score,documentStates,null,"20140813163427");
	}

	/**
	 * Fixes the counter at 1. Every workflow document built through here therefore gets the
	 * CREATED task status, and its default reference ids use 1.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, boolean isWorkflow, String score, DocumentStates documentStates, ArrayList<String> referenceIdList, String creationDate)
	{
		return createDocument(documentName, documentDescription, documentAuthor,mimeType, isWorkflow,score,documentStates,referenceIdList,creationDate,1);
	}


	/**
	 * Builds one fully populated document and advances documentIdCounter once, including on the
	 * recursive addendum call. isWorkflow chooses between the XDW codes and the Patient Summary
	 * codes and decides whether the submission set gets recipients and authors. documentStates
	 * adds the status, the closed event code and the child documents. If the addendum flag is set,
	 * the flag is cleared on the passed object, so a caller that reuses that object will no longer
	 * see it.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, boolean isWorkflow, String score, DocumentStates documentStates, ArrayList<String> referenceIdList, String creationDate, int counter)
	{
		DocumentClientDto document = new DocumentClientDto();

		// DICOM documents point at WADOMock. All others get a LoaderServlet URI with six fixed
		// query parameters appended one by one, so text/plain gives
		// LoaderServlet?mimeType=text/plain&xdsPatId=xdsPatId and so on, ending in
		// &deprecated=deprecated.
		if(mimeType.equals("application/dicom"))
		{
			document.setLoaderUri("WADOMock?mimeType=" + mimeType);
		}
		else
		{
			document.setLoaderUri("LoaderServlet?mimeType=" + mimeType);
			document.setLoaderUri(document.getLoaderUri() + "&xdsPatId=" + "xdsPatId");
			document.setLoaderUri(document.getLoaderUri() + "&uniqueId=" + "uniqueId");
			document.setLoaderUri(document.getLoaderUri() + "&repUid=" + "repUid");
			document.setLoaderUri(document.getLoaderUri() + "&homeComId=" + "homeComId");
			document.setLoaderUri(document.getLoaderUri() + "&usedXdsCons=" + "usedXdsCons");
			document.setLoaderUri(document.getLoaderUri() + "&deprecated=" + "deprecated");
		}

		document.setBytes("TestDocument".getBytes());
		// The first author is the caller's author string and the second is fixed; each has exactly
		// one institution entry.
		ArrayList<AuthorMetadataClientDto> authorList = new ArrayList<AuthorMetadataClientDto>();
		AuthorMetadataClientDto documentAuthorMetadata = new AuthorMetadataClientDto();
		documentAuthorMetadata.setPerson(documentAuthor);
		ArrayList<String> authorInstitutions = new ArrayList<String>();
		authorInstitutions.add("Marymount Hospital^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		documentAuthorMetadata.setInstitution(authorInstitutions);
		authorList.add(documentAuthorMetadata);

		documentAuthorMetadata = new AuthorMetadataClientDto();
		documentAuthorMetadata.setPerson("52375343^Secundus^Duo^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		authorInstitutions = new ArrayList<String>();
		authorInstitutions.add("Novum Clinice ^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		documentAuthorMetadata.setInstitution(authorInstitutions);
		authorList.add(documentAuthorMetadata);

		document.setAuthor(authorList);

		// Repository id and home community id are the same for every document and match those set
		// on the signature and addendum children.
		document.setRepositoryUniqueId("repoUid");
		document.setHomeCommunityId("homeComId");
		document.setLanguageCode("DE-TI");

		document.setDescription(documentDescription);
		document.setName(documentName);
		document.setCreationTime(creationDate);
		document.setFlagVisible();
		document.setVersion("1");
		document.setSize(22042L);
		// Post-increment: the current value is appended before the counter moves on, so counter 4
		// produces a uniqueId ending in 33234 and leaves 5 for the next document.
		document.setUniqueId("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.3323" + documentIdCounter++);
		// The UUID is random on each call, while the logicalId below is the same fixed value for
		// every document.
		document.setUUID(UUID.randomUUID().toString());
		document.setLogicalId("urn:uuid:152522d0-a000-4f69-955e-ecd687381fa2");
		document.setDocHandlingType(0);

		// A caller's list is used as it is. Otherwise ten default entries are built: most are
		// fixed, one has a fresh random workflow instance UUID, and three embed the counter. The
		// local variable is reassigned, so the addendum call below receives whichever list was
		// chosen.
		if(referenceIdList != null)
		{
			document.setReferenceIdList(referenceIdList);
		}
		else
		{
			referenceIdList = new ArrayList<String>();
			referenceIdList.add("Fallnummer^^^^urn:ihe:iti:xds:2015:encounterId");
			referenceIdList.add("1.2.3.4.5^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");
			referenceIdList.add("some^^^thing^else");
			referenceIdList.add(UUID.randomUUID() + "^^^^urn:ihe:iti:xdw:2013:workflowInstanceId");

			referenceIdList.add("12345^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");
			referenceIdList.add("67890^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:receivingFacility");
			referenceIdList.add("13579^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:receivingDepartment");
			// With counter 3, these three entries begin with 3, CalledAet3 and MoveAET3.
			referenceIdList.add(counter + "^^^^urn:ihe:iti:xds:2016:studyInstanceUid");
			referenceIdList.add("CalledAet" + counter + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:calledAET");
			referenceIdList.add("MoveAET" + counter + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:moveAET");

			document.setReferenceIdList(referenceIdList);
		}

		// DocStatus (Approved or Deprecated)
		if(documentStates.isDeprecated())
		{
			document.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		}
		else
		{
			document.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		}

		// The Verification event code is added only to workflow documents whose workflow is
		// closed. It is added before the XDW codes, so it comes first in the event code list.
		if(isWorkflow && documentStates.isWorkflowClosed())
		{
			IHEClassificationClientDto eventCodeWorkflowClosed = new IHEClassificationClientDto();
			eventCodeWorkflowClosed.setNodeRepresentation("Verification");
			eventCodeWorkflowClosed.setValue("1.2.840.10065.1.12.1.5");
			eventCodeWorkflowClosed.setSchema(new String[] {"1.2.840.10065.1.12"});

			document.addEventCode(eventCodeWorkflowClosed);
		}

		// XDW workflow event codes
		if(isWorkflow)
		{
			IHEClassificationClientDto eventCodeWorkflowOpen = new IHEClassificationClientDto();
			eventCodeWorkflowOpen.setNodeRepresentation("urn:ihe:iti:xdw:2011:eventCode:open");
			eventCodeWorkflowOpen.setValue("OPEN");
			eventCodeWorkflowOpen.setSchema(new String[]{"1.3.6.1.4.1.19376.1.2.3"});
			document.addEventCode(eventCodeWorkflowOpen);

			// Odd counters mark the task CREATED and even counters mark it READY. With the fixed
			// counter 1 of the shorter overloads, the result is always CREATED.
			if(counter%2 == 1)
			{
				IHEClassificationClientDto eventCodeWorkflowCreated = new IHEClassificationClientDto();
				eventCodeWorkflowCreated.setNodeRepresentation("urn:ihe:iti:xdw:2011:taskStatus:created");
				eventCodeWorkflowCreated.setValue("CREATED");
				eventCodeWorkflowCreated.setSchema(new String[] {"1.3.6.1.4.1.19376.1.2.3"});
				document.addEventCode(eventCodeWorkflowCreated);
			}
			else
			{
				IHEClassificationClientDto eventCodeWorkflowReady = new IHEClassificationClientDto();
				eventCodeWorkflowReady.setNodeRepresentation("urn:ihe:iti:xdw:2011:taskStatus:ready");
				eventCodeWorkflowReady.setValue("READY");
				eventCodeWorkflowReady.setSchema(new String[] {"1.3.6.1.4.1.19376.1.2.3"});
				document.addEventCode(eventCodeWorkflowReady);
			}
		}

		// Signed documents get a signature child document
		if(documentStates.isSigned())
		{
			// The signature child is a bare document linked by the signs association. It is given
			// no uniqueId, so it does not advance documentIdCounter.
			DocumentClientDto documentSignature = new DocumentClientDto();
			documentSignature.setRepositoryUniqueId("repoUid");
			documentSignature.setHomeCommunityId("homeComId");
			documentSignature.setBytes("Signature".getBytes());
			documentSignature.setParentDocumentRelationShip("urn:ihe:iti:2007:AssociationType:signs");
			documentSignature.setDescription("Signature");
			documentSignature.setName("Signature");
			documentSignature.setCreationTime("20170213163427");
			document.addChildDocument(documentSignature);
		}

		// Encrypted documents get no special handling
		if(documentStates.isEncrypted())
		{

		}

		// Clearing the flag on the caller's own states object limits the recursion to one level.
		// The child receives every argument, including referenceIdList and counter, and uses its
		// own uniqueId. It keeps the signed flag, so a signed addendum gets its own signature
		// child before its name, relation and payload are overwritten below.
		if(documentStates.isAddendum())
		{
			// Reset the flag so the addendum itself is created without another addendum
			documentStates.setAddendum(false);
			DocumentClientDto documentAddendum = createDocument(documentName, documentDescription,  documentAuthor, mimeType, isWorkflow, score, documentStates, referenceIdList, creationDate, counter);
			documentAddendum.setRepositoryUniqueId("repoUid");
			documentAddendum.setHomeCommunityId("homeComId");
			documentAddendum.setBytes("Signature".getBytes());
			documentAddendum.setParentDocumentRelationShip("APND");
			documentAddendum.setDescription("Signature");
			documentAddendum.setName("Signature");
			documentAddendum.setCreationTime("20170213163427");
			document.addChildDocument(documentAddendum);
		}

		if(mimeType != null)
		{
			document.setMimeType(mimeType);
		}
		else
		{
			document.setMimeType("text/plain");
		}

		// Workflow documents get the XDW format plus fixed class and type codes. Other documents
		// get the Patient Summary class and type codes, which callers such as createData may
		// replace afterwards.
		if(isWorkflow)
		{
			IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
			formatCode.setNodeRepresentation("urn:ihe:iti:xdw:2011:workflowDoc");
			formatCode.setValue("XDW Document");
			formatCode.setSchema(new String[]{"XDW CodingScheme"});
			document.setFormatCode(formatCode);

			IHEClassificationClientDto classCode = new IHEClassificationClientDto();
			classCode.setNodeRepresentation("Education");
			classCode.setValue("Education");
			classCode.setSchema(new String[]{"Connect-a-thon classCodes"});
			document.setClassCode(classCode);

			IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
			typeCode.setNodeRepresentation("11506-3 ");
			typeCode.setValue("Subsequent Visit Evaluation Note");
			typeCode.setSchema(new String[]{"LOINC"});
			document.setTypeCode(typeCode);

		}
		else
		{
			IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
			formatCode.setNodeRepresentation("1.3.6.1.4.1.19376.1.5.3.1.1.11.2");
			formatCode.setValue("urn:ihe:pcc:aps:2007");
			formatCode.setSchema(new String[]{"IHE PCC"});
			document.setFormatCode(formatCode);

			IHEClassificationClientDto classCode = new IHEClassificationClientDto();
			classCode.setNodeRepresentation("60591-5");
			classCode.setValue("Patient Summary");
			classCode.setSchema(new String[]{"2.16.840.1.113883.6.1"});
			document.setClassCode(classCode);

			IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
			typeCode.setNodeRepresentation("60591-5");
			typeCode.setValue("Patient Summary");
			typeCode.setSchema(new String[]{"2.16.840.1.113883.6.1"});
			document.setTypeCode(typeCode);
		}

		// The confidentiality, facility and practice setting codes are identical for every
		// document.
		IHEClassificationClientDto confidentialityCode = new IHEClassificationClientDto();
		confidentialityCode.setNodeRepresentation("N");
		confidentialityCode.setValue("Normal");
		confidentialityCode.setSchema(new String[]{"2.16.840.1.113883.5.25"});
		ArrayList<IHEClassificationClientDto> confidentialityCodes = new ArrayList<IHEClassificationClientDto>();
		confidentialityCodes.add(confidentialityCode);
		document.setConfidentialityCode(confidentialityCodes);

		IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
		healthcareFacilityCode.setNodeRepresentation("GIM");
		healthcareFacilityCode.setValue("General internal medicine clinic");
		healthcareFacilityCode.setSchema(new String[]{"2.16.840.1.113883.5.11"});
		document.setHealthcareFacilityCode(healthcareFacilityCode);

		IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
		practiceSettingCode.setNodeRepresentation("Anesthesia");
		practiceSettingCode.setValue("Anesthesia");
		practiceSettingCode.setSchema(new String[]{"Connect-a-thon practiceSettingCodes"});
		document.setPracticeSettingCode(practiceSettingCode);

		ArrayList<AuthorMetadataClientDto> submissionAuthorList = new ArrayList<AuthorMetadataClientDto>();
		AuthorMetadataClientDto submssionAuthorMetadata = new AuthorMetadataClientDto();
		submssionAuthorMetadata.setPerson("84378343^Submission^First^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		ArrayList<String> submissionAuthorInstitutions = new ArrayList<String>();
		submissionAuthorInstitutions.add("First Submssion Hospital^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		submssionAuthorMetadata.setInstitution(submissionAuthorInstitutions);
		submissionAuthorList.add(submssionAuthorMetadata);

		submssionAuthorMetadata = new AuthorMetadataClientDto();
		submssionAuthorMetadata.setPerson("84378343^Submission^Second^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		submissionAuthorInstitutions = new ArrayList<String>();
		submissionAuthorInstitutions.add("Second Submssion Hospital^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		submssionAuthorMetadata.setInstitution(submissionAuthorInstitutions);
		submissionAuthorList.add(submssionAuthorMetadata);

		ArrayList<IntendedRecipientClientDto> submissionRecipientList = new ArrayList<IntendedRecipientClientDto>();
		IntendedRecipientClientDto submissionRecipient = new IntendedRecipientClientDto();
		submissionRecipient.setPerson("84378343^SubmissionRecipient^First^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		submissionRecipient.setOrganisation("spiritRecipient1");
		submissionRecipient.setINet("recipient1@mail.org");
		submissionRecipientList.add(submissionRecipient);

		submissionRecipient = new IntendedRecipientClientDto();
		submissionRecipient.setPerson("84378343^SubmissionRecipient^Second^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		submissionRecipient.setOrganisation("spiritRecipient2");
		submissionRecipient.setINet("recipient2@mail.org");
		submissionRecipientList.add(submissionRecipient);

		// Each document gets its own submission set object with the same fixed name, content type,
		// time and ids. Recipients and authors are attached only for workflow documents.
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();

		if(isWorkflow)
		{
			submissionSet.setIntendedRecipient(submissionRecipientList);
			submissionSet.setAuthor(submissionAuthorList);
		}

		submissionSet.setName("Pharmacy Dispensation");
		submissionSet.setDescription("Pharmacy Dispensation");

		IHEClassificationClientDto submissionSetContentType = new IHEClassificationClientDto();
		submissionSetContentType.setNodeRepresentation("28570-0");
		submissionSetContentType.setValue("Procedure Note");
		submissionSet.setContentTypeCode(submissionSetContentType);

		submissionSet.setSubmissionTime("20170213163427");
		submissionSet.setUniqueId("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		submissionSet.setUUID("urn:uuid:ef54abb7-f4dda-4c59-9a96-aa7f24b081c7");

		document.setSubmissionSet(submissionSet);

		// The first custom slot carries the caller's score string, for example 0.8; the archive
		// slot and the third slot hold fixed values.
		ArrayList<String> values1 = new ArrayList<String>();
		values1.add(score);
		CustomSlotClientDto customSlot1 = new CustomSlotClientDto();
		customSlot1.setName("urn:spirit:query:score");
		customSlot1.setValue(values1);

		ArrayList<String> values2 = new ArrayList<String>();
		values2.add("AA");
		CustomSlotClientDto customSlot2 = new CustomSlotClientDto();
		customSlot2.setName("urn:ts-noebis:archive");
		customSlot2.setValue(values2);

		ArrayList<String> values3 = new ArrayList<String>();
		values3.add("some");
		CustomSlotClientDto customSlot3 = new CustomSlotClientDto();
		customSlot3.setName("thing");
		customSlot3.setValue(values3);

		ArrayList<CustomSlotClientDto> customSlots = new ArrayList<CustomSlotClientDto>();
		customSlots.add(customSlot1);
		customSlots.add(customSlot2);
		customSlots.add(customSlot3);

		document.setCustomSlotMap(customSlots);
		return document;
	}

	/**
	 * A mutable bundle of six flags that steers createDocument, which reads them and clears
	 * addendum itself before recursing. Because this is a non-static inner class, every instance
	 * is tied to the servlet instance that creates it.
	 */
	protected class DocumentStates
	{
		protected boolean workflowClosed;
		protected boolean signed;
		protected boolean encrypted;
		protected boolean deprecated;
		protected boolean attested;
		protected boolean addendum;

		/**
		 * Every flag starts false; this is the form the five-argument createDocument uses.
		 */
		public DocumentStates()
		{
			this.workflowClosed = false;
			this.signed = false;
			this.encrypted = false;
			this.deprecated = false;
			this.attested = false;
			this.addendum = false;
		}

		/**
		 * The argument order is workflowClosed, signed, encrypted, deprecated, attested, addendum.
		 * For example, (true, false, false, true, true, false) marks a closed, deprecated,
		 * attested document.
		 */
		public DocumentStates(boolean workflowClosed, boolean signed, boolean encrypted, boolean deprecated, boolean attested, boolean addendum)
		{
			this.workflowClosed = workflowClosed;
			this.signed = signed;
			this.encrypted = encrypted;
			this.deprecated = deprecated;
			this.attested = attested;
			this.addendum = addendum;
		}

		public boolean isWorkflowClosed() {
			return workflowClosed;
		}

		public void setWorkflowClosed(boolean workflowClosed) {
			this.workflowClosed = workflowClosed;
		}

		public boolean isSigned() {
			return signed;
		}

		public void setSigned(boolean signed) {
			this.signed = signed;
		}

		public boolean isEncrypted() {
			return encrypted;
		}

		public void setEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
		}

		public boolean isDeprecated() {
			return deprecated;
		}

		public void setDeprecated(boolean deprecated) {
			this.deprecated = deprecated;
		}

		public boolean isAttested() {
			return attested;
		}

		public void setAttested(boolean attested) {
			this.attested = attested;
		}

		public boolean isAddendum() {
			return addendum;
		}

		/**
		 * createDocument calls this with false before building an addendum, so the object passed
		 * in no longer has the flag afterwards.
		 */
		public void setAddendum(boolean addendum) {
			this.addendum = addendum;
		}
	}

	// TODO: Implement
	@Override
	public EhrPatientRsp queryAttestionWorklist(EhrXdsQArgsReq ehrClientReq) throws EhrException {
		// Logs the request in the same way as the query methods, then returns null instead of a
		// worklist.
		System.out.println("EhrRS_XdsConsumerMockImpl::queryAttestionWorklist");
    	System.out.println("--Request--");
    	System.out.println(ehrClientReq);

		return null;
	}

	/**
	 * Returns null, so a big attachment request yields no response object.
	 */
	@Override
	public EhrXdsBigAttachmentRsp getBigAttachment(EhrXdsBigAttachmentReq rq) throws EhrException {
		return null;

	}

	/**
	 * Returns null, so a TIFF image request yields no response object.
	 */
	@Override
	public EhrXdsTiffResponse getTiffImages(EhrXdsTiffRequest request) throws EhrException {
		return null;
	}

}
