/*
 * Deploys a test code system, takes its PatientIdData item and checks both its configured fields
 * and UtilPatientData's domain look-ups against it. Look-ups are expected to try creatable domains
 * before displayable ones, and unknown ids or a null configuration give null. getOrConvertDomain
 * is expected to build a Domain from a DTO only when no configured one matches.
 */
package com.lanbelor.gwt.patient.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PidDataField;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient identifier widgets' domain look-ups over a configured PatientIdData (cs/PatientGwtBaseTest.xml).
 */
class UtilPatientDataTest {

	private static PatientIdData config;

	@BeforeAll
	static void load() throws Exception {
		PatientIdData.init();
		// The path is relative to the working directory, so the tests expect to run from the
		// directory that holds the module.
		SpiritCodeSystem cs = CSAccess.deploy("PatientGwtBaseTest", new File("047_lanbelor/src/test/resources/cs/PatientGwtBaseTest.xml"), null);
		config = (PatientIdData) cs.getCI("PatientIdData");
	}

	@Test
	void configuredIdentifierColumnsAndMandatory() {
		assertFalse(config.isMandatory());
		// Two fields are configured: the first keyed "id", the second inactive.
		List<PidDataField> fields = config.getPidDataFields().getPidDataFields();
		assertEquals(2, fields.size());
		assertEquals("id", fields.get(0).getKey());
		assertFalse(fields.get(1).isActive());
	}

	@Test
	void creatableDomainsComeFirstThenDisplayable() {
		assertEquals("Local", UtilPatientData.getDomainById(config, "1.2.3.1").display());
		assertEquals("SSN", UtilPatientData.getDomainById(config, "1.2.40.0.10.1.4.3.1").display());
		// getDomainById finds SSN but getCreatableDomainById does not, so it is configured only as
		// displayable.
		assertNull(UtilPatientData.getCreatableDomainById(config, "1.2.40.0.10.1.4.3.1"), "no fallback to the displayable domains");
		assertNull(UtilPatientData.getDomainById(config, "9.9.9"));
		assertNull(UtilPatientData.getDomainById((PatientIdData) null, "1.2.3.1"));
	}

	@Test
	void unknownDomainIsConvertedFromTheDto() {
		EhrDomainClientDto dto = new EhrDomainClientDto();
		dto.setAuthUniversalID("9.9.9");
		dto.setAuthUniversalIDType("ISO");
		dto.setAuthNamespaceID("NS");
		Domain converted = UtilPatientData.getOrConvertDomain(config, dto);
		assertEquals("9.9.9", converted.domain());
		assertEquals("ISO", converted.domainType());
		assertEquals("NS", converted.nameSpace());

		dto.setAuthUniversalID("1.2.3.1");
		// For a configured id the configured instance itself comes back, not a converted one.
		assertSame(UtilPatientData.getDomainById(config, "1.2.3.1"), UtilPatientData.getOrConvertDomain(config, dto));
	}
}
