/*
 * Builds a consultation cover letter as a PDF and writes it to an output stream. createPdf runs
 * the sequence: patient header lines, a centred title, then two boxed blocks. Each add method
 * takes the current y and returns the next one. The block helpers share pdDocument, contentStream
 * and blockStartY with newPage, which strokes the open part of a box, swaps in a new page's stream
 * and resets blockStartY when a line would fall below bottomY. The add methods assume createPdf
 * has opened contentStream and that addBlock1 or addBlock2 has set blockStartY.
 */
package com.lanbelor.ehr.base.plugin.xdssource.util;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * Renders a consultation request as a PDF; a block that runs past the bottom of a page goes on on
 * a new page. Y coordinates count up from the page bottom, so each add method returns a smaller y
 * for the next item.
 */
public class ConsultationAccompanyingLetterPDFCreator {
	/**
	 * Vertical step for headers, sub-headers and labels; wrapped body text and header data lines
	 * step by 15 instead.
	 */
	private static final int lineHeight = 18;

	/**
	 * Lowest baseline for a line of a block. A line that would go below it is drawn at the top of
	 * a new page, so it stays above the box's bottom edge and the footer.
	 */
	private static final int bottomY = 45;

	/**
	 * Document built by the current createPdf call; newPage reads the width of its first page to
	 * size a continued box.
	 */
	private PDDocument pdDocument;
	/**
	 * Stream of the page being drawn. newPage closes it and replaces it, so every add method must
	 * use this field and never a saved copy.
	 */
	private PDPageContentStream contentStream;
	/**
	 * Top of the box of the block being drawn, on the current page.
	 */
	private int blockStartY;

	/**
	 * only for tests!
	 */
	public static void main(String[] args) throws FileNotFoundException, Exception {

		// Builds a sample request without study data, so the study line in block 1 is skipped, and
		// writes AccompLetterTest.pdf to the working directory.
		XdwConsultationSubmitRequest request = new XdwConsultationSubmitRequest();

		EhrPatientClientDto ehrPatientClientDto = new EhrPatientClientDto();
		ehrPatientClientDto.setFamilyName("familyName");
		ehrPatientClientDto.setGivenName("givenName");
		// Eight characters, so parseDate picks the yyyyMMdd pattern.
		ehrPatientClientDto.setBirthdate("20241015");
		request.setPatient(ehrPatientClientDto);
		request.setRequestingOrganizationName("requestingOrganizationName");
		request.setRequestingDepartmentName("requestingDepartmentName");
		request.setRequestingUser("requestingUser");
		request.setRecipientOrganizationName("recipientOrganizationName");
		request.setRecipientDepartmentName("recipientDepartmentName");
		// Long enough that calculateLineBreak wraps it over many 120-character lines and may
		// continue it on a second page.
		request.setReason("innerhalb von 5 Wochen 2x Spontanpneu links, 2. Spontanpneu nach körperlicher Anstrengung aufgetreten, in der Thorax-CT vom 22.7.2024 apikale Bullae beschrieben, aktuell wieder Tru Close Drainage, Lunge wieder entfaltet, Pat. hat Angst, dass Spontanpneu. jederzeit wieder passiert, und würde sich, falls indiziert operieren, lassen. Bitte um Begutachtung und Therapievorschlag, Danke MFG 'innerhalb von 5 Wochen 2x Spontanpneu links, 2. Spontanpneu nach körperlicher Anstrengung aufgetreten, in der Thorax-CT vom 22.7.2024 apikale Bullae beschrieben, aktuell wieder Tru Close Drainage, Lunge wieder entfaltet, Pat. hat Angst, dass Spontanpneu. jederzeit wieder passiert, und würde sich, falls indiziert operieren, lassen. Bitte um Begutachtung und Therapievorschlag, Danke MFG '");

		ConsultationAccompanyingLetterPDFCreator consultationPDFCreator = new ConsultationAccompanyingLetterPDFCreator();
		// createPdf closes this stream itself in its finally block.
		consultationPDFCreator.createPdf(request, new FileOutputStream(new File("AccompLetterTest.pdf")));
		System.out.println("ready");
	}

