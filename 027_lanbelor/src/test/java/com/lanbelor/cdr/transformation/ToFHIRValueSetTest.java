/*
 * Writes a code system file with two scheme sets into a temporary directory, deploys it through
 * CSAccess, runs ToFHIRValueSet against the FHIR server from XdsFhirHost.cdr(), and reads each
 * ValueSet back by its id.
 */
package com.lanbelor.cdr.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.hl7.fhir.dstu3.model.ValueSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code-system export the daemon runs: each scheme set of a code system directory becomes a FHIR
 * ValueSet in the CDR.
 */
public class ToFHIRValueSetTest {

	@TempDir
	Path dir;

	@Test
	public void schemeSetsBecomeValueSets() throws Exception {
		COBClassModelValueSet.init();
		Path cs = dir.resolve("CdrTestCodes.xml");
		Files.writeString(cs, "<SchemeSetSystem key='CdrTestCodes'><SchemeSet key='roles' display='Rollen' oid='1.2.3.9'/>"
				+ "<SchemeSet key='old' display='Alt' active='false'/></SchemeSetSystem>");
		CSAccess.deploy("CdrTestCodes", cs.toFile(), null);
		try (FhirServerStandIn cdr = XdsFhirHost.cdr()) {
			// The constructor alone performs the export. Each ValueSet id joins the system key and
			// the scheme set key with "_", so the set "roles" becomes CdrTestCodes_roles.
			new ToFHIRValueSet(new STLSysOut(), "CdrTestCodes", new WSEImpl(cdr.url()));
			ValueSet roles = (ValueSet) cdr.get("ValueSet", "CdrTestCodes_roles");
			assertNotNull(roles);
			assertEquals("Rollen", roles.getTitle());
			assertEquals("active", roles.getStatus().toCode());
			assertEquals("roles", roles.getIdentifierFirstRep().getValue());
			// The scheme set marked active='false' comes back retired, while "roles", which has no
			// active attribute, comes back active.
			assertEquals("retired", ((ValueSet) cdr.get("ValueSet", "CdrTestCodes_old")).getStatus().toCode());
		}
	}
}
