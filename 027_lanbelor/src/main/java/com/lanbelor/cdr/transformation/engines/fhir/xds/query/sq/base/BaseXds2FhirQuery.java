package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * mapping for XDS(o Fhir) to FHIR Query
 */
public abstract class BaseXds2FhirQuery extends BaseXdsQuery {
    protected STL log=null;
    private FhirQueryValue queryValue=null;

    private XdsOnFhir cfg=null;

    /**
     * Instances built this way only carry the stored query id. log, cfg and queryValue stay null,
     * so query building needs the (log, cfg) constructor.
     */
    protected BaseXds2FhirQuery(String StoredQueryID) {
        super(StoredQueryID);
    }

    protected BaseXds2FhirQuery(STL log, XdsOnFhir cfg) {
        super(log, cfg);
        this.log=log;
        this.cfg=cfg;
        this.queryValue=new FhirQueryValue(log);
    }

    public XdsOnFhir getXdsOnFhir() {
        return cfg;
    }

    // --> implementation
    /**
     * Fhir Resource ResourceName and mapping-element
     */
    abstract protected String _getResourceName();

    /**
     * Fhir ResourceName and mapping-element (Public)
     */
    public String getResourceName() {
        return _getResourceName();
    }

    /**
     * modifiziert die Query-Parameter
     */
    @Override
    public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {
        // Default: the parameters pass through unchanged.
        return queryParams;
    }

    /**
     * Im queryParams (Standard-Namen(XDS/FHIR) wird nach weiteren nummerierten Parametern gesucht
     * 
     * @param name         Name des Standard-Parameter ohne #
     * @param prefixValue  "" oder null wenn prefix kommen soll
     * @param type         Parameter-Typ, falls in der Konfiguration keiner gesetzt ist
     */
    protected void _appendValue(StringBuffer qsS, HashMap<String, String[]> queryParams, String name, String prefixValue, int type) throws Exception {
        // shift for multiple
        //=> http://localhost/fhir/DiagnosticReport?category:text=X,Y&category:text#0#=A,B&category:text#1#=C,D
        String startname=name;
        // The first pass reads name, and later passes read name#0#, name#1# and so on, up to
        // name#8#. For example, category:text, then category:text#0#, then category:text#1#. The
        // loop stops at the first missing key or at a fragment shorter than 2 characters. Each
        // fragment is prefixed with '&'.
        for (int i=0; i<10; i++) {
            String[] value=queryParams.get(name);
            if (value == null)
                return;
            String qs=_getQueryParam(value, startname, prefixValue, type);
            if (qs == null || qs.length()<2)
                return;
            qsS.append("&").append(qs);
            name=startname + "#" + i + "#";
        } // for
    }

