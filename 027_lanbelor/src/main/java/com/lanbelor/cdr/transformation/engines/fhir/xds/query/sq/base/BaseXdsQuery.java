package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * Storedquery
 * 
 * <ul>
 * <li>$uuid= check StoredQueryID
 * </ul>
 */
public abstract class BaseXdsQuery {
    /**
     * This stays null when the (log, cfg) constructor is used.
     */
    private String StoredQueryID=null;
    /**
     * False unless setIncludeAssocs is called.
     */
    private boolean includeAssocs=false;

    /**
     * Stores nothing; subclasses keep log and cfg themselves.
     */
    protected BaseXdsQuery(STL log, XdsOnFhir cfg) {
    }

    protected BaseXdsQuery(String StoredQueryID) {
        this.StoredQueryID=StoredQueryID;
    }

    public String getStoredQueryID() {
        return this.StoredQueryID;
    }

    /**
     * modifiziert das Ergebnis (zB bei getSubmissionSets)
     */
    abstract public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> resultL, STL log, HashMap<String, String[]> queryParams) throws Exception;

    /**
     * modifiziert die Query-Parameter
     * 
     * zB. setzt Parameter für andere querys
     */
    abstract public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception;

    /**
     * für die Transformation von storedQuery zu fhir benötigen die konkreten Klassen
     * eine implementation um die Query abzusetzen
     */
    abstract public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg);

    /**
     * include assocs: wenn eine Ressource mit assoc existiert, werden alle assoc mitgeliefert
     */
    public void setIncludeAssocs(boolean mode) {
        includeAssocs=mode;
    }

    public boolean includeAssocs() {
        return this.includeAssocs;
    }

}
