package com.lanbelor.exchange;

import com.lanbelor.exchange.out.xdm.XdmExport;
import com.lanbelor.exchange.out.xdm.XdmExportAuthor;
import com.lanbelor.exchange.out.xdm.XdmSubset;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Test data: documents of patient P1 with their metadata, exported as XDM media.
 */
public class XdmMedia {

	public static final String PATIENT = "P1^^^&1.2.3&ISO";

	/**
	 * A subset of one submission set holding the given documents (name and content): a CDA with the format code of a
	 * laboratory report, any other with the format its mime type tells.
	 */
	public static XdmSubset subset(File dir, String ssUniqueId, String... documents) throws Exception {
		SourceDocumentItem[] items = new SourceDocumentItem[documents.length / 2];
		for (int i = 0; i < items.length; i++) {
			File f = new File(dir, documents[2 * i]);
			Files.write(f.toPath(), documents[2 * i + 1].getBytes(StandardCharsets.UTF_8));
			DocumentMetadata m = new DocumentMetadata();
			m.setUUID("urn:uuid:" + ssUniqueId + "-" + i);
			m.setUniqueID(ssUniqueId + "." + i);
			m.setPatientID(PATIENT);
			m.setName(documents[2 * i]);
			m.setMimeType(new MimeType("text/xml", "text/xml"));
			m.setFormatCode(documents[2 * i + 1].contains("<ClinicalDocument")
					? new IHEClassification("urn:ihe:lab:xd-lab:2008", "CDA Laboratory Report", "1.3.6.1.4.1.19376.1.2.3")
					: new IHEClassification("urn:ihe:iti:xds:2017:mimeTypeSufficient", "mimeType Sufficient", "1.3.6.1.4.1.19376.1.2.3"));
			m.setSourceRecordTargetID("4711^^^&1.2.40.1&ISO");
			m.setSourceRecordTargetInfo(List.of("PID-5|Doe^John^^^", "PID-7|19700101", "PID-8|M"));
			m.setAuthor(List.of(new AuthorMetadata(List.of("Clinic A^^^^^^^^^1.2.3.4"), "^Smith^Anna", null)));
			items[i] = new SourceDocument(f, m);
		}
		SubmissionSetItem ss = new SubmissionSetItem("urn:uuid:ss-" + ssUniqueId);
		ss.setUniqueID(ssUniqueId);
		ss.setPatientID(PATIENT);
		ss.setSourceID("1.2.3");
		ss.setSubmissionTime("20240102030405");
		return new XdmSubset(PATIENT, ssUniqueId, new MetadataCreator(items, ss, null).create(), items);
	}

	/**
	 * Exports one subset with two documents to the directory.
	 */
	public static void export(File root, File work) throws Exception {
		new XdmExport(new XdmExportAuthor("Dr. Anna Smith", "Clinic A", "Main Street 1", "Vienna")).exportSubmission(null, root.getPath(),
				new XdmSubset[] {subset(work, "1.2.3.100", "report.xml", "<report>one</report>", "letter.xml", "<letter>two</letter>")}, null);
	}
}
