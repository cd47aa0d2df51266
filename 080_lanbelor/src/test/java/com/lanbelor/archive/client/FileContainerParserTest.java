/*
 * Checks FileContainerParser on a SOAP exportGenericFileResponse built in code, whose return
 * element holds Base64 data and a file name. It covers parsing a stream to an in-memory container,
 * to an input stream backed by a temporary file that is deleted on close, and to a saved file. It
 * also covers a Source known only by its system id, DOM sources, and the two failure infos.
 */
package com.lanbelor.archive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parsing the archive's file container answer (exportGenericFileResponse).
 */
class FileContainerParserTest {

	/**
	 * Plain ASCII, so its UTF-8 bytes and its characters match one to one.
	 */
	static final String CONTENT = "Befund: unauffaellig";

	/**
	 * Wraps the given return content in a SOAP envelope and body, using the same ns2 namespace for
	 * the response element and its children.
	 */
	static String response(String returnContent) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns2=\"http://www.icoserve.com/types\">"
				+ "<soapenv:Body><ns2:exportGenericFileResponse>" + returnContent + "</ns2:exportGenericFileResponse></soapenv:Body></soapenv:Envelope>";
	}

	/**
	 * Each call makes a fresh stream, because a parser consumes its source.
	 */
	static StreamSource stream(String xml) {
		return new StreamSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The data element holds the Base64 of CONTENT on a single line.
	 */
	static final String FILE = response("<ns2:return><ns2:data>" + Base64.getEncoder().encodeToString(CONTENT.getBytes(StandardCharsets.UTF_8))
			+ "</ns2:data><ns2:fileName>befund.txt</ns2:fileName></ns2:return>");

	@Test
	void parsesStreamsToAContainerADecodedTempFileStreamOrASavedFile(@TempDir Path dir) throws Exception {
		// The extension is the part of the file name after the dot ("txt").
		FileContainer c = new FileContainerParser(stream(FILE)).parse(new STLSoapSysOut());
		assertEquals("befund.txt", c.getName());
		assertEquals("txt", c.getExtension());
		assertEquals(CONTENT, new String(c.getContent(), StandardCharsets.UTF_8));

		ArchiveClientTest.KeptStl stl = new ArchiveClientTest.KeptStl();
		InputStream in = new FileContainerParser(stream(FILE)).parseToInputStream(stl);
		// The temporary file's path is known only from the log message; the pattern captures it up
		// to the first whitespace.
		Matcher created = Pattern.compile("Temporary File was created: (\\S+)").matcher(stl.text);
		assertTrue(created.find(), stl.text.toString());
		Path temp = Path.of(created.group(1));
		assertTrue(Files.exists(temp));
		assertEquals(CONTENT, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		// Closing the stream must delete the temporary file.
		in.close();
		assertFalse(Files.exists(temp));

		// saved as the data element holds it (Base64)
		Path target = dir.resolve("saved");
		// The saved file holds the data element's text still Base64-encoded, so the test decodes
		// it before comparing.
		new FileContainerParser(stream(FILE)).parseAndSave(new STLSoapSysOut(), target);
		assertEquals(CONTENT, new String(Base64.getDecoder().decode(Files.readString(target)), StandardCharsets.UTF_8));
	}

	@Test
	void anotherSourceIsReadFromItsSystemId(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("response.xml"), FILE);
		// A Source that is neither a stream nor a DOM, and that carries only a system id; the
		// parser must read the document from that file URI.
		Source source = new Source() {
			@Override
			public void setSystemId(String systemId) {
			}

			@Override
			public String getSystemId() {
				return file.toUri().toString();
			}
		};

		assertEquals(CONTENT, new String(new FileContainerParser(source).parse(new STLSoapSysOut()).getContent(), StandardCharsets.UTF_8));
	}

	@Test
	void aDomWithoutReturnIsAnEmptyRetrieveAndADoctypeIsRefused() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// response("") has no return element, which the DOM path reports as
		// EmptyDocumentRetrieved.
		DOMSource empty = new DOMSource(f.newDocumentBuilder().parse(new ByteArrayInputStream(response("").getBytes(StandardCharsets.UTF_8))));
		SException e = assertThrows(SException.class, () -> new FileContainerParser(empty).parse(new STLSoapSysOut()));
		assertSame(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, e.getInfo());

		// A document type declaration in front of the envelope makes parsing fail with
		// DocumentRetrieveFailed.
		String withDoctype = "<!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]>" + FILE;
		e = assertThrows(SException.class, () -> new FileContainerParser(stream(withDoctype)).parse(new STLSoapSysOut()));
		assertSame(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getInfo());
	}

	@Test
	void aPayloadWrappedIntoLinesIsDecoded() throws Exception {
		// 200 ASCII bytes encode to 268 Base64 characters, which the MIME encoder splits into
		// lines of 76 (three full lines and one of 40). Both the DOM and the stream path must
		// decode across these line breaks.
		String text = CONTENT.repeat(10);
		String wrapped = response("<ns2:return><ns2:data>" + Base64.getMimeEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
				+ "</ns2:data><ns2:fileName>befund.txt</ns2:fileName></ns2:return>");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		DOMSource dom = new DOMSource(f.newDocumentBuilder().parse(new ByteArrayInputStream(wrapped.getBytes(StandardCharsets.UTF_8))));
		assertEquals(text, new String(new FileContainerParser(dom).parse(new STLSoapSysOut()).getContent(), StandardCharsets.UTF_8));
		assertEquals(text, new String(new FileContainerParser(stream(wrapped)).parse(new STLSoapSysOut()).getContent(), StandardCharsets.UTF_8));
	}
}
