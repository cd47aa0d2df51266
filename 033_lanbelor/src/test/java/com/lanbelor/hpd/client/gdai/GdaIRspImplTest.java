/*
 * Checks which SExceptionInfoHPDConnect code checkGDA raises for a GDA with no role, with an ELGA
 * role or with another role, and for a response without any GDA.
 */
package com.lanbelor.hpd.client.gdai;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHPDConnect;
import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.gdai.response.GdaIRspImpl;

import org.junit.jupiter.api.Test;

/**
 * The role check of a GDA index answer: ELGA (HIE) roles against other roles.
 */
class GdaIRspImplTest {

	private static InstanceIdentifier ii(String id) {
		InstanceIdentifier ii = new InstanceIdentifier();
		ii.setId(id);
		return ii;
	}

	/**
	 * The GDA id 4711 matches the queried identifier. A null role leaves that list empty, so each
	 * list holds zero or one entry.
	 */
	private static GdaIRspImpl rsp(String elgaRole, String otherRole) {
		GdaDescriptor gda = new GdaDescriptor();
		gda.setGdaId(ii("4711"));
		if (elgaRole != null) gda.getElgaRoles().add(ii(elgaRole));
		if (otherRole != null) gda.getOtherRoles().add(ii(otherRole));
		GdaIndexResponse rsp = new GdaIndexResponse();
		rsp.setGda(gda);
		return new GdaIRspImpl(rsp, ii("4711"));
	}

	/**
	 * Runs checkGDA, requires it to throw an SException and returns that exception's info for
	 * comparison.
	 */
	private static SExceptionInfoHPDConnect failure(GdaIRspImpl rsp, String role, boolean withRole, boolean isELGARole) {
		return (SExceptionInfoHPDConnect) assertThrows(SException.class, () -> rsp.checkGDA(role, withRole, isELGARole)).getInfo();
	}

	@Test
	void otherRolesCountOnlyWhenNoHieRoleIsAsked() throws Exception {
		GdaIRspImpl other = rsp(null, "x1");

		other.checkGDA("x1", true, false);
		// The same other role x1 fails once isELGARole asks for an ELGA role.
		assertEquals(SExceptionInfoHPDConnect.HCPHasNoHIERole, failure(other, "x1", true, true));
		assertEquals(SExceptionInfoHPDConnect.HCPDoesNotHaveTheRequestedRole, failure(rsp("700", null), "x1", true, false));
		assertEquals(SExceptionInfoHPDConnect.HCPHasNoRole, failure(rsp(null, null), null, false, false));
		// A response with no GDA at all reports the HCP as not found.
		assertEquals(SExceptionInfoHPDConnect.HCPNotFoundInHPD, failure(new GdaIRspImpl(new GdaIndexResponse(), ii("1")), null, false, true));
	}
}
