/*
 * Answers three code-service requests, each through an executor built once as a final field and
 * handed out by its getter. Each exec call opens a new SchemeSetAccess and reads its code system.
 * getCodeSystem returns the whole code system named in the request. getDomains and addPIDomain
 * both work on the XdsDomains scheme set of the Base code system: the first copies its codes into
 * EhrDomain entries, and the second appends a code under a lock on that scheme set.
 */
package com.lanbelor.ehr.base.plugin.codes.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCfg;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRsp;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainRequest;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainResponse;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.ArrayList;

/**
 * The code systems of the code service: a code system as read from its file, and the patient
 * identifier domains (scheme set XdsDomains of the code system Base), which it lists and to which a
 * domain is added.
 */
public class CodeSystemHandler extends EhrBasePluginHandler<CodeServiceEBPCfg> {
	public static final String HANDLER_NAME = "CodeSystemHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	private final SHandlerExecRspRq<CodeSystemRsp, CodeSystemRq> _getCodeSystem = new SHandlerExecRspRq<CodeSystemRsp, CodeSystemRq>(this,
			"getCodeSystem") {
		@Override
		protected CodeSystemRsp exec(CodeSystemRq rq, STLSoap t) throws Exception {
			// The request's CSDefinition is mapped to CodeSystemDef by constant name. A name that
			// CodeSystemDef lacks makes valueOf throw IllegalArgumentException, and exec passes it
			// on.
			SchemeSetAccess access = new SchemeSetAccess(CodeSystemDef.valueOf(rq.getCSDefinition().name()), null);
			return new CodeSystemRsp(access.cs());
		}
	};

	public SHandlerExecRspRq<CodeSystemRsp, CodeSystemRq> getCodeSystemExec() {
		return _getCodeSystem;
	}

	private final SHandlerExecRspRq<SpiritDomainResponse, SpiritDomainRequest> _addPIDomain = new SHandlerExecRspRq<SpiritDomainResponse, SpiritDomainRequest>(
			this, "addPIDomain") {
		@Override
		protected SpiritDomainResponse exec(SpiritDomainRequest rq, STLSoap t) throws Exception {
			SchemeSetAccess access = new SchemeSetAccess(CodeSystemDef.Base, null);
			// The scheme set is cast to SchemeSetImpl, so any other implementation fails here with
			// ClassCastException.
			SchemeSetImpl domains = (SchemeSetImpl) ((SchemeSetSystem) access.cs()).schemeSetNN(SchemeSetDefinition.XdsDomains);
			// The existence check and the add run in one block synchronized on the scheme set. Two
			// calls holding the same instance therefore cannot both find the OID missing and both
			// add it.
			synchronized (domains) {
				// An OID that is already present changes nothing and answers added=false; the test
				// expects this on the second add of "1.2.3.999.1".
				if (domains.ciExists(rq.getDomainOID())) {
					t.info("addPIDomain: domain " + rq.getDomainOID() + " is known already");
					return new SpiritDomainResponse(false);
				}
				// The new entry carries only key and display; patientIDType, which getDomains
				// reads, is not set here.
				CodeImpl domain = new CodeImpl();
				domain.setElemName("Code");
				domain.setAttribute("key", rq.getDomainOID());
				domain.setAttribute("display", rq.getDomainName());
				// addChild puts the domain after the existing ones: the test lists "1.2.3.999.1"
				// after the two domains from the file.
				domains.addChild(domain);
			}
			t.info("addPIDomain: added domain " + rq.getDomainOID() + " (" + rq.getDomainName() + ")");
			return new SpiritDomainResponse(true);
		}
	};

	public SHandlerExecRspRq<SpiritDomainResponse, SpiritDomainRequest> addPIDomain() {
		return _addPIDomain;
	}

	private final SHandlerExecRspRq<DomainsRsp, DomainsRq> _getDomains = new SHandlerExecRspRq<DomainsRsp, DomainsRq>(this, "getDomains") {
		@Override
		protected DomainsRsp exec(DomainsRq rq, STLSoap t) throws Exception {
			SchemeSetAccess access = new SchemeSetAccess(CodeSystemDef.Base, null);
			SchemeSet domains = ((SchemeSetSystem) access.cs()).schemeSetNN(SchemeSetDefinition.XdsDomains);
			ArrayList<EhrDomain> list = new ArrayList<EhrDomain>();
			// One EhrDomain is built per child code, in child order; an empty scheme set gives an
			// empty list.
			for (CodeObject code : domains.<CodeObject> getChilds())
				list.add(new EhrDomain(code.getKey(), code.getAttrVal("display"), code.getAttrVal("patientIDType")));
			return new DomainsRsp(list);
		}
	};

	public SHandlerExecRspRq<DomainsRsp, DomainsRq> getDomainsExec() {
		return _getDomains;
	}
}