	/**
	 * create PDF
	 */
	public void createPdf(XdwConsultationSubmitRequest request, OutputStream outputStream) throws Exception {

		// Fresh document per call, and the stream is cleared so the finally block only closes a
		// stream opened in this call.
		pdDocument = new PDDocument();
		contentStream = null;
		try {
		PDPage page = new PDPage();
		pdDocument.addPage(page);

		int pageWidth = (int) page.getTrimBox().getWidth();
		int pageHeight = (int) page.getTrimBox().getHeight();
		// The first page's stroke colour and width are set here; newPage repeats the same settings
		// because they belong to each content stream.
		contentStream = new PDPageContentStream(pdDocument, page);

		contentStream.setStrokingColor(Color.DARK_GRAY);
		contentStream.setLineWidth(1);

		int initX = 50;
		// The cursor starts at the top edge of the page; addHeader draws its first line one
		// lineHeight (18) below it.
		int initY = pageHeight;
		int cellHeight = 25;
		int cellWidth = 100;
		int colCount = 3;
		int rowCount = 3;

		// Zeer Simple "Cursor", wird verwendet um festzustellen wo ich gerade am Blatt
		// drucke
		// die addXXX Funktionen welche drucken returnen wieder das neue "Y"

		// Patient Daten
		initY = addHeader(initY, "Patient:");
		// The patient must be non-null. A null name part is concatenated as the text "null".
		EhrPatientClientDto patient = request.getPatient();
		initY = addHeaderData(initY, patient.getGivenName() + " " + patient.getFamilyName());

		if (patient.getStreetAddress() != null)
			initY = addHeaderData(initY, patient.getStreetAddress());

		// The city line is written only when both zip and city are present.
		if (patient.getZip() != null && patient.getCity() != null)
			initY = addHeaderData(initY, patient.getZip() + " " + patient.getCity());

		// Keeps the ID of the last PID whose domain universal ID equals the fixed OID. Every PID
		// is expected to carry a domain with a universal ID, because the equals call is made on
		// it.
		String svnr = null;
		if (patient.getPid() != null) {
			for (EhrPIDClientDto objPid : patient.getPid()) {
				if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1"))
					svnr = objPid.getPatientID();
			}
		}

		if (patient.getBirthdate() != null) {
			// The stored compact date is parsed by its length and printed as dd.MM.yyyy.
			String birthdate = new SimpleDateFormat("dd.MM.yyyy").format(parseDate(patient.getBirthdate()));
			if (svnr != null)
				initY = addHeaderData(initY, "Geb.Dat.: " + birthdate + ", SVNR: " + svnr);
			else
				initY = addHeaderData(initY, "Geb.Dat.: " + birthdate);
		}

		initY = initY - lineHeight;

		initY = addTitle(initY, pageWidth,
				"Zusatzdokument radiologischer Bildversand - Fremdbefundung");

		initY = initY - lineHeight;

		// Block 2 starts 20 points below the bottom of block 1, which may be on a later page.
		initY = addBlock1(initY, pageWidth, request);
		addBlock2(initY - 20, pageWidth, request);
		// Strokes the rectangle added by addBlock2 before any further text object is written.
		contentStream.stroke();

		// Fusszeile
		contentStream.beginText();
		// The footer sits at a fixed 25 points above the bottom of the last page and does not
		// follow the cursor.
		contentStream.newLineAtOffset(50 + 20, 25);
		// The footer is the last text drawn, so the grey fill colour does not affect the body text
		// above it.
		contentStream.setNonStrokingColor(Color.GRAY);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText("ACHTUNG: Dieses Dokument beinhaltet Zusatzinformation zur Erstellung einer Fremdbefundung und ist NICHT vidiert!");

		contentStream.endText();

		// Closed and nulled here so that the finally block does not close the stream twice.
		contentStream.close();
		contentStream = null;

		pdDocument.save(outputStream);
		} finally {
			// The nested finally blocks close the stream, then the document, then the output
			// stream, even when an earlier close throws.
			try {
				if (contentStream != null)
					contentStream.close();
			} finally {
				try {
					pdDocument.close();
				} finally {
					outputStream.close();
				}
			}
		}
		// Printed only on success, because an exception skips this line.
		System.out.println("table pdf created");
	}

