/*
 * Exposes the rendering options of one PDF parameter item as typed values: flags as Boolean, two
 * sizes and a scale factor as Integer, and two texts as String. Every accessor builds a new
 * attribute descriptor with the COB_ONLY resolver and a null default argument, using its own
 * method name as both key and label, and reads from this item on each call, so no value is cached.
 * Several accessors carry set-style names yet only read; none of them writes to the item. The
 * static block registers the class as PDFParameter when it loads.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.config;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class PDFParameter extends CI {

  private static final long serialVersionUID = -8337918861784422550L;

  static {
    COBClassModel.instance().addClassDef(
        "PDFParameter",
        PDFParameter.class,
        "PDFParameter for CDA2PDF");
  }

  /**
   * Empty; calling it loads the class so the registration block runs.
   */
  public static void init() {}

  @Override
  public void afterInitCS() throws CodeSystemException {
    // Adds nothing beyond the base step.
    super.afterInitCS();
  }
  
  /**
   * The default argument is null here, unlike isBase64Content in CdaStylesheet, which passes
   * false.
   */
  public Boolean addElgaTemplateId() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "addElgaTemplateId",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "addElgaTemplateId")
          .value(this);
  }

  public Boolean showRevisionMarks() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "showRevisionMarks",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "showRevisionMarks")
          .value(this);
  }

  /**
   * Each flag is looked up separately, so reading several options means one lookup per accessor
   * call.
   */
  public Boolean attachCDAToPDF() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "attachCDAToPDF",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "attachCDAToPDF")
          .value(this);
  }
  
  public Boolean hideFooterLogo() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "hideFooterLogo",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "hideFooterLogo")
          .value(this);
  }
  
  /**
   * Only reads the flag; despite the set prefix nothing on the item changes.
   */
  public Boolean setStrictModeDisabled() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "setStrictModeDisabled",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "setStrictModeDisabled")
          .value(this);
  }
  
  public Boolean repeatTableHeaderOnPageBreak() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "repeatTableHeaderOnPageBreak",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "repeatTableHeaderOnPageBreak")
          .value(this);
  }
  
  /**
   * Reads an Integer through AttrCfgInt rather than a flag, and does not store a factor.
   */
  public Integer setFontScaleFactor() throws CodeSystemException {
    return (Integer) new AttrCfgInt(
        "setFontScaleFactor",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "setFontScaleFactor")
          .value(this);
  }
  
  
  /**
   * Flag read the same way as the others; its value has no effect on any other accessor here.
   */
  public Boolean unstructuredBodyLast() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "unstructuredBodyLast",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "unstructuredBodyLast")
          .value(this);
  }
  
  public Boolean excludeAttachments() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "excludeAttachments",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "excludeAttachments")
          .value(this);
  }
  
  public Boolean addAddressForLetterService() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "addAddressForLetterService",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "addAddressForLetterService")
          .value(this);
  }
  
  
  /**
   * Independent flag; nothing in this class combines it with excludeAttachments or
   * unstructuredBodyLast.
   */
  public Boolean enableFullDocument() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "enableFullDocument",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "enableFullDocument")
          .value(this);
  }
  
  public Boolean enableSectionTitleWhiteBackgroundColor() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "enableSectionTitleWhiteBackgroundColor",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "enableSectionTitleWhiteBackgroundColor")
          .value(this);
  }
  
  public Boolean showPDFCreationInformation() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "showPDFCreationInformation",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "showPDFCreationInformation")
          .value(this);
  }
  
  
  /**
   * One of the two String options, read through AttrCfgStr; a read, not a write.
   */
  public String setBannerText() throws CodeSystemException {
    return (String) new AttrCfgStr(
        "setBannerText",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "setBannerText")
          .value(this);
  }
  
  public Boolean disableVaccinationDetails() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "disableVaccinationDetails",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "disableVaccinationDetails")
          .value(this);
  }
  public Boolean enableRecommendationView() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "enableRecommendationView",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "enableRecommendationView")
          .value(this);
  }
  
  /**
   * The second String option, read the same way as setBannerText.
   */
  public String conclusion() throws CodeSystemException {
    return (String) new AttrCfgStr(
        "conclusion",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "conclusion")
          .value(this);
  }
  
  /**
   * Pairs by name with the two size readers and showMarkerInSignatureBox below, but each is read
   * by its own call and nothing here links them.
   */
  public Boolean showSignatureBox() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "showSignatureBox",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "showSignatureBox")
          .value(this);
  }
  
  /**
   * Height as an Integer; nothing here checks its range, so zero or negative values are not
   * rejected in this class.
   */
  public Integer signatureBoxHeightInCM() throws CodeSystemException {
    return (Integer) new AttrCfgInt(
        "signatureBoxHeightInCM",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "signatureBoxHeightInCM")
          .value(this);
  }
  
  /**
   * Width counterpart of signatureBoxHeightInCM, read by a separate call with no link to the
   * height.
   */
  public Integer signatureBoxWidthInCM() throws CodeSystemException {
    return (Integer) new AttrCfgInt(
        "signatureBoxWidthInCM",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "signatureBoxWidthInCM")
          .value(this);
  }
  
  public Boolean showMarkerInSignatureBox() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "showMarkerInSignatureBox",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "showMarkerInSignatureBox")
          .value(this);
  }
  
  /**
   * Flag read on each call like the rest; no result is kept between calls.
   */
  public Boolean hideDocumentInformation() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "hideDocumentInformation",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "hideDocumentInformation")
          .value(this);
  }
  
  
  public Boolean hideAllergyAndRiskSummary() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "hideAllergyAndRiskSummary",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "hideAllergyAndRiskSummary")
          .value(this);
  }
  
  /**
   * Last flag; like every reader in this class, its descriptor passes false as the fifth argument
   * that CdaStylesheet.getStylesheet sets to true.
   */
  public Boolean enableShowTableInBestGuess() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "enableShowTableInBestGuess",
        PDFParameter.class,
        COB_ONLY,
        null,
        false,
        "enableShowTableInBestGuess")
          .value(this);
  }
}
