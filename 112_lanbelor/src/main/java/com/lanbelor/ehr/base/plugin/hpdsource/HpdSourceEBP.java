/*
 * Exposes resource add, update and delete plus CSV worklist, import and delete as a session
 * plugin, and routes every call to a handler picked by the configured FHIR version. Each public
 * method asks getPluginHandler for a SourceHandler, takes the matching operation from it, runs
 * execBase with the request and a transaction log, and casts the result to the response type
 * declared by the interface. The one-argument overloads pass a null log, while the two-argument
 * ones pass the caller's log through. The configuration that decides the version comes from the
 * static COB location handed to the base class at construction.
 */
package com.lanbelor.ehr.base.plugin.hpdsource;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.handler.R3SourceHandler;
import com.lanbelor.ehr.base.plugin.hpdsource.handler.R4SourceHandler;
import com.lanbelor.ehr.base.plugin.hpdsource.handler.SourceHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * HpdSourceEBP : An implementation of the HpdSourceEBPAccess interface.
 */

final class HpdSourceEBP extends EhrBasePlugin<HpdSourceEBPCfg> implements HpdSourceEBPAccess {
   
   /**
    * The location within the COB containing plugin config values.
    */
   private static final COBCfg<HpdSourceEBPCfg> ebpCobCfg =
      new COBCfg<HpdSourceEBPCfg>(
            new COBIteratorFilterClass(HpdSourceEBPCfg.class), 
            EhrBaseService.class, 
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            HpdSourceEBPCfg.class,
            null,
            false,
            "HpdConsumerEBPCfg");

   /**
    * Creates the plugin for the given session.
    * 
    * @param session The session that owns and controls this plugin.
    * @throws Exception when the plugin cannot be created
    */
   HpdSourceEBP(EhrSessionBase session) throws Exception {
     
      // Hands the base plugin the shared config location declared above, which is typed to
      // HpdSourceEBPCfg, the type getCfg() returns in getPluginHandler.
      super(session, ebpCobCfg);
      
   }

   /**
    * {@inheritDoc}
    */
   public String getPluginName() {
      // Uses the creator's constant, so the plugin and its creator report the same name.
      return HpdSourceEBPCreator.PLUGIN_NAME;
   } 
   
   /**
    * {@inheritDoc}
    */
   @Override
   public HpdSourceResponse addResource(HpdSourceRequest request) throws EhrException {
      // The cast only holds if the handler's operation returns an HpdSourceResponse; any other
      // type fails here with a ClassCastException.
      return (HpdSourceResponse)this.getPluginHandler().addResource().execBase(request, null);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public HpdSourceResponse addResource(HpdSourceRequest request, STLSoap log) throws EhrException {
      // Same route as the overload above, but the caller's log reaches execBase instead of null.
      return (HpdSourceResponse)this.getPluginHandler().addResource().execBase(request, log);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public HpdSourceResponse updateResource(HpdSourceRequest request) throws EhrException {
      return (HpdSourceResponse)this.getPluginHandler().updateResource().execBase(request, null);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public HpdSourceResponse updateResource(HpdSourceRequest request, STLSoap log) throws EhrException {
      return (HpdSourceResponse)this.getPluginHandler().updateResource().execBase(request, log);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public HpdDeleteResponse deleteResource(HpdDeleteRequest request) throws EhrException {
      // Delete calls use their own request and response types, unlike add and update, which share
      // HpdSourceResponse.
      return (HpdDeleteResponse)this.getPluginHandler().deleteResource().execBase(request, null);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public HpdDeleteResponse deleteResource(HpdDeleteRequest request, STLSoap log) throws EhrException {
      return (HpdDeleteResponse)this.getPluginHandler().deleteResource().execBase(request, log);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CsvWorklistResponse csvWorklist(CsvWorklistRequest request) throws EhrException {
      return (CsvWorklistResponse)this.getPluginHandler().csvWorklist().execBase(request, null);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CsvWorklistResponse csvWorklist(CsvWorklistRequest request, STLSoap log) throws EhrException {
      return (CsvWorklistResponse)this.getPluginHandler().csvWorklist().execBase(request, log);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CsvImportResponse csvImport(CsvImportRequest request) throws EhrException {
      return (CsvImportResponse)this.getPluginHandler().csvImport().execBase(request, null);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CsvImportResponse csvImport(CsvImportRequest request, STLSoap log) throws EhrException {
      return (CsvImportResponse)this.getPluginHandler().csvImport().execBase(request, log);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CsvWorklistResponse csvDelete(CsvWorklistRequest request) throws EhrException {
      // CSV delete reuses the worklist request and response types rather than types of its own.
      return (CsvWorklistResponse)this.getPluginHandler().csvDelete().execBase(request, null);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CsvWorklistResponse csvDelete(CsvWorklistRequest request, STLSoap log) throws EhrException {
      return (CsvWorklistResponse)this.getPluginHandler().csvDelete().execBase(request, log);
   }

   
   /**
    * Method to get the approprate Source handler for the configured FHIR
    * version; falls back to the DSTU3 handler.
    */
   private SourceHandler getPluginHandler () throws EhrException {
      
      try {
         // The comparison is exact and case-sensitive: "R4" selects the R4 handler, but "r4" or
         // "R5" matches neither branch and falls through to the DSTU3 handler below. A null
         // version throws a NullPointerException here, which the catch turns into the same
         // fallback.
         if (this.getCfg().getFhirVersion().equals("DSTU3")) {
            return (SourceHandler)this.getHandler(R3SourceHandler.HANDLER_NAME);
         } else if (this.getCfg().getFhirVersion().equals("R4")) {
            return (SourceHandler)this.getHandler(R4SourceHandler.HANDLER_NAME);
         }
      } catch (Exception e) {
         // The exception is printed and not rethrown, so a failure to read the config or to get a
         // handler also ends in the DSTU3 fallback.
         e.printStackTrace();
      }
      // This call sits outside the try, so anything it throws reaches the caller.
      return (SourceHandler)this.getHandler(R3SourceHandler.HANDLER_NAME);
   }
   
}
