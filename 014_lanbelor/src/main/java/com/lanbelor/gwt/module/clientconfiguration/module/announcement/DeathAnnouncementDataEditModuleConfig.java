/*
 * Describes the configuration registered under the name of MODULE_DEATH_ANNOUNCEMENT_DATAVIEW, on
 * top of the shared module settings of SpiritGwtApplicationModuleConfig. Apart from the
 * registration in the static block, nothing is read up front. Each getter creates a new descriptor
 * for one key and resolves it against this instance with value(this), so every call looks the
 * value up again and nothing is cached. The DocumentCode getters pass a literal DocumentCode whose
 * first argument repeats the key, the string getters pass a string literal, and the destination
 * getters pass null. Every getter declares throws Exception and hands lookup failures to its
 * caller.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.announcement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.valueset.model.impl.DocumentCode;

/**
 * The specific client-side configuration of the specific {@link SpiritGwtApplicationModule},
 * i.e. the {@link DeathAnnouncementDataEditModuleConfig} 
 */
public class DeathAnnouncementDataEditModuleConfig extends SpiritGwtApplicationModuleConfig
{
  private static final long serialVersionUID = -9209110347136330543L;
  
  static
  {
    // Java initializes a superclass before its subclass, so the shared registration and startup
    // handler initialization have already run when this class registers under its own name.
    COBClassModel.instance().addClassDef(ModuleResource.MODULE_DEATH_ANNOUNCEMENT_DATAVIEW.getName(), DeathAnnouncementDataEditModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
    // Loading this class also initializes DocumentSubmitDestinations, the type that
    // getDocumentSubmitDestinations resolves.
    DocumentSubmitDestinations.init();
  }
  
  /**
   * Has no body. Calling it forces this class, and with it both static blocks, to initialize.
   */
  public static void init()
  {
  }

  
  @GwtIncompatible
  @Override
  public void afterInitCS() throws CodeSystemException
  {
    // Adds nothing to the inherited step. The shared fields are filled by the superclass.
    super.afterInitCS();
  }
  
  public DocumentSearchDestinations getDocumentSearchDestinations() throws Exception
  {
    // The indexed filter selects the entry keyed DocumentSearchDestinations. The class argument
    // fixes the result type, and null takes the place where the code getters pass a DocumentCode.
    COBCfg<DocumentSearchDestinations> cob = new COBCfg<DocumentSearchDestinations>(new COBIteratorFilterIndexed("DocumentSearchDestinations"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentSearchDestinations.class, null, false, "");
    
    return cob.value(this);
  }
  
  public DocumentSubmitDestinations getDocumentSubmitDestinations() throws Exception
  {
    // Follows the same pattern as getDocumentSearchDestinations, with the
    // DocumentSubmitDestinations key and type.
    COBCfg<DocumentSubmitDestinations> cob = new COBCfg<DocumentSubmitDestinations>(new COBIteratorFilterIndexed("DocumentSubmitDestinations"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentSubmitDestinations.class, null, false, "");
    
    return cob.value(this);
  }
  
  public String getName() throws Exception
  {
    // getName and getDescription give their descriptors the same string literal and differ only in
    // the key they resolve.
    AttrCfgStr attr = new AttrCfgStr("name", DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "Sterbemeldung", false, "");
    
    return attr.value(this);
  }
  
  public String getDescription() throws Exception
  {
    AttrCfgStr attr = new AttrCfgStr("description", DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "Sterbemeldung", false, "");
    
    return attr.value(this);
  }
  
  public DocumentCode getClassCode() throws Exception
  {
    // classCode, typeCode and contentTypeCode pass DocumentCode literals that are equal in
    // everything but the key. Each literal is written out separately, so changing one leaves the
    // other two as they are.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("classCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("classCode", "47046-8", "Summary of death", "urn:oid:2.16.840.1.113883.6.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getTypeCode() throws Exception
  {
    // Shares its literal values with getClassCode and getContentTypeCode.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("typeCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("typeCode", "47046-8", "Summary of death", "urn:oid:2.16.840.1.113883.6.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getFormatCode() throws Exception
  {
    // The only code getter whose literal shares no values with the other code getters apart from
    // the repeated key.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("formatCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("formatCode", "urn:ts-noebis:sm-request:2023-v1:xml", "Sterbemeldung BMI Anfrage", "urn:ts-noebis:fc:2023"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getPracticeSettingCode() throws Exception
  {
    // The key is practiceSettingCode. A new descriptor is built on every call, so a change in the
    // configuration shows up on the next call.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("practiceSettingCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("practiceSettingCode", "F065", "Patienten Verwaltung", "urn:oid:1.2.40.0.34.5.12"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getHealthcareFacilityTypeCode() throws Exception
  {
    // The key is healthcareFacilityTypeCode. The lookup is resolved against this instance, as with
    // every other getter.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("healthcareFacilityTypeCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("healthcareFacilityTypeCode", "300", "Allgemeine Krankenanstalt", "urn:oid:1.2.40.0.34.5.2"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getConfidentialityCode() throws Exception
  {
    // The key is confidentialityCode. Any failure inside value propagates through throws
    // Exception.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("confidentialityCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("confidentialityCode", "N", "normal", "urn:oid:2.16.840.1.113883.5.25"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeOpen() throws Exception
  {
    // The five event code getters differ only in the key and the second and third literal; all of
    // them share the same last literal. DeathAnnouncementOverviewModuleConfig repeats these five
    // literals one for one, so the two classes agree only while both copies are kept the same.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeOpen"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeOpen", "urn:ts-noebis:sm:open", "open", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeClosed() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeClosed"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeClosed", "urn:ts-noebis:sm:closed", "closed", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeFinished() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeFinished"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeFinished", "urn:ts-noebis:sm:finished", "finished", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeComplete() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeComplete"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeComplete", "urn:ts-noebis:sm:complete", "complete", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeFailed() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeFailed"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeFailed", "urn:ts-noebis:sm:failed", "failed", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getContentTypeCode() throws Exception
  {
    // Repeats the literal values of getClassCode under its own key contentTypeCode.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("contentTypeCode"), DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("contentTypeCode", "47046-8", "Summary of death", "urn:oid:2.16.840.1.113883.6.1"), false, "");
    
    return cob.value(this);
  }
  
  public String getFUCO() throws Exception
  {
    // getFUCO, getElgaSOO, getEncounter and getArchiveFlag follow the pattern of getName. Each
    // resolves its own key with its own string literal, and an exception from value reaches the
    // caller.
    AttrCfgStr attr = new AttrCfgStr("fuco", DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "11999911", false, "");
    
    return attr.value(this);
  }
  
  public String getElgaSOO() throws Exception
  {
    AttrCfgStr attr = new AttrCfgStr("elgaSOO", DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "0", false, "");
    
    return attr.value(this);
  }
  
  public String getEncounter() throws Exception
  {
    AttrCfgStr attr = new AttrCfgStr("encounter", DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "NA", false, "");
    
    return attr.value(this);
  }
  
  public String getArchiveFlag() throws Exception
  {
    AttrCfgStr attr = new AttrCfgStr("archiveFlag", DeathAnnouncementDataEditModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "AR", false, "");
    
    return attr.value(this);
  }
  
}
