package com.lanbelor.releaseinfo.covidstayfreeusermanagement;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
		assertTrue(text.matches("(?s).*Project\\s*: CovidStayFreeUserManagement.*"), text);
		assertTrue(text.matches("(?s).*Build number\\s*: 7343.*"), text);
	}
}
