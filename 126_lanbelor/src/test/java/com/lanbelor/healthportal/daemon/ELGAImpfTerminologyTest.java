package com.lanbelor.healthportal.daemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.terminology.standin.TerminologyServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * 126's ELGA e-Impf terminology tools and daemon against the terminology server stand-in serving the example
 * terminologies (126_lanbelor/example/terminology): the tools download the FHIR code systems and value sets and
 * convert them into ELGACodes; the daemon, run by the susi stand-in from the shipped configuration
 * (cs/ELGAImpfTerminology.xml, its server and folders set to the test's), replaces them with the newest SVS versions.
 */
class ELGAImpfTerminologyTest {

	@TempDir
	Path dir;

	@Test
	void toolsConvertTheDownloadAndTheDaemonReplacesItWithTheNewestVersions() throws Exception {
		try (TerminologyServerStandIn server = new TerminologyServerStandIn(0, Path.of("126_lanbelor/example/terminology"))) {
			// the tools: download (FHIR) and conversion into the code-system folder's ELGACodes
			Path download = dir.resolve("ElgaGitTerminologyXMLDownload");
			new GitServerAccessImpf(server.url() + "fhir/").download(download.toFile(), "fhir");
			assertEquals(15, download.toFile().list().length);
			Path codes = dir.resolve("cs/ELGACodes");
			new ELGAImpfTerminologyMigration(true).migrate(download.toFile(), codes.toFile(), "fhir");
			assertEquals(17, codes.toFile().list().length, "one file per code system and value set, the scheme sets and the code systems");
			assertTrue(Files.readString(codes.resolve("CodeSystem.xml")).contains("eImpf Impfstoffe"));
			String vaccines = Files.readString(codes.resolve("eImpf Impfstoffe.xml"));
			assertTrue(vaccines.contains("1234567") && vaccines.contains("EU/1/00/001") && vaccines.contains("MMR-Impfstoff"), vaccines);
			Files.writeString(codes.resolve("trigger.reload"), "initial");

			// the daemon of the shipped configuration, with the stand-in and the test's folders
			String cfg = new String(ELGAImpfTerminologyTest.class.getResourceAsStream("/cs/ELGAImpfTerminology.xml").readAllBytes(), "UTF-8")
					.replace("http://localhost:8143/", server.url()).replace("target/elga/", dir.toString() + "/").replace("delay=\"5000\"", "delay=\"0\"");
			File cfgFile = dir.resolve("ELGAImpfTerminology.xml").toFile();
			Files.writeString(cfgFile.toPath(), cfg);
			System.setProperty("cs", dir.resolve("cs").toString());
			SusiMain<SusiBaseService> susi = new SusiMain<SusiBaseService>(new String[] { cfgFile.toString() }, SusiBaseService.class, "ELGAImpfTerminology");
			try {
				susi.start();
				for (int i = 0; i < 300 && "initial".equals(Files.readString(codes.resolve("trigger.reload"))); i++)
					Thread.sleep(100);
			} finally {
				susi.stop();
				System.clearProperty("cs");
			}
			assertTrue(!"initial".equals(Files.readString(codes.resolve("trigger.reload"))), "the daemon put new terminologies in place");
			assertEquals(18, codes.toFile().list().length);
			assertTrue(Files.readString(codes.resolve("eImpf Impfstoffe.xml")).contains("MMR-Impfstoff (v2)"), "the newest version of the vaccines");
			assertEquals(1, dir.resolve("backup").toFile().list().length, "the old terminologies backed up");
		}
	}

	/**
	 * The daemon's first run, with no ELGACodes folder yet or an empty one, installs the terminologies.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void daemonInstallsTheTerminologiesWhereThereAreNone(boolean emptyFolder) throws Exception {
		try (TerminologyServerStandIn server = new TerminologyServerStandIn(0, Path.of("126_lanbelor/example/terminology"))) {
			Path codes = dir.resolve("cs/ELGACodes");
			if (emptyFolder)
				Files.createDirectories(codes);
			String cfg = new String(ELGAImpfTerminologyTest.class.getResourceAsStream("/cs/ELGAImpfTerminology.xml").readAllBytes(), "UTF-8")
					.replace("http://localhost:8143/", server.url()).replace("target/elga/", dir.toString() + "/").replace("delay=\"5000\"", "delay=\"0\"");
			File cfgFile = dir.resolve("ELGAImpfTerminology.xml").toFile();
			Files.writeString(cfgFile.toPath(), cfg);
			System.setProperty("cs", dir.resolve("cs").toString());
			SusiMain<SusiBaseService> susi = new SusiMain<SusiBaseService>(new String[] { cfgFile.toString() }, SusiBaseService.class, "ELGAImpfTerminology");
			try {
				susi.start();
				for (int i = 0; i < 300 && !Files.exists(codes.resolve("trigger.reload")); i++)
					Thread.sleep(100);
			} finally {
				susi.stop();
				System.clearProperty("cs");
			}
			assertEquals(18, codes.toFile().list().length, "the terminologies and the trigger");
		}
	}
}
