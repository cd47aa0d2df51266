/*
 * Abstract base for patient demographics queries, with three public entry points (normal, internal
 * with an explicit user, doublet management). Each entry point runs through an exec-plan wrapper
 * field and ends in _queryPatient. That method normalises the query arguments in place and picks
 * the return domains. It resolves the working and XDS domains for the user's organisation and
 * chooses the search algorithm. It then builds an EhrPatValidator and hands off to queryXCPD or
 * queryPDS, which the subclasses implement. The result is filtered by return domain, each kept
 * patient is stamped with the request's pdqConsumer and pixClient, and everything is wrapped in an
 * EhrPatientRsp that carries the query error. Configuration and session come from the base
 * handler.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.common.patient.HL7_NameTypeCode;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.QRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrPdqException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * This handler prepares and sends queries and delivers results to the caller
 * ...
 */
public abstract class PdqQueryHandler extends EhrBasePluginHandler<PdqConsumerEBPCfg> {

	public static final String HANDLER_NAME = PdqQueryHandler.class.getSimpleName();

	/**
	 * Subclasses override this with their own simple class name, so the name reported depends on
	 * the concrete handler.
	 */
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	protected Component getLicenseProfile() {
		return Component.PDQ;
	}

	/**
	 * PIX/PDQ - Query for Patients in domain(s) filtered by patient-fields give
	 * some input overload on config return domains set in config (domains) if
	 * not given Patient found
	 */
	public EhrPatientRsp queryPatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws EhrException {

		// Both exec overloads of the wrapper pass a null user, so _queryPatient falls back to the
		// session user on this path.
		return (EhrPatientRsp) this.queryPatient.execBase(request, connectionContext, log);
	}

	/**
	 * The wrapper is built on this handler and registered under the name queryPDS; execBase
	 * decides which exec overload runs.
	 */
	private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> queryPatient = (SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>) new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(
			this, "queryPDS") {

		@Override
		protected EhrPatientRsp exec(EhrPatientRq request, STLSoap log) throws Exception {
			return _queryPatient(request, null, null, log);
		}

		@Override
		protected EhrPatientRsp exec(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext,
				STLSoap log) throws Exception {
			return _queryPatient(request, null, connectionContext, log);
		}
	};

