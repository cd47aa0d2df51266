/*
 * Runs the archive SOAP clients end to end against an ArchiveStandIn server that is started once
 * on a free port and shared by every test. start fills it with generic documents of two patients,
 * with keyword fields and stored files, plus two DICOM studies, and grants read permission to two
 * units. It keeps the file, study, series and image keys in static fields for the tests to use.
 * Each test builds a WSE configuration from the server's URL, the user and a password, runs one
 * client, and checks either the result or the SOAP messages that a KeptStl log kept.
 */
package com.lanbelor.archive.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.archive.standin.ArchiveStandIn;
import com.lanbelor.archive.standin.ArchiveStandIn.ArchivedDocument;
import com.lanbelor.archive.standin.ArchiveStandIn.StoredFile;
import com.lanbelor.config.interfaces.UserAuthentication;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The archive clients against the archive stand-in on localhost (a free port).
 */
class ArchiveClientTest {

	/** A log that keeps what it writes, to see the SOAP messages the client logged. */
	static class KeptStl extends STLSoapSysOut {
		/**
		 * Each logged message is added here with a trailing newline, so tests can search the whole
		 * exchange as one string.
		 */
		final StringBuilder text = new StringBuilder();

		/**
		 * Drops the level and the throwable and keeps only the message text.
		 */
		@Override
		protected void out(STLLevel level, String msg, Throwable t) {
			// Appends are synchronized on the builder so that messages logged by concurrent
			// callers don't interleave within a line.
			synchronized (text) {
				text.append(msg).append('\n');
			}
		}
	}

	/**
	 * Created in start and closed in stop, so every test talks to the same server and the same
	 * content.
	 */
	static ArchiveStandIn archive;
	static String cardioFile;
	static String scanFile;
	static String studyPk;
	static String seriesPk;
	static String imagePk;
	/**
	 * 5000 bytes, above the 1024 passed to ArchiveStandIn as its inline limit, so this file's
	 * content travels as an attachment rather than inline.
	 */
	static final byte[] SCAN = new byte[5000];
	static final byte[] IMAGE = "DICM-image-bytes".getBytes(StandardCharsets.UTF_8);

	@BeforeAll
	static void start() throws Exception {
		// i * 31 is cut to a byte, so the content isn't all zeros and a shifted or dropped byte
		// changes the comparison; for example, i = 9 gives 279, stored as 23.
		for (int i = 0; i < SCAN.length; i++) SCAN[i] = (byte) (i * 31);
		// Port 0 lets the system choose a free port, which url() later reports. The user and
		// password here must match what wse sends for the calls to succeed.
		archive = new ArchiveStandIn(0, "archuser", "secret", 1024);

		// The DokumentTyp and DokumentBetreff keywords show up as the metadata's document type and
		// title ("Arztbrief", "Entlassung"), which the generic search test checks.
		ArchivedDocument letter = archive.addDocument("P-100", "Cardiology", "1.2.40.1.1", "2024-03-05T12:00:00+01:00", "Discharge letter")
				.keyword("DokumentTyp", "Arztbrief").keyword("DokumentBetreff", "Entlassung");
		// The extension is given with a leading dot here and without one for the PDFs. Both still
		// come out as "letter.txt" and "consent.pdf", so the client joins name and extension
		// either way.
		StoredFile letterFile = new StoredFile("letter", "text", ".txt", "Dear colleague".getBytes(StandardCharsets.UTF_8));
		archive.addGenericContainer(letter, letterFile);
		ArchivedDocument scan = archive.addDocument("P-100", "Surgery", "1.2.40.1.2", "2024-04-10T09:30:00+02:00", "Scanned consent")
				.keyword("DokumentTyp", "Einwilligung");
		StoredFile scanFront = new StoredFile("consent", "application", "pdf", SCAN);
		// One container holds two files; only the front file carries SCAN and is kept as scanFile.
		archive.addGenericContainer(scan, scanFront,
				new StoredFile("consent-back", "application", "pdf", "back".getBytes(StandardCharsets.UTF_8)));
		// A document of another patient in a permitted unit, so any search for P-100 that returned
		// "other.txt" would show a broken patient filter.
		archive.addGenericContainer(archive.addDocument("P-200", "Cardiology", "1.2.40.1.3", "2024-03-06T12:00:00+01:00", "Other patient"),
				new StoredFile("other", "text", "txt", "x".getBytes(StandardCharsets.UTF_8)));
		// The keys are read only after the files have been stored in their containers.
		cardioFile = letterFile.pk();
		scanFile = scanFront.pk();

		ArchivedDocument ct = archive.addDocument("P-100", "Radiology", "1.2.40.2.1", "2024-05-01T08:00:00+02:00", "CT thorax")
				.keyword("DokumentTyp", "Befund");
		ArchiveStandIn.Study study = archive.addDicomStudy(ct, "1.2.840.99.1");
		StoredFile image = new StoredFile("IM0001.dcm", "application", "dicom", IMAGE);
		// Two images in one series; the test later looks for the second image's name in the logged
		// images answer.
		seriesPk = study.addSeries("1.2.840.99.1.1", image, new StoredFile("IM0002.dcm", "application", "dicom", new byte[] { 1 }));
		studyPk = study.pk();
		imagePk = image.pk();
		// A second study with no keywords and a later creation time; together with the first it
		// gives the two-study list and the limit check.
		archive.addDicomStudy(archive.addDocument("P-100", "Radiology", "1.2.40.2.2", "2024-06-01T08:00:00+02:00", "MR knee"), "1.2.840.99.2");

		// Only these two units are granted, and they are exactly what the permissions finder must
		// report.
		archive.permit("Cardiology", "READ");
		archive.permit("Radiology", "READ");
	}

