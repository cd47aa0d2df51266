/*
 * Holds one configured recipe for building an EPPC document: its title, its class, type, format,
 * confidentiality and document codes, and the title and code of its section. Each value has a
 * static attribute configuration and a plain field, and afterInitCS copies every configured value
 * into its field after the superclass has been initialized. The getters only read those fields, so
 * they return null until that step has run. The static block registers the class with the class
 * model, and init lets callers trigger that registration.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * An EPPC set defines how an EPPC document should be build.
 * The title for the document, the code for the class, type, format, confidentiality,
 * document and section and the section title are specified.
 */
public class EPPCSet extends CI {

  static {
    // The registration name here is EPPC, not the class name.
    COBClassModel.instance().addClassDef("EPPC", EPPCSet.class, "EPPC item");
  }

  /**
   * Calling this empty method forces the class to load, which runs the static registration above.
   */
  public static void init() {
    // needed for COB initialization
  }

  private static final long serialVersionUID = -6930908132419664354L;

  private static final AttrCfgStr titleCobCfg = new AttrCfgStr("title", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "Title");
  /**
   * Each field starts at null and stays null until afterInitCS assigns it; an attribute that
   * resolves to null also leaves it null.
   */
  private String title = null;

  private static final AttrCfgStr classCodeCobCfg = new AttrCfgStr("classCode", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "ClassCode");
  private String classCode = null;

  private static final AttrCfgStr typeCodeCobCfg = new AttrCfgStr("typeCode", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "TypeCode");
  private String typeCode = null;

  private static final AttrCfgStr formatCodeCobCfg = new AttrCfgStr("formatCode", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "FormatCode");
  private String formatCode = null;

  private static final AttrCfgStr confidentialityCodeCobCfg = new AttrCfgStr("confidentialityCode",
      EPPCSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "ConfidentialityCode");
  private String confidentialityCode = null;

  private static final AttrCfgStr documentCodeCobCfg = new AttrCfgStr("documentCode", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "DocumentCode");
  private String documentCode = null;

  private static final AttrCfgStr sectionTitleCobCfg = new AttrCfgStr("sectionTitle", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "SectionTitle");
  private String sectionTitle = null;

  private static final AttrCfgStr sectionCodeCobCfg = new AttrCfgStr("sectionCode", EPPCSet.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "SectionCode");
  private String sectionCode = null;

  
 
  /**
   * After the superclass initialization, all eight attributes are read once and cached in their
   * fields, so the getters never consult the configuration again unless this method runs again.
   */
  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();

    // These casts throw ClassCastException if an attribute resolves to a value that is not a
    // String.
    title = (String) titleCobCfg.value(this);
    classCode = (String) classCodeCobCfg.value(this);
    typeCode = (String) typeCodeCobCfg.value(this);
    formatCode = (String) formatCodeCobCfg.value(this);
    confidentialityCode = (String) confidentialityCodeCobCfg.value(this);
    documentCode = (String) documentCodeCobCfg.value(this);
    sectionTitle = (String) sectionTitleCobCfg.value(this);
    sectionCode = (String) sectionCodeCobCfg.value(this);
  }

  @Override
  public String toString() {
    // Unlike the string built in CdaSet, this one leaves out the item key, so two sets that hold
    // the same values print identically.
    return "EPPCSet [" 
           + "Title=" + title
           + ", ClassCode=" + classCode
           + ", TypeCode=" + typeCode
           + ", FormatCode=" + formatCode
           + ", ConfidentialityCode=" + confidentialityCode
           + ", DocumentCode=" + documentCode
           + ", SectionTitle=" + sectionTitle
           + ", SectionCode=" + sectionCode
           + "]";
  }

  // --------------------------------------------------------------
  // getter
  // --------------------------------------------------------------
  public String getTitle() {
    return title;
  }

  public String getClassCode() {
    return classCode;
  }

  public String getTypeCode() {
    return typeCode;
  }

  public String getFormatCode() {
    return formatCode;
  }

  public String getConfidentialityCode() {
    return confidentialityCode;
  }

  public String getDocumentCode() {
    return documentCode;
  }

  public String getSectionTitle() {
    return sectionTitle;
  }
  
  public String getSectionCode() {
    return sectionCode;
  }

}