	/**
	 * PIX/PDQ - Query for Patients in domain(s) filtered by patient-fields give
	 * some input overload on config return domains set in config (domains) if
	 * not given Patient found
	 */
	public EhrPatientRsp queryPatientInternal(EhrPatientRq request, EhrBaseUser user,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {

		return (EhrPatientRsp) this.queryPatientInternal.execBase(request, user, connectionContext, log);
	}

	/**
	 * Unlike the other two wrappers, this one is built on an SExecPlanSessionNoRqValidation plan,
	 * and it passes the caller's user through so the query can run for a user other than the
	 * session user.
	 */
	private SHandlerExecRspRqUsrObj<EhrPatientRsp, EhrPatientRq, EhrBaseUser> queryPatientInternal = (SHandlerExecRspRqUsrObj<EhrPatientRsp, EhrPatientRq, EhrBaseUser>) new SHandlerExecRspRqUsrObj<EhrPatientRsp, EhrPatientRq, EhrBaseUser>(
			(SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "queryPatientInternal")) {

		@Override
		protected EhrPatientRsp exec(EhrPatientRq request, EhrBaseUser user, STLSoap log) throws Exception {
			return _queryPatient(request, user, null, log);
		}

		@Override
		protected EhrPatientRsp exec(EhrPatientRq request, EhrBaseUser user,
				EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
			return _queryPatient(request, user, connectionContext, log);
		}
	};

	/**
	 * PIX/PDQ - Query for Patient disambiguation in one domains filtered by
	 * patient-fields and date give some input
	 */
	public EhrPatientRsp queryPatientDoublets(DblMngQueryRq request, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws EhrException {

		// The doublet request is a subtype of EhrPatientRq, so it goes through the same
		// _queryPatient; the HL7 subclass recognises its type to add the doublet range.
		return (EhrPatientRsp) this.queryPatientDoublets.execBase(request, connectionContext, log);
	}

	private SHandlerExecRspRq<EhrPatientRsp, DblMngQueryRq> queryPatientDoublets = new SHandlerExecRspRq<EhrPatientRsp, DblMngQueryRq>(
			this, "queryPatientDoublets") {

		@Override
		protected EhrPatientRsp exec(DblMngQueryRq request, STLSoap log) throws Exception {
			return _queryPatient(request, null, null, log);
		}

		@Override
		protected EhrPatientRsp exec(DblMngQueryRq request, EhrBasePluginConnectionContext connectionContext,
				STLSoap log) throws Exception {
			return _queryPatient(request, null, connectionContext, log);
		}
	};

	/**
	 * PIX/PDQ - Query for Patients in domain(s) filtered by patient-fields give
	 * some input overload on config return domains set in config (domains) if
	 * not given Patient found
	 */
	private EhrPatientRsp _queryPatient(EhrPatientRq request, EhrBaseUser pdqUser,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		PdqConsumerEBPCfg cfg = this.getCfg();

		// --------------------
		// Determine QueryArgs
		// - Set NullValues
		// - Pass Driver Domain
		// --------------------
		EhrPatientClientDto queryArgs = request.getRequestData();

		// Throws when the request carries no patient data; otherwise it mutates queryArgs in
		// place, and the changed object is what the hooks receive.
		this._prepareQueryArgs(queryArgs, log);

		// --------------------
		// Return Domains (if locking set to domains otherwise selected return
		// domains)
		// --------------------
		Domains returnDoms = null;

		// When the flag is off, returnDoms stays null and the hooks and _sortOut receive null;
		// when it is on, the selected return domains are used.
		boolean useDomainsAsReturnDoms = cfg.isUseDomainsAsReturnDoms();
		log.debug("PdqQueryHandler._queryPatient: useDomainsAsReturnDoms=" + useDomainsAsReturnDoms);
		if (useDomainsAsReturnDoms)
			returnDoms = cfg.getEhrDomains().getSelectedReturnDomains();

		for (CodeObject co : cfg.getChilds()) {
			if (co instanceof Domain) {
				DomainImpl impl = (DomainImpl) (Object) co;
			}
		}

		// --------------------
		// Working and local XDS Domain
		// --------------------
		EhrBaseUser userToUse = null;
		// A non-null pdqUser only comes from queryPatientInternal; both other entry points pass
		// null and so use the session user.
		if (pdqUser != null) {
			userToUse = pdqUser;// use given usr
		} else {
			userToUse = this.getSession().getUsr();// use usr from Session
		}

		// The working domain is resolved per login organisation OID, so users of different
		// organisations get different working domains in the validator.
		String organisationOid = userToUse.getLoginOrganisationOID();
		Domain locWorkDom = cfg.getEhrDomains().getLocalWorkingDomain(organisationOid);
		log.info("PdqQueryHandler._queryPatient: locWorkDom=" + locWorkDom);

		Domain locXdsDom = cfg.getEhrDomains().getLocalXdsDomain();
		log.info("PdqQueryHandler._queryPatient: locXdsDom=" + locXdsDom);

		// --------------------
		// MultiEBP settings
		// --------------------
		MultiEBP multiEBPCfg = EhrApplication.getInstance().getMultiEBPCfg();

		// These application-wide MultiEBP settings are not read from the handler configuration;
		// they only reach the query through the validator.
		int subSetPatIdBehavior = multiEBPCfg.getSubSetPatIdBehavior();
		boolean allowRemoteSubmit = multiEBPCfg.isAllowRemoteSubmit();
		log.info("PdqQueryHandler._queryPatient: subSetPatIdBehavior=" + subSetPatIdBehavior);
		log.info("PdqQueryHandler._queryPatient: allowRemoteSubmit=" + allowRemoteSubmit);

		// --------------------
		// Query-Algorithm
		// - may be set differently from request, otherwise use from
		// configuration
		// --------------------
		String queryAlgorithm = request.getQueryAlgorithm();
		PdqV3ClientResource.PDQAlgorithm pdqAlgorithm;

		// A null or empty algorithm in the request falls back to the configured one; any other
		// value must match a PDQAlgorithm constant name exactly, because valueOf is case-sensitive
		// and throws IllegalArgumentException otherwise.
		if (queryAlgorithm == null || queryAlgorithm.length() == 0) {
			pdqAlgorithm = cfg.getAlgorithm();
			log.info("PdqQueryHandler._queryPatient: no queryAlgorithm given -> using from cfg: " + pdqAlgorithm);
		} else {
			pdqAlgorithm = PdqV3ClientResource.PDQAlgorithm.valueOf(queryAlgorithm);
		}

		// --------------------
		// XCPD or PDS=PDQ/XDS
		// --------------------

		boolean isXCPD = request.isXcpd();

		// --------------------
		// new PatFlowId logic: patValidator
		// --------------------
		EhrPatValidator patValidator = new EhrPatValidator(locWorkDom, locXdsDom, subSetPatIdBehavior, allowRemoteSubmit,
				isXCPD, cfg.getEhrDomains().getPatientFlagDomains());

		QRsp result = null;

		// Only the XCPD path resolves and passes the regional domain.
		if (isXCPD) {

			log.info("PdqQueryHandler.queryXCPD");
			Domain regDomain = cfg.getEhrDomains().getRegionalDomain();
			log.info("PdqQueryHandler.queryXCPD: regDomain=" + regDomain);

			// userToUse is passed so hooks can take assertions from it; the FHIR subclass reads
			// the session user instead.
			result = queryXCPD(queryArgs, returnDoms, regDomain, pdqAlgorithm, patValidator,
					((PdqConsumerEBPCfg) this.getCfg()), request, userToUse, log);
		} else {

			log.info("PdqQueryHandler.queryPDS");
			result = queryPDS(queryArgs, returnDoms, pdqAlgorithm, patValidator, ((PdqConsumerEBPCfg) this.getCfg()),
					request, userToUse, log);
		}

		if (result.getPatients() != null)
			log.info("PdqQueryHandler._queryPatient: PDQ found " + result.getPatients().length + " Patients");
		else
			log.info("PdqQueryHandler._queryPatient: result.getPatients() = null");

		// --------------------
		// =======================================================================
		// FILTER RESULT
		// -----------------------------------------------------------------------
		// -
		// Keep Selected
		// -
		// Return Domains
		// =======================================================================
		// --------------------
		ArrayList<EhrPatientClientDto> furtherUsedPDQResult = this._sortOut(result.getPatients(),
				useDomainsAsReturnDoms, returnDoms, log);

		// --------------------
		// apply pdqConsumer to the resulting PatientDto
		// - used e.g. for subsequent retrieveXdsDocuments()
		// --------------------
		for (EhrPatientClientDto patient : furtherUsedPDQResult) {
			// Each kept patient records the consumer and PIX client that produced it, so later
			// calls can reach the same sources.
			patient.setPdqConsumer(request.getPdqConsumer());
			patient.setPixClient(request.getPixClient());
		}

		EhrPatientRsp rsp = new EhrPatientRsp(furtherUsedPDQResult);
		// The query error is copied from the hook's QRsp whether or not patients were found; the
		// FHIR subclass never sets one.
		rsp.setQueryError(result.getQueryError());

		return rsp;
	}

	private void _prepareQueryArgs(EhrPatientClientDto queryArgs, STLSoap log)
			throws ConfigurationException, EhrPdqException, CodeSystemException, EhrException {
		// A request without patient data stops here with an EhrPdqException before any client is
		// contacted.
		if (queryArgs == null)
			throw new EhrPdqException(EhrExceptionCode.PDQCONS, "NO_QUERY_ARGS_GIVEN");

		// Set Gender NULL if .trim().length=0;
		if (queryArgs.getSex() != null && queryArgs.getSex().trim().length() == 0)
			queryArgs.setSex(null);

		// Set Domain OID to NULL if empty String;
		ArrayList<EhrPIDClientDto> pixe = queryArgs.getPid();
		// Domain normalisation happens only when exactly one non-null PID is given; zero or
		// several PIDs are left as they are and the info line is logged.
		if (pixe != null && pixe.size() == 1 && (pixe.get(0) != null)) {
			EhrDomainClientDto domFilter = pixe.get(0).getDomain();
			if (domFilter != null && domFilter.getAuthUniversalID() != null
					&& domFilter.getAuthUniversalID().trim().length() == 0)
				domFilter.setAuthUniversalID(null);
		} else
			log.info("PdqQueryHandler._prepareQueryArgs: No PixFilter given");

		// Pass the nameTypeCode from the configuration unless it is empty or "A"
		String nameTypeCode = this.getCfg().getNameTypeCode();
		// Only null, blank, or exactly the string form of HL7_NameTypeCode.A are suppressed; the
		// check neither trims nor ignores case, so " A" is sent unchanged.
		if ((nameTypeCode != null) && !(nameTypeCode.trim().length() == 0) && !(nameTypeCode.equals("" + HL7_NameTypeCode.A))) {
			queryArgs.setNameTypeCode(nameTypeCode);
		} else {
			// don't send an empty or default nameTypeCode
			queryArgs.setNameTypeCode(null);
		}

		// The trace entry holds the arguments after normalisation, which is exactly what the hooks
		// receive.
		log.addContent(STLLevel.TRACE, new STLContentClientDto(queryArgs, "final Query Argument"));
	}

	private ArrayList<EhrPatientClientDto> _sortOut(EhrPatientClientDto[] result, boolean useDomainsAsReturnDoms,
			Domains returnDomains, STLSoap log) throws Exception {
		ArrayList<EhrPatientClientDto> furtherUsedPDQResult = new ArrayList<EhrPatientClientDto>();

		// A null result array skips the loop and yields an empty list; order of the kept patients
		// follows the result array.
		for (int i = 0; (result != null) && i < result.length; i++) {
			log.trace("\n PdqQueryHandler._sortOut: Patient [" + i + "]");
			log.trace(result[i].toString());
			// When useDomainsAsReturnDoms is true, every patient is kept without checking domains;
			// otherwise each patient goes through _checkDisplayDoms against returnDomains.
			if (useDomainsAsReturnDoms || this._checkDisplayDoms(result[i], returnDomains, log)) {
				furtherUsedPDQResult.add(result[i]);
				log.trace("PdqQueryHandler._sortOut: Patient is kept!");
			} else {
				log.trace("PdqQueryHandler._sortOut: Patient NOT kept!");
			}
		}
		return furtherUsedPDQResult;
	}

	/**
	 * Checks whether one of the patient's PIDs belongs to one of the return
	 * domains; null or empty return domains accept every patient.
	 * 
	 * @param patientDto
	 *            PatientDto
	 * @param returnDomains
	 *            Domains
	 * @param log
	 *            log
	 * @return boolean
	 */
	private boolean _checkDisplayDoms(EhrPatientClientDto patientDto, Domains returnDomains, STLSoap log)
			throws Exception {
		// Returns on the first PID whose authUniversalID is a return domain; when return domains
		// are given, a patient with an empty PID list falls through to false.
		if (returnDomains == null || returnDomains.list().size() == 0) {
			log.trace("PdqQueryHandler._checkDisplayDoms: selectedReturnDoms are null or empty -> return true");
			return true;
		} else {
			log.trace("PdqQueryHandler._checkDisplayDoms: got " + returnDomains.list().size() + " selectedReturnDoms");

			ArrayList<EhrPIDClientDto> listPix = patientDto.getPid();

			for (int i = 0; i < listPix.size(); i++) {
				EhrPIDClientDto pix = listPix.get(i);
				// Matching uses only the PID domain's authUniversalID, looked up through
				// domainExists on the return domains.
				String domId = pix.getDomain().getAuthUniversalID();
				log.trace("PdqQueryHandler._checkDisplayDoms: received DomId: " + domId);
				if (returnDomains.domainExists(domId)) {
					log.trace(
							"PdqQueryHandler._checkDisplayDoms: received DomId found in selectedReturnDoms -> return true");
					return true;
				}

				log.trace("PdqQueryHandler._checkDisplayDoms: received DomId NOT found in selectedReturnDoms");
			}
			log.trace(
					"PdqQueryHandler._checkDisplayDoms: none of the received DomId's was found in selectedReturnDoms -> return false");
			return false;
		}
	}

	/**
	 * Hook for the XCPD path; it receives the regional domain and must return a QRsp, whose
	 * patients array may be null.
	 */
	protected abstract QRsp queryXCPD(EhrPatientClientDto patPixDomFilter, Domains retDoms, Domain regDomain,
			PdqV3ClientResource.PDQAlgorithm pdqAlgorithm, EhrPatValidator patValidator, PdqConsumerEBPCfg configuration,
			EhrPatientRq request, EhrBaseUser user, STLSoap log) throws Exception;

	/**
	 * Hook for the non-XCPD path; it must return a non-null QRsp, because _queryPatient reads its
	 * patients and query error directly.
	 */
	protected abstract QRsp queryPDS(EhrPatientClientDto patPixDomFilter, Domains retDoms, PdqV3ClientResource.PDQAlgorithm pdqAlgorithm,
			EhrPatValidator patValidator, PdqConsumerEBPCfg configuration, EhrPatientRq request, EhrBaseUser user,
			STLSoap log) throws Exception;
}
