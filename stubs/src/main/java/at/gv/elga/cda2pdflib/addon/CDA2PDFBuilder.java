/*
 * Stand-in for the ELGA CDA2PDF library (at.gv.elga.cda2pdflib, a CDA-to-PDF renderer that no
 * package registry serves): only the members the project's code calls. The builder keeps the
 * rendering options set; the converter (CDA2PDFConverter) renders no PDF.
 */
package at.gv.elga.cda2pdflib.addon;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of a CDA to PDF rendering.
 */
public class CDA2PDFBuilder {

	private final Map<String, Object> options = new LinkedHashMap<String, Object>();

	/**
	 * The options set, by name.
	 */
	public Map<String, Object> getOptions() {
		return options;
	}

	public void setAuthUser(String user) { options.put("authUser", user); }
	public void showRevisionMarks() { options.put("showRevisionMarks", true); }
	public void attachCDAToPDF() { options.put("attachCDAToPDF", true); }
	public void hideFooterLogo() { options.put("hideFooterLogo", true); }
	public void setStrictModeDisabled() { options.put("strictModeDisabled", true); }
	public void repeatTableHeaderOnPageBreak() { options.put("repeatTableHeaderOnPageBreak", true); }
	public void setFontScaleFactor(Integer factor) { options.put("fontScaleFactor", factor); }
	public void enableUnstructuredBodyLast() { options.put("unstructuredBodyLast", true); }
	public void enableExcludeAttachments() { options.put("excludeAttachments", true); }
	public void enableAddAddressForLetterService() { options.put("addAddressForLetterService", true); }
	public void enableFullDocument() { options.put("fullDocument", true); }
	public void enableSectionTitleWhiteBackgroundColor() { options.put("sectionTitleWhiteBackgroundColor", true); }
	public void showPDFCreationInformation() { options.put("showPDFCreationInformation", true); }
	public void setBannerText(String text) { options.put("bannerText", text); }
	public void disableVaccinationDetails() { options.put("disableVaccinationDetails", true); }
	public void enableRecommendationView() { options.put("recommendationView", true); }
	public void setConclusionText(String text) { options.put("conclusionText", text); }
	public void showSignatureBox() { options.put("showSignatureBox", true); }
	public void setSignatureBoxHeightInCM(Integer cm) { options.put("signatureBoxHeightInCM", cm); }
	public void setSignatureBoxWidthInCM(Integer cm) { options.put("signatureBoxWidthInCM", cm); }
	public void showMarkerInSignatureBox() { options.put("showMarkerInSignatureBox", true); }
	public void hideDocumentInformation() { options.put("hideDocumentInformation", true); }
	public void hideAllergyAndRiskSummary() { options.put("hideAllergyAndRiskSummary", true); }
	public void enableShowTableInBestGuess() { options.put("showTableInBestGuess", true); }
	public void setDocumentDeprecated() { options.put("documentDeprecated", true); }
}
