/*
 * Describes the configuration registered under the name of MODULE_DEATH_ANNOUNCEMENT_OVERVIEW,
 * built on the shared module settings. As in DeathAnnouncementDataEditModuleConfig, each getter
 * builds a fresh descriptor for one key and resolves it with value(this) on every call. It exposes
 * the search destinations, the class code and the five event codes with the same literals as that
 * class, plus two day counts. Only getMaxTimeframeDays handles a lookup failure itself; the other
 * getters declare throws Exception and pass failures on.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.announcement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.valueset.model.impl.DocumentCode;

/**
 * The specific client-side configuration of the specific {@link SpiritGwtApplicationModule},
 * i.e. the {@link DeathAnnouncementOverviewModuleConfig} 
 */
public class DeathAnnouncementOverviewModuleConfig extends SpiritGwtApplicationModuleConfig
{
  private static final long serialVersionUID = -9209110347136330543L;
  
  static
  {
    // Runs after the superclass static block, since Java initializes the superclass first.
    COBClassModel.instance().addClassDef(ModuleResource.MODULE_DEATH_ANNOUNCEMENT_OVERVIEW.getName(), DeathAnnouncementOverviewModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
    // Initializes DocumentSearchDestinations, the type that getDocumentSearchDestinations
    // resolves.
    DocumentSearchDestinations.init();
  }
  
  /**
   * Has no body. Calling it forces this class and its superclass to initialize.
   */
  public static void init()
  {
  }

  
  @GwtIncompatible
  @Override
  public void afterInitCS() throws CodeSystemException
  {
    // Only delegates, so the inherited fields are the only ones set at this step.
    super.afterInitCS();
  }
  
  public DocumentSearchDestinations getDocumentSearchDestinations() throws Exception
  {
    // The indexed filter selects the entry keyed DocumentSearchDestinations, and null takes the
    // place of a DocumentCode literal.
    COBCfg<DocumentSearchDestinations> cob = new COBCfg<DocumentSearchDestinations>(new COBIteratorFilterIndexed("DocumentSearchDestinations"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentSearchDestinations.class, null, false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getClassCode() throws Exception
  {
    // Same literal values as getClassCode in DeathAnnouncementDataEditModuleConfig, written out as
    // a separate copy.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("classCode"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("classCode", "47046-8", "Summary of death", "urn:oid:2.16.840.1.113883.6.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeOpen() throws Exception
  {
    // This getter and the four that follow use the same event code literals as the data edit
    // configuration, so a change made in one class is not seen by the other.
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeOpen"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeOpen", "urn:ts-noebis:sm:open", "open", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeClosed() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeClosed"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeClosed", "urn:ts-noebis:sm:closed", "closed", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeFinished() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeFinished"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeFinished", "urn:ts-noebis:sm:finished", "finished", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeComplete() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeComplete"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeComplete", "urn:ts-noebis:sm:complete", "complete", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }
  
  public DocumentCode getEventCodeFailed() throws Exception
  {
    COBCfg<DocumentCode> cob = new COBCfg<DocumentCode>(new COBIteratorFilterIndexed("eventCodeFailed"), DeathAnnouncementOverviewModuleConfig.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, new DocumentCode("eventCodeFailed", "urn:ts-noebis:sm:failed", "failed", "1.2.40.0.10.1.6.1.10.2.1"), false, "");
    
    return cob.value(this);
  }

  public int getSearchPastDays() throws Exception
  {
    // Reads searchPastDays with the literal 7. Unlike getMaxTimeframeDays, any failure reaches the
    // caller.
    AttrCfgInt attr = new AttrCfgInt("searchPastDays", DeathAnnouncementOverviewModuleConfig.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 7, false, "");

    return  attr.value(this);
  }

  public int getMaxTimeframeDays()
  {
    try
    {
      // Only CodeSystemException is caught. The catch returns 90, the same number given to the
      // descriptor. For example, if resolving maxTimeframeDays throws, the stack trace is printed
      // and the caller still gets 90, which is why this method declares no checked exception.
      AttrCfgInt attr = new AttrCfgInt("maxTimeframeDays", DeathAnnouncementOverviewModuleConfig.class,
              COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 90, false, "");

      return  attr.value(this);
    } catch (CodeSystemException e)
    {
      e.printStackTrace();
      return 90;
    }
  }

}
