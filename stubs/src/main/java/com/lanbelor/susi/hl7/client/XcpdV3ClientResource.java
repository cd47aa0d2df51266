/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls. It stands in for the host's XCPD initiating
 * gateway client: it sends the cross-community patient discovery (ITI-55) to the responding gateway
 * at its WSE endpoint.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.hl7v3.clients.response.XcpdResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.soap.STLSoap;

import org.w3c.dom.Element;

/**
 * An XCPD client (element "XcpdV3Client", attributes "name" and "homeCommunityID": the community of the
 * responding gateway, a WSE child: the responding gateway).
 */
public class XcpdV3ClientResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("XcpdV3Client", XcpdV3ClientResource.class, "an XCPD (cross-community patient discovery) client");
	}

	public static void init() {
	}

	/**
	 * The name of the client; null or blank for the default client.
	 */
	public String getClientName() {
		return getAttrVal("name");
	}

	/**
	 * The domains a found patient is flagged with (child Domains "patientFlagDomains"), null when not
	 * configured.
	 */
	public Domains getPatientFlagDomains() {
		return PdqV3ClientResource.patientFlagDomains(this);
	}

	/**
	 * The endpoint of the responding gateway, else null.
	 */
	public WSE getWSE() {
		return PdqV3ClientResource.wse(this);
	}

	/**
	 * Discovers the patient in the other communities: the find candidates query of the patient's data,
	 * the return domains and the regional domain as scoping organisations, addressed to the gateway's
	 * community (its receiving device represents it). The patients found carry the home community id of
	 * the gateway that answered. A call that fails gives a response with its
	 * throwable.
	 */
	public XcpdResponse queryXcpd(Patient patient, Domains retDoms, Domain regDomain, STLSoap stl, Element[] assertion) {
		try {
			PRPAIN201305UV02 request = PdqV3ClientResource.findCandidatesQuery(patient, retDoms);
			if (regDomain != null && (retDoms == null || !retDoms.domainExists(regDomain.domain()))) {
				PRPAMT201306UV02QueryByParameter.OtherIDsScopingOrganization parameter = new PRPAMT201306UV02QueryByParameter.OtherIDsScopingOrganization();
				parameter.getValue().add(IdentifierCreator.createIdentifier(regDomain.domain(), null, regDomain.nameSpace()));
				ST text = new ST();
				text.setValue("OtherIDs.scopingOrganization.id");
				parameter.setSemanticsText(text);
				request.getControlActProcess().getQueryByParameter().getParameterList().getOtherIDsScopingOrganization().add(parameter);
			}
			if (getAttrVal("homeCommunityID") != null) {
				MCCIMT000100UV01Organization community = new MCCIMT000100UV01Organization();
				community.getId().add(IdentifierCreator.createIdentifier(getAttrVal("homeCommunityID"), null, null));
				MCCIMT000100UV01Device gateway = new MCCIMT000100UV01Device();
				gateway.setAsAgent(new MCCIMT000100UV01Agent());
				gateway.getAsAgent().setRepresentedOrganization(community);
				MCCIMT000100UV01Receiver receiver = new MCCIMT000100UV01Receiver();
				receiver.setDevice(gateway);
				request.getReceiver().add(receiver);
			}
			stl.debug("XCPD query to " + (getWSE() != null ? getWSE().url() : null));
			return new XcpdResponse(PdqV3ClientResource.send(getWSE(), request, assertion, stl));
		} catch (Exception e) {
			stl.warn("XCPD query failed", e);
			return new XcpdResponse(e);
		}
	}
}
