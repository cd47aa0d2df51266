/*
 * Resolves the patient identifiers needed for an XDS submission. It queries the patient through
 * the PDQ consumer plugin and requires exactly one match. From that match it picks the patient ID
 * of the source domain and the ID of the XDS domain. Both domains are taken from the XdsSource at
 * construction and must be non-null, so each creator is bound to one session and one source
 * configuration. The result wraps the original patient together with the two IDs.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XdsPatientNoNamespaceCreator
{
    private EhrSessionBase session = null;
    private Domain sourceDomain = null;
    private Domain xdsDomain = null;

    public XdsPatientNoNamespaceCreator(EhrSessionBase session, XdsSource xdsSource) throws Exception
    {
        this.session = session;
        this.sourceDomain = xdsSource.getSourcePatientIdDomain();
        this.xdsDomain = xdsSource.getXdsDomain();

        // Checking once here lets the later lookups call domain.domain() without further null
        // checks.
        if( sourceDomain == null ) throw new EhrException(EhrExceptionCode.XDSSRC, "Sorce domain is null!");
        if( xdsDomain == null ) throw new EhrException(EhrExceptionCode.XDSSRC, "XDS domain is null!");
    }

    public XdsPatient getXdsPatient(EhrPatientClientDto patient, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {

        //query the patient via PDQ
        EhrPatientClientDto pixPatient = pdqQuery(patient, connectionContext, log);
        // pdqQuery returns null for a missing response, a missing result list, and zero or several
        // matches, so all of these end in this exception.
        if( pixPatient == null ) throw new EhrException(EhrExceptionCode.XDSSRC, "NO_UNIQUE_PATIENT_FOUND VIA PDQ");

        //create sourcePatientID
        Hl7PatId sourcePatientID = findPIDForDomain(pixPatient, sourceDomain, log);
        log.info("XdsPatientCreator.getXdsPatient sourcePatientID:"+sourcePatientID);
        //create xdsPatientID
        Hl7PatId xdsPatientID = findPIDForDomain(pixPatient, xdsDomain, log);
        log.info("XdsPatientCreator.getXdsPatient xdsPatientID:"+xdsPatientID);

        return new XdsPatient(patient, sourcePatientID, xdsPatientID);
    }

    private EhrPatientClientDto pdqQuery(EhrPatientClientDto patient, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        // The query is keyed only by the patient's local PIPID, set as the single PID of a fresh
        // request patient.
        log.addContent(STLLevel.DEBUG, new STLContentClientDto(patient.getLocalPIPID(), "QARA Patient query"));

        EhrPatientClientDto requestPatient = new EhrPatientClientDto();
        requestPatient.setPid(new ArrayList<>(Arrays.asList(patient.getLocalPIPID())));

        EhrPatientRq request = new EhrPatientRq(requestPatient);
        request.setQueryAlgorithm("QARA");
        // The patient's own PDQ consumer is used only when it is non-null and non-empty; otherwise
        // the request keeps its default.
        if( patient.getPdqConsumer() != null && !patient.getPdqConsumer().isEmpty() )
        {
            request.setPdqConsumer(patient.getPdqConsumer());
        }

        //do external request
        EhrPatientRsp response = ((PdqConsumerEBPAccess) session.getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME)).queryPatients( request, connectionContext, log);

        if( response == null || response.getResponseData() == null ||response.getResponseData().size() != 1 ) return null;

        log.addContent(STLLevel.DEBUG,new STLContentClientDto((ClientDtoBase) response.getResponseData().get(0), "QARA Patient query response"));

        return (EhrPatientClientDto) response.getResponseData().get(0);
    }

    private Hl7PatId findPIDForDomain(EhrPatientClientDto patient, Domain domain, STLSoap log) throws Exception
    {
        log.info("XdsPatientCreator.findPIDForDomain: domain="+domain);
        List<EhrPIDClientDto> pids = new ArrayList();
        for( EhrPIDClientDto pid:patient.getPid())
        {
            // A PID matches when its domain's universal ID equals the domain string. All matches
            // are collected, but only the first is converted.
            if( pid.getDomain().getAuthUniversalID().equals(domain.domain()) ) pids.add(pid);
        }
        // With no match the exception names the missing domain, so a patient lacking either the
        // source or the XDS ID fails here.
        if (pids == null || pids.isEmpty()) throw new EhrException(EhrExceptionCode.XDSSRC, "NO_PID_FOUND FOR DOMAIN '" + domain.domain() + "'");
        log.info("XdsPatientCreator.findPIDForDomain: pid="+pids.get(0));
        // The first matching PID is converted to an Hl7PatId.
        return Hl7PatId.createHl7PatIdFromPix(pids.get(0));
    }
}