	@AfterAll
	static void stop() {
		archive.close();
	}

	/**
	 * Builds the client configuration: the server URL plus a UserAuthentication child with user
	 * name and password. Passing "wrong" yields the fault case.
	 */
	static WSE wse(String password) throws Exception {
		WSE wse = new WSE();
		wse.setAttribute("url", archive.url());
		UserAuthentication auth = new UserAuthentication();
		auth.setAttribute("userName", "archuser");
		auth.setAttribute("password", password);
		wse.addChild(auth);
		return wse;
	}

	@Test
	void requestCarriesCredentialsAndAddressingAndBothMessagesAreLogged() throws Exception {
		KeptStl stl = new KeptStl();
		// The returned units come in no guaranteed order, so they are sorted before the
		// comparison.
		String[] units = new OrganizationalUnitPermissionsFinder(wse("secret")).findPermission(stl);

		Arrays.sort(units);
		assertArrayEquals(new String[] { "Cardiology", "Radiology" }, units);
		// Both the request and the response must be logged, and the request must carry the
		// WS-Security user name and the operation's action.
		String log = stl.text.toString();
		assertTrue(log.contains("OrganizationalUnitPermissionsFinderSoapRq"), log);
		assertTrue(log.contains("<wsse:Username>archuser</wsse:Username>"), log);
		assertTrue(log.contains("urn:getOrganizationalUnitPermissions"), log);
		assertTrue(log.contains("OrganizationalUnitPermissionsFinderSoapRsp"), log);
	}

	@Test
	void wrongPasswordIsAnsweredWithAFaultThatTheClientsReportAsEmptyOrNoPermissions() throws Exception {
		// With a wrong password the server answers with a fault. The document finder turns this
		// into an SException with EmptyDocumentRetrieved, while the permissions finder built with
		// false returns null.
		SException e = assertThrows(SException.class,
				() -> new GenericDocumentFinder(wse("wrong")).findDocuments("P-100", null, null, null, null, null, 0, new KeptStl()));
		assertSame(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, e.getInfo());
		assertNull(new OrganizationalUnitPermissionsFinder(wse("wrong"), false).findPermission(new KeptStl()));
	}

	@Test
	void findsDicomStudiesOfAPatientAndWalksSeriesImagesAndExport() throws Exception {
		DicomDocumentFinder finder = new DicomDocumentFinder(wse("secret"));
		// A limit of 0 returns both studies of P-100, while 1 returns one. Each study's UID
		// becomes both its file id and its file path, and the mime type is "application/dicom".
		List<DocumentMetadata> studies = finder.findDicomStudies("P-100", null, null, null, null, null, null, 0, new KeptStl());
		assertEquals(Arrays.asList("1.2.840.99.1", "1.2.840.99.2"), studies.stream().map(DocumentMetadata::getFileId).collect(Collectors.toList()));
		DocumentMetadata ct = studies.get(0);
		assertEquals("application/dicom", ct.getMimeType());
		assertEquals("1.2.840.99.1", ct.getFilePath());
		assertEquals("Befund", ct.getDocumentType());
		assertEquals("Radiology", ct.getOrganization());
		// A document id alone, with no patient, narrows the result to the MR study.
		assertEquals(1, finder.findDicomStudies(null, "1.2.40.2.2", null, null, null, null, null, 0, new KeptStl()).size());
		assertEquals(1, finder.findDicomStudies("P-100", null, null, null, null, null, null, 1, new KeptStl()).size());

		KeptStl stl = new KeptStl();
		// Only the logged answers are checked here: the series query must contain the series UID,
		// and the images query the second image's file name.
		finder.getDicomSeries(studyPk, stl);
		assertTrue(stl.text.toString().contains("1.2.840.99.1.1"), stl.text.toString());
		stl = new KeptStl();
		finder.getDicomImages(seriesPk, stl);
		assertTrue(stl.text.toString().contains("IM0002.dcm"), stl.text.toString());

		// Fetching by the first image's key returns that image's name and its exact bytes.
		FileContainer image = new DicomDocumentRetriever(wse("secret")).retrieveDocument(imagePk, new KeptStl());
		assertEquals("IM0001.dcm", image.getName());
		assertArrayEquals(IMAGE, image.getContent());
	}