	/**
	 * Closes the current page, with the box of the block being drawn stroked down to the bottom
	 * margin, and goes on with a new page. Returns the y at its top, where the block's box
	 * continues.
	 */
	private int newPage() throws IOException {
		// a block whose header did not fit any more has no part on this page
		if(blockStartY - lineHeight >= bottomY) {
			// The box runs from blockStartY down to y = 35 (bottomY - 10). For example,
			// blockStartY 400 gives a height of -365. Its x and width match addBlock1's box: x =
			// 20, page width minus 40.
			contentStream.addRect(20, blockStartY, (int) pdDocument.getPage(0).getTrimBox().getWidth() - 40, bottomY - 10 - blockStartY);
			contentStream.stroke();
		}
		// The current stream must be closed before another page's stream is opened on the same
		// document.
		contentStream.close();

		PDPage page = new PDPage();
		pdDocument.addPage(page);
		contentStream = new PDPageContentStream(pdDocument, page);
		contentStream.setStrokingColor(Color.DARK_GRAY);
		contentStream.setLineWidth(1);
		// The continued box and the next line both start one lineHeight below the new page's top;
		// the caller uses the return value as its cursor.
		blockStartY = (int) page.getTrimBox().getHeight() - lineHeight;
		return (blockStartY);
	}

	/**
	 * Bold 14 at x = 20, with no page-break check. It is used only on the first page.
	 */
	private int addHeader(int initY, String value) throws IOException {
		// Draw Text
		contentStream.beginText();
		contentStream.newLineAtOffset(20, initY - lineHeight);
		contentStream.setFont(PDType1Font.HELVETICA_BOLD, 14);
		contentStream.showText(sanitizeText(value));
		contentStream.endText();
		return (initY - lineHeight);
	}

	/**
	 * A null value draws nothing and leaves the cursor unchanged; otherwise the cursor steps down
	 * 15.
	 */
	private int addHeaderData(int initY, String value) throws IOException {
		if (value != null) {
			contentStream.beginText();
			contentStream.newLineAtOffset(20, initY - 15);
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText(sanitizeText(value));
			contentStream.endText();
			return (initY - 15);
		} else
			return initY;
	}

	private int addTitle(int initY, int pageWidth, String text) throws IOException {
		PDFont font = PDType1Font.HELVETICA_BOLD;
		int fontSize = 16;

		// Glyph widths come in 1/1000 font units. A string measuring 25000 units is 400 points
		// wide at size 16, so on a 612-point page it starts at x = 106 and is centred.
		float titleWidth = font.getStringWidth(text) / 1000 * fontSize;
		// The step below the cursor uses the font bounding-box height rather than lineHeight.
		// There is no page-break check.
		float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

		contentStream.beginText();
		contentStream.setFont(font, fontSize);
		contentStream.newLineAtOffset((pageWidth - titleWidth) / 2, initY - titleHeight);
		contentStream.showText(sanitizeText(text));
		contentStream.endText();

		return (int) (initY - titleHeight);
	}

	private int addBlockHeader(int initY, String text) throws IOException {
		// A header that would fall below bottomY moves to a new page, and the box part on the old
		// page is then skipped by newPage.
		if(initY - lineHeight < bottomY)
			initY = newPage();
		contentStream.beginText();
		contentStream.newLineAtOffset(30, initY - lineHeight);
		contentStream.setFont(PDType1Font.HELVETICA_BOLD, 14);
		contentStream.showText(sanitizeText(text));
		contentStream.endText();
		return (initY - lineHeight);
	}

