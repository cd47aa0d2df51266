package com.lanbelor.releaseinfo.cdmdtos;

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
		assertTrue(out.toString().matches("(?s).*Project\\s*: CDMDTOs.*"), out.toString());
	}
}
