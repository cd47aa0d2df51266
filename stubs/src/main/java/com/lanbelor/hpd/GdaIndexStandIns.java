/*
 * Stand-in for the GDA index web service (the outside directory of health care providers and their ELGA
 * roles that 033's GDA index client asks, e.g. for 069's TRS delegate check; it can't be had here):
 * GdaIndexStandIns <port> [0.9|1.0.1] publishes it on localhost.
 */
package com.lanbelor.hpd;

import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.GdaIndexRequest;
import com.lanbelor.hpd.artefact.gdai.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexRequestList;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexRequestPerson;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponseList;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.Gdastat;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GetGdaDescriptors;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GetGdaDescriptorsActive;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifierBase;

import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.SOAPBinding;

/**
 * Stand-ins for the GDA index web service (0.9 and 1.0.1) on 127.0.0.1: they answer a lookup from a
 * small directory by the requested id (the requested identifier comes back as the GDA's id); an
 * unknown id answers a response without GDA.
 */
public final class GdaIndexStandIns {

	/** id -> ELGA roles; "4712" has other roles only. */
	public static final Map<String, List<String>> ELGA_ROLES = Map.of("4711", List.of("700", "701"), "4712", List.of());
	public static final Map<String, List<String>> OTHER_ROLES = Map.of("4711", List.of(), "4712", List.of("x1"));

	private GdaIndexStandIns() {
	}

	public static Endpoint publish(Object implementor, int port) {
		return Endpoint.publish("http://127.0.0.1:" + port + "/gdaiws", implementor);
	}

	/**
	 * Publishes the stand-in of version 0.9 (the default) or 1.0.1 on the port.
	 */
	public static void main(String[] args) {
		boolean v101 = args.length > 1 && args[1].equals("1.0.1");
		publish(v101 ? new V101() : new V09(), Integer.parseInt(args[0]));
		System.out.println("GDA index stand-in " + (v101 ? "1.0.1" : "0.9") + " on http://127.0.0.1:" + args[0] + "/gdaiws");
	}

	@WebService(endpointInterface = "com.lanbelor.hpd.artefact.gdai.GdaIndex", targetNamespace = "gdaiws", serviceName = "GdaIndexWs", portName = "GdaIndexSoap12")
	@BindingType(SOAPBinding.SOAP12HTTP_BINDING)
	public static class V09 implements com.lanbelor.hpd.artefact.gdai.GdaIndex {
		@Override
		public GdaIndexResponse gdaIndex(GdaIndexRequest rq) {
			GdaIndexResponse rsp = new GdaIndexResponse();
			InstanceIdentifier id = rq.getHcIdentifier();
			if (!ELGA_ROLES.containsKey(id.getId())) return rsp;
			GdaDescriptor gda = new GdaDescriptor();
			id.setDescription("GDA " + id.getId());
			gda.setGdaId(id);
			gda.setDisplayName("Praxis " + id.getId());
			gda.setIsOrganisation(true);
			for (String r : ELGA_ROLES.get(id.getId())) gda.getElgaRoles().add(role(r));
			for (String r : OTHER_ROLES.get(id.getId())) gda.getOtherRoles().add(role(r));
			rsp.setGda(gda);
			return rsp;
		}

		private static InstanceIdentifier role(String code) {
			InstanceIdentifier ii = new InstanceIdentifier();
			ii.setId(code);
			ii.setOidIssuingAuthority("1.2.40.0.34.5.3");
			return ii;
		}
	}

	@WebService(endpointInterface = "com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndex", targetNamespace = "gdaiws", serviceName = "GdaIndexWs", portName = "GdaIndexSoap12")
	@BindingType(SOAPBinding.SOAP12HTTP_BINDING)
	public static class V101 implements com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndex {
		@Override
		public com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse gdaIndexSuche(GetGdaDescriptors rq) {
			com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse rsp = new com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse();
			com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifier id = rq.getHcIdentifier();
			if (!ELGA_ROLES.containsKey(id.getId())) return rsp;
			com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaDescriptor gda = new com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaDescriptor();
			id.setGdaStatus(Gdastat.AKTIV);
			gda.setGdaId(id);
			gda.setFirstname("Anna");
			gda.setSurname("Berg " + id.getId());
			for (String r : ELGA_ROLES.get(id.getId())) {
				InstanceIdentifierBase role = new InstanceIdentifierBase();
				role.setId(r);
				gda.getElgaRoles().add(role);
			}
			rsp.setGda(gda);
			return rsp;
		}

		@Override
		public com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse gdaIndexSucheAktiv(GetGdaDescriptorsActive request) {
			throw new UnsupportedOperationException();
		}

		@Override
		public GdaIndexResponseList gdaIndexListenSuche(GdaIndexRequestList gdaIndexRequestList) {
			throw new UnsupportedOperationException();
		}

		@Override
		public GdaIndexResponseList gdaIndexPersonenSuche(GdaIndexRequestPerson request) {
			throw new UnsupportedOperationException();
		}
	}
}
