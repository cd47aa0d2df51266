package com.lanbelor.ehr.base.plugin.hpdsource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Each operation comes in two overloads: one without a transaction log and one that takes an
 * STLSoap log. The plugin implementation passes a null log for the shorter form, so both forms
 * reach the same handler call. The operations are dispatched to a FHIR-version-specific handler
 * chosen from the plugin configuration. csvDelete takes and returns the worklist types rather than
 * types of its own. Failures reach the caller only as EhrException.
 */
public interface HpdSourceEBPAccess extends EhrBasePluginAccess {

   /**
    * Adds a resource.
    * 
    * @return Add resource response.
    * @throws EhrException On unhandled exception.
    */
   public HpdSourceResponse addResource(HpdSourceRequest request) throws EhrException;
   
   /**
    * Adds a resource.
    * 
    * @return Add resource response.
    * @param log Transaction log.
    * @throws EhrException On unhandled exception.
    */
   public HpdSourceResponse addResource(HpdSourceRequest request, STLSoap log) throws EhrException;
   
   /**
    * Updates a resource.
    * 
    * @return Update resource response.
    * @throws EhrException On unhandled exception.
    */
   public HpdSourceResponse updateResource(HpdSourceRequest request) throws EhrException;
   
   /**
    * Updates a resource.
    * 
    * @return Update resource response.
    * @param log Transaction log.
    * @throws EhrException On unhandled exception.
    */
   public HpdSourceResponse updateResource(HpdSourceRequest request, STLSoap log) throws EhrException;
   
   /**
    * Deletes a resource.
    * 
    * @return Delete resource response.
    * @throws EhrException On unhandled exception.
    */
   public HpdDeleteResponse deleteResource(HpdDeleteRequest request) throws EhrException;
   
   /**
    * Deletes a resource.
    * 
    * @return Delete resource response.
    * @param log Transaction log.
    * @throws EhrException On unhandled exception.
    */
   public HpdDeleteResponse deleteResource(HpdDeleteRequest request, STLSoap log) throws EhrException;
   
   /**
    * Gets the CSV worklist.
    * 
    * @return CSV worklist response.
    * @throws EhrException On unhandled exception.
    */
   public CsvWorklistResponse csvWorklist(CsvWorklistRequest request) throws EhrException;
   
   /**
    * Gets the CSV worklist.
    * 
    * @return CSV worklist response.
    * @param log Transaction log.
    * @throws EhrException On unhandled exception.
    */
   public CsvWorklistResponse csvWorklist(CsvWorklistRequest request, STLSoap log) throws EhrException;
   
   /**
    * Imports a CSV.
    * 
    * @return CSV import response.
    * @throws EhrException On unhandled exception.
    */
   public CsvImportResponse csvImport(CsvImportRequest request) throws EhrException;
   
   /**
    * Imports a CSV.
    * 
    * @return CSV import response.
    * @param log Transaction log.
    * @throws EhrException On unhandled exception.
    */
   public CsvImportResponse csvImport(CsvImportRequest request, STLSoap log) throws EhrException;
   
   /**
    * Deletes CSV worklist entries.
    * 
    * @return CSV worklist response.
    * @throws EhrException On unhandled exception.
    */
   public CsvWorklistResponse csvDelete(CsvWorklistRequest request) throws EhrException;
   
   /**
    * Deletes CSV worklist entries.
    * 
    * @return CSV worklist response.
    * @param log Transaction log.
    * @throws EhrException On unhandled exception.
    */
   public CsvWorklistResponse csvDelete(CsvWorklistRequest request, STLSoap log) throws EhrException;

}