	@Test
	void findsGenericDocumentsOfAPatientInParallelAndSerially() throws Exception {
		// The sequential run and the run with 3 parallel workers must return the same list in the
		// same order.
		for (int parallel : new int[] { 1, 3 }) {
			// The range from 1 March to 30 April covers the letter (5 March) and the consent (10
			// April), but not the CT (1 May).
			List<DocumentMetadata> docs = new GenericDocumentFinder(wse("secret"), parallel)
					.findDocuments("P-100", LocalDate.of(2024, 3, 1), LocalDate.of(2024, 4, 30), null, null, null, 0, new KeptStl());
			assertEquals(Arrays.asList("letter.txt", "consent.pdf", "consent-back.pdf"),
					docs.stream().map(DocumentMetadata::getFilePath).collect(Collectors.toList()), "parallel " + parallel);
			// The mime type is joined from type and extension without the dot ("text/txt"). The
			// creation time 2024-03-05T12:00+01:00 becomes "20240305".
			assertEquals("text/txt", docs.get(0).getMimeType());
			assertEquals("Arztbrief", docs.get(0).getDocumentType());
			assertEquals("Entlassung", docs.get(0).getDocumentTitle());
			assertEquals("20240305", docs.get(0).getDocumentCreationDate());
		}
		// the creation range and the unit names restrict the search
		assertEquals(1, new GenericDocumentFinder(wse("secret")).findDocuments("P-100", LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 31), null, null, null, 0, new KeptStl()).size());
		// With no patient, the unit name alone selects both files of the Surgery consent
		// container.
		List<DocumentMetadata> surgery = new GenericDocumentFinder(wse("secret")).findDocuments(null, null, null, null, null, new String[] { "Surgery" }, 0, new KeptStl());
		assertEquals(Arrays.asList("Surgery", "Surgery"), surgery.stream().map(DocumentMetadata::getOrganization).collect(Collectors.toList()));
	}

	@Test
	void findsTheDocumentOfAGenericFileThroughItsContainer() throws Exception {
		// Searching by one file's key returns the metadata of the document whose container holds
		// that file, with the file's own key and path.
		DocumentMetadata m = new GenericDocumentFinderForGenericFile(wse("secret")).findDocument(cardioFile, null, 0, new KeptStl());
		assertEquals(cardioFile, m.getFileId());
		assertEquals("letter.txt", m.getFilePath());
		assertEquals("P-100", m.getPatientId());
		assertEquals("Discharge letter", m.getDocumentDescription());
	}

	@Test
	void retrievesGenericFilesInlineAsAttachmentAndOverHttpMultipart() throws Exception {
		GenericDocumentRetriever retriever = new GenericDocumentRetriever(wse("secret"));
		// Inline retrieval gives a container whose name is the stored name without its extension
		// ("letter").
		FileContainer letter = retriever.retrieveDocument(cardioFile, new KeptStl());
		assertEquals("letter", letter.getName());
		assertEquals("Dear colleague", new String(letter.getContent(), StandardCharsets.UTF_8));
		// The streamed variant must yield the same bytes; try-with-resources closes the stream.
		try (InputStream in = retriever.retrieveDocumentContent(cardioFile, new KeptStl())) {
			assertEquals("Dear colleague", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		// over the stand-in's inline limit the content comes as an attachment the data element includes
		try (InputStream in = new GenericAttachmentDocumentRetriever(wse("secret")).retrieveDocumentContent(scanFile, new KeptStl())) {
			assertArrayEquals(SCAN, in.readAllBytes());
		}
		// The HTTP multipart retriever must handle both the 5000-byte scan and the small letter.
		HttpGenericDocumentRetriever http = new HttpGenericDocumentRetriever(wse("secret"));
		try (InputStream in = http.retrieveDocumentContent(scanFile, new KeptStl())) {
			assertArrayEquals(SCAN, in.readAllBytes());
		}
		try (InputStream in = http.retrieveDocumentContent(cardioFile, new KeptStl())) {
			assertEquals("Dear colleague", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	void unknownFileKeyGivesNoContainerOverSoapAndFailsOverHttp() throws Exception {
		// the archive's fault holds no return element: the streamed SOAP part parses to no container
		assertNull(new GenericDocumentRetriever(wse("secret")).retrieveDocument("file-404", new KeptStl()));
		// Over HTTP the same unknown key fails with DocumentRetrieveFailed instead of returning
		// null.
		SException e = assertThrows(SException.class, () -> new HttpGenericDocumentRetriever(wse("secret")).retrieveDocumentContent("file-404", new KeptStl()));
		assertSame(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getInfo());
	}
}