	/**
	 * The value is shown in the same text object right after the bold label, so it follows the
	 * label on one line. An empty or null value shows only the label.
	 */
	private int addBlockSubHeader(int initY, String text, String subText) throws IOException {
		if(initY - lineHeight < bottomY)
			initY = newPage();
		contentStream.beginText();
		contentStream.newLineAtOffset(30, initY - lineHeight);
		contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
		contentStream.showText(sanitizeText(text));
		if(subText != null && !subText.isEmpty()) {
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText(sanitizeText(subText));
		}
		contentStream.endText();
		return (initY - lineHeight);
	}

	private int addBlockTab(int initY, PDType1Font font, String text, String subText) throws IOException {
		if(text != null && !text.isEmpty()) {
			if(initY - lineHeight < bottomY)
				initY = newPage();
			contentStream.beginText();
			contentStream.newLineAtOffset(70, initY - lineHeight);
			contentStream.setFont(font, 12);
			contentStream.showText(sanitizeText(text));
			if(subText == null || subText.isEmpty())
				contentStream.endText();
		}
		if(subText != null && !subText.isEmpty()) {
			String[] wrT = subText.split("\\r?\\n");
			for(int i=0; i<wrT.length; i++) {
				if(i == 0 && text != null && !text.isEmpty()) {
					// continues the text block opened for the label
					contentStream.setFont(PDType1Font.HELVETICA, 10);
					contentStream.showText(sanitizeText(wrT[i]));
					contentStream.endText();
				}
				else {
					initY = (i == 1 && text != null && !text.isEmpty()) ? initY - lineHeight - 15 : initY - 15;
					if(initY < bottomY)
						initY = newPage() - 15;
					contentStream.beginText();
					contentStream.newLineAtOffset(70, initY);
					contentStream.setFont(PDType1Font.HELVETICA, 10);
					contentStream.showText(sanitizeText(wrT[i]));
					contentStream.endText();
				}
			}
			// A multi-line value returns the last line's baseline. A single line, or no value,
			// returns 18 below initY, so a call with neither label nor value still leaves an
			// 18-point gap.
			if(wrT.length > 1)
				return initY;
		}
		return (initY - lineHeight);
	}

	/**
	 * The text is split on LF or CRLF, and each part is wrapped separately. A null text leaves the
	 * cursor unchanged; an empty string still uses one 15-point line.
	 */
	private int addBlockText(int initY, String text) throws IOException {
		if (text != null) {
			String[] textParts = text.split("\\r?\\n");
			if(textParts != null) {
				if(textParts.length == 1) {
					initY = calculateLineBreak(initY, textParts[0]);
				}
				else {
					for(String textPart : textParts)
						initY = calculateLineBreak(initY, textPart);
				}
			}
		}
		return initY;
	}

	private int calculateLineBreak(int initY, String value) throws IOException {

		String label = "";
		String subValue = null;

		// The line count starts as the ceiling of length/120. For example, 250 characters give 2 +
		// 1 = 3 lines.
		int lines = 1;
		int lineWidth = 120;
		if(value != null && !value.isEmpty()) {
			lines = value.length()/lineWidth;
			if(value.length()%lineWidth != 0)
				lines++;
		}

		for(int line=1; line<=lines; line++) {
			label = "";
			subValue = null;

			// A remainder shorter than 120 characters is drawn whole as the last line.
			if(value.length() < lineWidth)
				label = value;
			else {
				// wrap at the last blank within the line width
				subValue = value.substring(0, 120);
				int blankIndex = subValue.lastIndexOf(" ");
				if(blankIndex == -1) {
					// With no blank in the 120-character window, the line is cut hard at 120
					// characters.
					label = subValue.substring(0, subValue.length());
					value = value.substring(subValue.length(), value.length());
				}
				else {
					label = subValue.substring(0, blankIndex);
					// The blank itself is dropped, so the next line starts with the following
					// word.
					value = value.substring(blankIndex+1, value.length());
				}
				// word wrapping may need more lines than estimated
				if(line == lines && !value.isEmpty())
					lines++;
			}
			label = label.trim();
			// A line below bottomY goes to the top of a new page, and the lines after it follow it there.
			if(initY + (-15)*line < bottomY)
				initY = newPage() + 15*(line-1);
			contentStream.beginText();
			// Line n is drawn 15*n points below initY.
			contentStream.newLineAtOffset(30, initY + (-15)*line);
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText(sanitizeText(label));
			contentStream.endText();		}

		// Both branches return 15 points per line below the possibly shifted initY. For example, 3
		// lines from y 500 on one page return 455.
		if(lines <= 1)
			initY = initY - 15;
		else
			initY = initY + (-15)*lines;

		return (initY);
	}

