/*
 * Serves patient demographic queries for the plugin framework by handing each call to a protocol
 * handler chosen from the plugin's configuration. Each of the three query methods asks
 * getPdqQueryHandler for a handler on every call. That method reads the protocol setting and
 * fetches the FHIR or HL7 handler by name, and the query method then forwards the request,
 * connection context and log unchanged. Nothing is cached here, so the choice follows whatever
 * getCfg returns at call time.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.pdqconsumer.handler.FhirPdqQueryHandler;
import com.lanbelor.ehr.base.plugin.pdqconsumer.handler.HL7PdqQueryHandler;
import com.lanbelor.ehr.base.plugin.pdqconsumer.handler.PdqQueryHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

final class PdqConsumerEBP extends EhrBasePlugin<PdqConsumerEBPCfg> implements PdqConsumerEBPAccess {

    PdqConsumerEBP (EhrSessionBase session) throws Exception {
        // The base plugin receives a descriptor for a PdqConsumerEBPCfg node, filtered by that
        // class and resolved with COB_ONLY; getCfg later returns it typed as PdqConsumerEBPCfg,
        // which is why getProtocol needs no cast.
        super(session, new COBCfg<PdqConsumerEBPCfg>(
                            new COBIteratorFilterClass(PdqConsumerEBPCfg.class)
                            , EhrBaseService.class
                            , COBCfgValueBase.COBCfgValueResolver.COB_ONLY
                            , PdqConsumerEBPCfg.class
                            , null
                            , false //TODO: true ???
                            , "PdqConsumerEBPCfg")); //nodeKey - searching for the configfile under the respective xml-tag
    }

    public String getPluginName() {
    	return PdqConsumerEBPCreator.PLUGIN_NAME;
    }

    
    /**
     * Initializes the correct PdqQueryHandler from config-value "protocol"
     */
    private PdqQueryHandler getPdqQueryHandler () throws EhrException {
    	// Default: HL7Handler
    	try {
	        // Only the exact, case-sensitive value "FHIR" selects the FHIR handler. The default
	        // "SOAP", null and every other value fall through to HL7. Any exception here is printed
	        // and rethrown, so a broken FHIR setup fails the call instead of being served by HL7.
	        if ("FHIR".equals(getCfg().getProtocol())) {
	        	return (PdqQueryHandler) getHandler(FhirPdqQueryHandler.HANDLER_NAME);
	        }
    	} catch (Exception e) {
			e.printStackTrace();
			// An EhrException from the lookup is rethrown as it is, while any other exception
			// becomes a PLUGIN_CFG EhrException with the original as its cause, keeping the
			// method's declared contract.
			throw e instanceof EhrException ? (EhrException) e : new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
        }
        
        // This lookup sits outside the try, so a failure while fetching the HL7 handler propagates
        // without being printed or wrapped.
        return (PdqQueryHandler) getHandler(HL7PdqQueryHandler.HANDLER_NAME);
    }
    

    @Override
    public EhrPatientRsp queryPatients(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getPdqQueryHandler().queryPatient(request, connectionContext, log);
    }

    @Override
    public EhrPatientRsp queryDblMngPatients(DblMngQueryRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        // Doublet queries take a DblMngQueryRq instead of an EhrPatientRq but go through the same
        // handler choice.
        return getPdqQueryHandler().queryPatientDoublets(request, connectionContext, log);
    }

	@Override
	public EhrPatientRsp queryPatientsInternal(EhrPatientRq request, EhrBaseUser user,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		// The internal variant passes the EhrBaseUser through unchanged as an extra argument.
		return getPdqQueryHandler().queryPatientInternal(request, user, connectionContext, log);
	}
}
