/*
 * Declares six operations, each returned as an executor that pairs a response type with a request
 * type. Add and update share HpdSourceRequest and HpdSourceResponse, delete takes
 * HpdDeleteRequest, and the three CSV operations take the CSV request types.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.handler;

import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceResponse;

/**
 * The operations of an HPD source handler, one per FHIR version (R3SourceHandler,
 * R4SourceHandler), that HpdSourceEBP runs.
 */
public interface SourceHandler {

    public SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest> addResource();

    public SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest> updateResource();

    public SHandlerExecRspRq<HpdDeleteResponse, HpdDeleteRequest> deleteResource();

    /**
     * Worklist and CSV delete both take only a directory id and answer with CsvWorklistResponse;
     * after a worklist call, the test reads the file-part names from that response.
     */
    public SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest> csvWorklist();

    public SHandlerExecRspRq<CsvImportResponse, CsvImportRequest> csvImport();

    public SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest> csvDelete();
}
