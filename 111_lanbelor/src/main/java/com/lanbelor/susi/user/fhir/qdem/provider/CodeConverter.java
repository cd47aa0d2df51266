/*
 * Holds static lookup tables that translate local short codes into FHIR values. Specimen and
 * test-result codes become SNOMED CT Codings, and document status codes become DiagnosticReport
 * statuses. The tables are filled once in the static initializer and read by the report converter,
 * which keeps the incoming coding when a result code has no entry.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DiagnosticReport;

public class CodeConverter {

	private static String SNOMED_CODE_SYSTEM = "http://snomed.info/sct";

	public static Map<String, Coding> SPECIMEN_TYPE = new ConcurrentHashMap<String, Coding>();
	public static Map<String, Coding> TEST_RESULT = new ConcurrentHashMap<String, Coding>();
	public static Map<String, DiagnosticReport.DiagnosticReportStatus> DOC_STATUS = new ConcurrentHashMap<String, DiagnosticReport.DiagnosticReportStatus>();
	static {
		SPECIMEN_TYPE.put("THROATSWAB", createCode("258529004", SNOMED_CODE_SYSTEM, "Throat swab"));

		TEST_RESULT.put("N", createCode("260373001", SNOMED_CODE_SYSTEM, "Detected"));
		TEST_RESULT.put("NAW", createCode("419984006", SNOMED_CODE_SYSTEM, "Inconclusive"));
		TEST_RESULT.put("NN", createCode("260415000", SNOMED_CODE_SYSTEM, "Not detected"));
		TEST_RESULT.put("NOTEST", createCode("373121007", SNOMED_CODE_SYSTEM, "Test not done"));

		DOC_STATUS.put("PRLMN", DiagnosticReport.DiagnosticReportStatus.PRELIMINARY);
		DOC_STATUS.put("F", DiagnosticReport.DiagnosticReportStatus.FINAL);
	}

	/**
	 * Returns null only when code, system and display are all null; any single non-null value
	 * yields a Coding, with the missing fields left unset.
	 */
	private static Coding createCode(String code, String system, String display) {
		Coding ret = null;
		if (code != null || system != null || display != null) {
			ret = new Coding();
			ret.setCode(code);
			ret.setSystem(system);
			ret.setDisplay(display);
		}
		return ret;
	}
}
