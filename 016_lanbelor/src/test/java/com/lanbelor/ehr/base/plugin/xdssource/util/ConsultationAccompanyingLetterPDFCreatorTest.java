/*
 * Checks that ConsultationAccompanyingLetterPDFCreator carries long text over onto further pages.
 * A reason of 400 repeated sentences and 20 lab lines are rendered into memory, and the PDF is
 * loaded with PDFBox. The test then checks that there is more than one page and searches the last
 * page's text for the end of the lab results and for NICHT vidiert.
 */
package com.lanbelor.ehr.base.plugin.xdssource.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class ConsultationAccompanyingLetterPDFCreatorTest {

	@Test
	void textLongerThanAPageGoesOnOnTheNextPage() throws Exception {
		XdwConsultationSubmitRequest request = new XdwConsultationSubmitRequest();
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setGivenName("Anna");
		patient.setFamilyName("Berger");
		request.setPatient(patient);
		request.setReason("Bitte um Begutachtung. ".repeat(400) + "Ende des Befundungsgrunds");
		request.setPatientLabResult("CRP erhöht\n".repeat(20) + "Ende der Laborbefunde");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ConsultationAccompanyingLetterPDFCreator().createPdf(request, out);

		try (PDDocument pdf = PDDocument.load(out.toByteArray())) {
			assertTrue(pdf.getNumberOfPages() > 1, "pages: " + pdf.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			// Only the start page is set, so the stripper reads from the last page to the end,
			// which is that page alone.
			stripper.setStartPage(pdf.getNumberOfPages());
			String lastPage = stripper.getText(pdf);
			assertTrue(lastPage.contains("Ende der Laborbefunde") && lastPage.contains("NICHT vidiert"), lastPage);
		}
	}
}
