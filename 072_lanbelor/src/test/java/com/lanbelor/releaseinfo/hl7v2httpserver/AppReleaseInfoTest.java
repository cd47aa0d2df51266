package com.lanbelor.releaseinfo.hl7v2httpserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AppReleaseInfoTest {

	@Test
	void mainPrintsReleaseInfoAsText() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			AppReleaseInfo.main(new String[] { "-t" });
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text.matches("(?s).*Project\\s*: HL7V2HttpServer.*"), text);
		assertTrue(text.matches("(?s).*Version\\s*: 6.1.0.*"), text);
	}
}
