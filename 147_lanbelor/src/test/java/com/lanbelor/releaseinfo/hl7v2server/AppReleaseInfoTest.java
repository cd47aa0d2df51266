package com.lanbelor.releaseinfo.hl7v2server;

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
		assertTrue(text.matches("(?s).*Project\\s*: HL7V2Server.*"), text);
		assertTrue(text.matches("(?s).*Version\\s*: TRUNK-SNAPSHOT.*"), text);
	}
}