    /**
     * 
     * initial: mapping FHIR-Name to XDS-Name
     */
    protected abstract String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg);

    /**
     * liefert den Parameter als String für die Query (Transformiert zum Standard)
     * 
     * @param name        Name des Standard-Parameter ohne #
     * @param prefixValue "" oder null wenn prefix kommen soll
     * @param value
     * @throws Exception
     */
    private String _getQueryParam(String[] value, String name, String prefixValue, int type) throws Exception {
        if (prefixValue == null)
            prefixValue="";

        // A configured type greater than 0 overrides the type passed in.
        int cfgType=cfg.getFhirParamTypeForQueryKey(name, log);
        if (cfgType > 0) {
            type=cfgType;
        } // else nutze uebergebenen Type

        if (prefixValue!=null && prefixValue.length()>0) {
            // mögl. mit prefixValue nicht
            String key=name + "usePrefixValue";
            // For name X the key is XusePrefixValue; the value "false" suppresses the prefix.
            String tmp=cfg.getFhirParamForQueryKey(key);
            if ("false".equals(tmp))
                prefixValue="";
            log.debug("cfg key:" + key + " -> " + tmp + " -> " + prefixValue);
        }

        // zum Standard
        String paramName=_getElementNameByQueryParameterName(name, cfg);
        // full
        String qs=queryValue.getQueryStringFor(paramName, name, value, prefixValue, type);
        return qs;
    }

    /**
     * liefert die Fhir-Standard Query, NICHT private (auch als Array)
     * 
     * @return null wenn nur private abgesetzt werden soll
     */
    protected abstract String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception;

    // zusätzlicher Process

    /**
     * für jeden Array-Eintrag wird das Ergebnis weiter verarbeitet
     * 
     * @return null wenn das Objekt nicht weiter verwendet werden soll
     */
    public String[] writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, int startIndex, int maxResults) throws Exception {
        System.out.println(getClass().getName());
        String qs[]=_writeQueryString(queryParams, resultL);
        String pqs=_getSQforPrivateQuerySlot(queryParams);
        // Null is returned only when neither a public query nor a private slot string exists.
        if (qs == null && pqs == null)
            return qs;
        if (qs == null)
            qs=new String[]{""};

        // -1 means unset. For example, startIndex 20 and maxResults 10 give &_from=20&_count=10.
        String paging="";
        if (startIndex!=-1)
            paging=paging.concat("&_from=" + startIndex);
        if (maxResults!=-1)
            paging=paging.concat("&_count=" + maxResults);

        for (int i=0; i<qs.length; i++) {
            // Drops the leading '&' that _appendValue writes before each parameter.
            if (qs[i]!=null && qs[i].length()>0 && qs[i].charAt(0)=='&')
                qs[i]=qs[i].substring(1);
            // The private slot parameters are appended to every query entry.
            if (pqs != null)
                qs[i]=qs[i].concat(pqs);
            if (paging.length()>1)
                qs[i]=qs[i].concat(paging);
        }
        return qs;
    }

    /**
     * alle mitgelieferten Parameter, für privateStatement
     * 
     * @see cfg.getPrivateQuerySlotNames()
     */
    private String _getSQforPrivateQuerySlot(HashMap<String, String[]> queryParams) throws Exception {
        // mögliche private Fehler: query: $test-list1 eintragen
        log.debug("_getSQforPrivateQuerySlot:" + queryParams);
        StringBuffer qsPrivateStat=new StringBuffer();
        // alle nummerierten
        String pNames[]=cfg.getPrivateQuerySlotNames();
        for (int i=0; i<pNames.length; i++) {
            // Each configured slot is looked up with a leading $, so slot test-list1 reads
            // $test-list1.
            String string="$" + pNames[i];
            log.debug("getPrivateQuerySlotNames:" + string);
            _appendValue(qsPrivateStat, queryParams, string, null, 7);
        }
        // Null means no private parameter was present.
        if (qsPrivateStat.length()<2)
            return null;

        return qsPrivateStat.toString();
    }

    /**
     * Returns true if any non-empty entry contains pattern as a substring. A null or empty array
     * gives false.
     */
    public boolean containsQueryFilter(String[] filter, String pattern) {
        if (filter == null || filter.length==0)
            return false;
        for (int i=0; i<filter.length; i++) {
            if (filter[i] == null || filter[i].length()==0)
                continue;
            if (filter[i].indexOf(pattern) >= 0) {
                return true;
            }
        }
        return false;
    }

    // ------------ bearbeite Ergebnis der Query ---------------

    /**
     * verarbeitet das Ergebnis um daraus Parameter für andere (verschachtelte) Querys zu ermitteln
     * 
     * zB. "Patient.identifier" -> ID des Patienten.
     */
    protected abstract void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception;

    /**
     * Verarbeitet das Ergebnis um daraus Parameter für andere (verschachtelte) Querys zu ermitteln
     * 
     * zB. "Patient.identifier" -> ID des Patienten.
     */
    public void modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
        _modifyQueryParamsWithResult(queryParams, resultL, log);
    }

/**
 * modifiziert das Ergebnis (zB bei getSubmissionSets)
 */
    public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> resultL, STL log, HashMap<String, String[]> queryParams) throws Exception {
        // Default: the result passes through unchanged.
        return resultL;
    }

}