	private int addBlock1(int initY, int pageWidth, XdwConsultationSubmitRequest request) throws Exception {

		// Set before the header so that newPage can close this box's part on the current page.
		blockStartY = initY;

		initY = addBlockHeader(initY, "Daten zur Anforderung der Fremdbefundung");

		// The creation timestamp is the current time in the default time zone.
		initY = addBlockSubHeader(initY, "Erstellung Anforderung/Zusatzdokument am: " , new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));

		initY = addBlockSubHeader(initY, "Anforderndes Haus: " , request.getRequestingOrganizationName());

		initY = addBlockTab(initY, PDType1Font.HELVETICA, "Anfordernde Abteilung: " , request.getRequestingDepartmentName());

		initY = addBlockTab(initY, PDType1Font.HELVETICA, "Anfordernder User: " , request.getRequestingUser());

		initY = addBlockSubHeader(initY, "Zielhaus: " , request.getRecipientOrganizationName());

		initY = addBlockTab(initY, PDType1Font.HELVETICA, "Zielabteilung: " , request.getRecipientDepartmentName());

		initY = addBlockSubHeader(initY, "Übermittelte/zu beurteilende Studie: " , null);
		XdsIClientDto kosData = request.getKosData();
		// The study line is written only when study data exists; getKosInfo is then expected to be
		// non-null.
		if(kosData != null) {
			String studyDescription = kosData.getKosInfo().getStudyDescription();

			Date studyDate = kosData.getKosInfo().getStudyDateTime();
			String sdString = "unbekannt";
			// A missing study date prints as "unbekannt".
			if(studyDate != null)
				sdString = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(studyDate);

			String institutionName = kosData.getKosInfo().getInstitutionName();
			// When the institution name is missing, the requesting organisation is shown as the
			// creator instead.
			if(institutionName != null && !institutionName.isEmpty())
				initY = addBlockText(initY, studyDescription + ", erstellt am: " + sdString + ", Ersteller: " + institutionName);
			else
				initY = addBlockText(initY, studyDescription + ", erstellt am: " + sdString + ", Ersteller: " + request.getRequestingOrganizationName());
		}

		initY = addBlockSubHeader(initY, "Befundungsgrund: " , null);

		initY = addBlockText(initY, request.getReason());
		// A 10-point padding keeps the last text line clear of the box's bottom edge.
		initY = initY - 10;

		// The height is negative, so the rectangle extends downward from blockStartY.
		contentStream.addRect(20, blockStartY, pageWidth - 40, initY - blockStartY);
		contentStream.stroke();

