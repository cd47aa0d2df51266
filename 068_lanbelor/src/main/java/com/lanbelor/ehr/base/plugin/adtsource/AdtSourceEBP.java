/*
 * Exposes patient admission operations (flag, insert, update, merge and delete a patient, create
 * patient ids, create a patient from an XdwPatientRequest) and forwards each one to a protocol
 * handler. The handler is chosen on every call from the protocol setting of the plugin
 * configuration: FHIR or HL7. The constructor binds the configuration through ebpCobCfg and
 * registers the "uploadPatientPhoto" servlet executer on the session. getAdtInfo is the one
 * operation that uses no handler; it builds its domain lists straight from the configuration. The
 * internal variants also take an EhrBaseUser and hand it through to the handler.
 */
package com.lanbelor.ehr.base.plugin.adtsource;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.XdwPatientRequest;
import com.lanbelor.ehr.base.plugin.adtsource.handler.AdtSourceHandler;
import com.lanbelor.ehr.base.plugin.adtsource.handler.FhirAdtSourceHandler;
import com.lanbelor.ehr.base.plugin.adtsource.handler.HL7AdtSourceHandler;
import com.lanbelor.ehr.base.plugin.adtsource.servlet.AdtSrcPatientPhotoUploadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;

final class AdtSourceEBP extends EhrBasePlugin<AdtSourceEBPCfg> implements AdtSourceEBPAccess {
    /**
     * Describes where the base plugin finds its AdtSourceEBPCfg: code-system objects of that
     * class, resolved on the object itself only (COB_ONLY). It is passed to the base constructor.
     */
    private static final COBCfg<AdtSourceEBPCfg> ebpCobCfg =
            new COBCfg<>(
                    new COBIteratorFilterClass(AdtSourceEBPCfg.class),
                    EhrBaseService.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    AdtSourceEBPCfg.class, null, false, AdtSourceEBPCfg.class.getSimpleName());


    /**
     * The base constructor runs first. If it throws, no servlet executer is registered for this
     * session.
     */
    AdtSourceEBP(EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);

        session.addServletExecuter("uploadPatientPhoto", new AdtSrcPatientPhotoUploadServletExecuter());
    }


    public String getPluginName() {
        return AdtSourceEBPCreator.PLUGIN_NAME;
    }



    /**
     * The handler is fetched by name through getHandler on every call, so nothing is cached here.
     * The cast requires the handler registered under that name to implement AdtSourceHandler.
     */
    private AdtSourceHandler getAdtSourceHandler() throws EhrException
    {
		try {
			// Only the exact, case-sensitive value "FHIR" selects the FHIR handler. Any other
			// value, including the default "SOAP" and null, falls through to HL7. If the config
			// read or the FHIR lookup or cast throws, the exception is printed and rethrown, so a
			// broken FHIR setup fails the call instead of being served by HL7.
			if("FHIR".equals(getCfg().getProtocol())) {
				return (AdtSourceHandler) getHandler(FhirAdtSourceHandler.HANDLER_NAME);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
			// Because the method may only throw EhrException, checked exceptions from the config
			// read are wrapped with the PLUGIN_CFG code.
			throw e instanceof EhrException ? (EhrException) e : new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
		}
    	// This HL7 lookup is outside the try, so its failures reach the caller as thrown, without
    	// a printed stack trace.
    	return (AdtSourceHandler) getHandler(HL7AdtSourceHandler.HANDLER_NAME);
    }


    /**
     * This and each following operation hands request, context and log unchanged to the handler
     * for the current protocol. The handler's response or EhrException goes straight back to the
     * caller.
     */
    @Override
    public EhrPatientRsp flagPatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().flagPatient(request, connectionContext, log);
    }

    @Override
    public EhrPatientRsp insertPatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().insertPatient(request, connectionContext, log);
    }


    @Override
    public EhrPatientRsp updatePatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().updatePatient(request, connectionContext, log);
    }


    @Override
    public EhrPatientRsp mergePatient(EhrMergePatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().mergePatient(request, connectionContext, log);
    }


    @Override
    public EhrPatientRsp deletePatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().deletePatient(request, connectionContext, log);
    }

    @Override
    public EhrPatIdRsp createPIDs(EhrAdtPidRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().createPIDs(request, connectionContext, log);
    }

    @Override
    public EhrPatIdRsp createLocalPID(EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().createLocalPID(connectionContext, log);
    }

    @Override
    public EhrPatIdRsp createLocalXDSPID(EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        // The plugin method spells XDS in capitals, the handler method in mixed case.
        return getAdtSourceHandler().createLocalXdsPID(connectionContext, log);
    }

    /**
     * Every domain of the plugin's EhrDomains (also those listed in its Domains groups), and the
     * "addAndRemoveableDomains".
     */
    @Override
    public EhrAdtInfoRsp getAdtInfo(EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        // Both lists start empty, so a configuration without domains yields two empty lists rather
        // than null.
        ArrayList<EhrDomain> available = new ArrayList<EhrDomain>();
        ArrayList<EhrDomain> addRemove = new ArrayList<EhrDomain>();
        EhrDomains domains;
        try {
            // The config read can fail with CodeSystemException, which is reported as PLUGIN_CFG.
            domains = getCfg().ehrDomains;
        } catch (CodeSystemException e) {
            throw new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
        }
        if (domains != null) {
            // Only direct children are inspected, and a Domains group is expanded one level. Other
            // child types are skipped, order is kept and duplicates stay. Example: children
            // [Domain A, Domains{B, C}, other X] give available [A, B, C].
            for (COB child : domains.getChilds()) {
                if (child instanceof Domain)
                    available.add(new EhrDomain((Domain) child));
                else if (child instanceof Domains)
                    for (Domain domain : ((Domains) child).list())
                        available.add(new EhrDomain(domain));
            }
            // The add-and-removable group is read separately from the children loop and only fills
            // the second list.
            if (domains.getAddAndRemoveableDomains() != null)
                for (Domain domain : domains.getAddAndRemoveableDomains().list())
                    addRemove.add(new EhrDomain(domain));
        }
        return new EhrAdtInfoRsp(available, addRemove);
    }

    // ------ Methods for internal handlers

    @Override
    public EhrPatientRsp insertPatientInternal(EhrPatientRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        // The internal variants differ only in passing the acting user on to the handler.
        return getAdtSourceHandler().insertPatientInternal(request, user, connectionContext, log);
    }



    @Override
    public EhrPatIdRsp createLocalPIDInternal(EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().createLocalPIDInternal(user, connectionContext, log);
    }

    @Override
    public EhrPatIdRsp createLocalXDSPIDInternal(EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getAdtSourceHandler().createLocalXdsPIDInternal(user, connectionContext, log);
    }

    @Override
    public EhrPatIdRsp createPIDsInternal(EhrAdtPidRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        // The plugin's plural createPIDsInternal maps to the handler's singular createPIDInternal.
        return getAdtSourceHandler().createPIDInternal(request, user, connectionContext, log);
    }

	@Override
	public EhrPatientRsp createPatient(XdwPatientRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws EhrException {
		// Takes an XdwPatientRequest instead of an EhrPatientRq and has no internal variant.
		return getAdtSourceHandler().createPatient(request, connectionContext, log);
	}
}