		// Returns the y of the block's bottom edge; createPdf places block 2 below it.
		return (initY);
	}

	/**
	 * Each patient-status item is a bold label drawn through addBlockTab, then its value drawn
	 * through addBlockTab with no label, so the value lines start 15 below the label.
	 */
	private void addBlock2(int initY, int pageWidth, XdwConsultationSubmitRequest request) throws IOException {
		blockStartY = initY;

		initY = addBlockHeader(initY, "Informationen zum Patienten");

		initY = addBlockSubHeader(initY, "Bildversand - Fremdbefundung (Langetext): " , null);

		// A null questionary leaves the cursor unchanged.
		initY = addBlockText(initY, request.getQuestionary());

		initY = addBlockSubHeader(initY, "Patientenstatus" , null);

		initY = addBlockTab(initY, PDType1Font.HELVETICA_BOLD, "Allgemeinzustand: " , null);
		initY = addBlockTab(initY, PDType1Font.HELVETICA, null , request.getPatientStatus());

		initY = addBlockTab(initY, PDType1Font.HELVETICA_BOLD, "Bewustseinszustand: " , null);
		initY = addBlockTab(initY, PDType1Font.HELVETICA, null , request.getPatientConsciousness());

		initY = addBlockTab(initY, PDType1Font.HELVETICA_BOLD, "Vitalparameter: " , null);
		initY = addBlockTab(initY, PDType1Font.HELVETICA, null , request.getPatientVitalParameter());

		initY = addBlockTab(initY, PDType1Font.HELVETICA_BOLD, "Neurolog Auffälligkeiten: " , null);
		initY = addBlockTab(initY, PDType1Font.HELVETICA, null , request.getPatientNeurologicProblems());

		initY = addBlockSubHeader(initY, "Auffälligkeiten+Infos zu Laborbefunden (z.B.: CRP, Leukozyten, aPPT, PTZ):" , null);

		initY = addBlockText(initY, request.getPatientLabResult());
		initY = initY - 10;

		// Only the path is added here; createPdf strokes it right after this call.
		contentStream.addRect(20, blockStartY, pageWidth - 40, initY - blockStartY);
	}

	private static PDType0Font getArialFont(PDDocument pdDocument) throws IOException {
		return PDType0Font.load(pdDocument, new File("C:\\Windows\\Fonts\\Arial.ttf"));
	}

	private static PDType0Font getCalibriFont(PDDocument pdDocument) throws IOException {
		return PDType0Font.load(pdDocument, new File("C:\\Windows\\Fonts\\Calibri.ttf"));
	}

	private static PDType0Font getVerdanaFont(PDDocument pdDocument) throws IOException {
		return PDType0Font.load(pdDocument, new File("C:\\Windows\\Fonts\\Verdana.ttf"));
	}

	/**
	 * The pattern is chosen by length: 4, 6, 8, 10, 12 or 14 characters map to prefixes of
	 * yyyyMMddHHmmss. Any other length is logged and parsed with the full pattern. A parse failure
	 * throws ParseException to createPdf.
	 */
	private static Date parseDate(String dateTime) throws Exception {

		switch(dateTime.length()) {
			case 4: return new SimpleDateFormat("yyyy").parse(dateTime);
			case 6: return new SimpleDateFormat("yyyyMM").parse(dateTime);
			case 8: return new SimpleDateFormat("yyyyMMdd").parse(dateTime);
			case 10: return new SimpleDateFormat("yyyyMMddHH").parse(dateTime);
			case 12: return new SimpleDateFormat("yyyyMMddHHmm").parse(dateTime);
			case 14: return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
			default: {
				System.out.println("WARNING invalid Date " + dateTime + " expected 'yyyyMMddHHmmss' try to parse!");
				return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
			}
		}
	}

	/**
	 * Every label and value passes through here before showText, because the standard Type 1 fonts
	 * used here encode text with WinAnsi. A null text throws on text.length(), so callers check
	 * their values first.
	 */
	public static String sanitizeText(String text) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {

			// non-breaking space becomes a plain space, other characters outside WinAnsi are dropped
			if (text.charAt(i) == 160) {
				b.append(" ");
			} else if (WinAnsiEncoding.INSTANCE.contains(text.charAt(i))) {
				b.append(text.charAt(i));
			}
		}
		return b.toString();
	}
}
