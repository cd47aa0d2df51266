/*
 * Checks the EHR client dtos through their public behaviour: a patient made by the registered
 * creator factory and its PID flag handling, and a byte round trip of a patient and of a document
 * tree with their parent links rebuilt. It also checks the string conversion and tag check of
 * setDtoValue, and the name and code lookups of ProtectionIndicator.
 */
package com.melvitro.cldtoehr;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.base.shared.DtoGroupDict;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.ProtectionIndicator;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIKosInfoClientDto;
import com.melvitro.nongwtcompliantdtoserialization.DtoBytealizer;

class EhrClientDtoTest {

	/**
	 * Each call builds its own domain dto, so no two PIDs share a domain object and a lookup by
	 * OID matches only the PID created with it.
	 */
	private static EhrPIDClientDto pid(String id, String domainOid, int ehrPIDType) {
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setEhrPIDType(ehrPIDType);
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(domainOid);
		pid.setDomain(domain);
		return pid;
	}

	@Test
	void patientFromCreatorFactorySortsItsPidsByFlags() throws Exception {
		// as the EntryPoints do at start
		DtoInfoFacEHR.getInstance();
		// The creator factory must be registered before getCreatorFac can find the EHR group; the
		// round-trip test registers again because JUnit gives no fixed order of tests.
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
		ClientDtoBase dto = DtoGroupCreatorFacCl.getCreatorFac(DtoGroupDict.DtosEHR).getDtoCreatorCl("EhrPatientDto").getNewDto();
		EhrPatientClientDto patient = (EhrPatientClientDto) dto;
		patient.setFamilyName("Gans");
		assertTrue(patient.isFieldModified(EhrPatientClientDto.FamilyName));
		assertFalse(patient.isPatLocal());

		EhrPIDClientDto local = pid("L1", "1.2.3.4.1", 0);
		local.setFlagPI();
		local.setFlagLocalPI();
		EhrPIDClientDto xds = pid("X1", "1.1.1.3.1", 24); // XDS and local XDS, as the mocks set it
		patient.addPid(xds);
		patient.addPid(local);

		// Built with type 0, the local PID reads 6 after the two flag setters, so the flags are
		// kept in the type value. Adding it also makes the patient local and makes its ID the one
		// getLpidOrCpid returns.
		assertEquals(6, local.getEhrPIDTypeIntValue());
		assertSame(patient, local.getPatient());
		assertTrue(patient.isPatLocal());
		assertSame(local, patient.getLocalPIPID());
		assertSame(xds, patient.getXDSPIDForSubmit());
		assertEquals("L1", patient.getLpidOrCpid());
		assertEquals(1, patient.getPIPIDs().size());
		assertSame(xds, patient.getPIPIDForDomain("1.1.1.3.1").get(0));

		// Setting and then removing one flag leaves the other flags of the same PID as they were.
		local.setFlagADTREMOVE();
		local.removeFlagADTREMOVE();
		assertFalse(local.isFlagADTREMOVESet());
		assertTrue(local.isFlagLocalPISet());
		patient.removePid(local);
		assertFalse(patient.isPatLocal());
	}

	@Test
	void patientAndDocumentRoundTripThroughBytes() throws Exception {
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setGivenName("Gustav");
		patient.setBirthOrder(2);
		patient.addPid(pid("L1", "1.2.3.4.1", 6));

		// The PID read back points at the read-back patient, not the original, so the bytes carry
		// the parent link and deserialization rebuilds it.
		EhrPatientClientDto patientBack = (EhrPatientClientDto) DtoBytealizer.fromBytes(DtoBytealizer.toBytes(patient));
		assertTrue(patient.equalsDto(patientBack));
		EhrPIDClientDto pidBack = patientBack.getPid().get(0);
		assertEquals("1.2.3.4.1", pidBack.getDomain().getAuthUniversalID());
		assertSame(patientBack, pidBack.getPatient());

		DocumentClientDto parent = new DocumentClientDto();
		parent.setUniqueId("1.2.3");
		parent.setFlagVisible();
		CustomSlotClientDto slot = new CustomSlotClientDto();
		slot.setName("urn:ts-noebis:elgaSOO");
		ArrayList<String> soo = new ArrayList<String>();
		soo.add("1");
		slot.setValue(soo);
		ArrayList<CustomSlotClientDto> slots = new ArrayList<CustomSlotClientDto>();
		slots.add(slot);
		parent.setCustomSlotMap(slots);
		DocumentClientDto child = new DocumentClientDto();
		child.setUniqueId("1.2.3.1");
		parent.addChildDocument(child);

		DocumentClientDto back = (DocumentClientDto) DtoBytealizer.fromBytes(DtoBytealizer.toBytes(parent));
		assertTrue(back.isFlagVisibleSet());
		// Slot lookup goes by name: the known name gives its value list, and an unknown name gives
		// null.
		assertEquals("1", back.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0));
		assertNull(back.getCustomSlotMap("other"));
		DocumentClientDto childBack = back.getChildDocuments().get(0);
		assertEquals("1.2.3.1", childBack.getUniqueId());
		assertSame(back, childBack.getParentDocument());
	}

	@Test
	void setDtoValueTakesTheStringFormOfNumbers() throws Exception {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setDtoValue(EhrPatientClientDto.BirthOrder, "3");
		assertEquals(Integer.valueOf(3), patient.getBirthOrder());
		patient.setDtoValue(EhrPatientClientDto.BirthOrder, null);
		assertNull(patient.getBirthOrder());
		// The length of the values array is the first index with no slot, so this is the smallest
		// tag that must throw.
		assertThrows(Exception.class, () -> patient.setDtoValue(patient.getValues().length, "x"));
		XdsIKosInfoClientDto kos = new XdsIKosInfoClientDto();
		// The KosInfo dto converts strings only for its series number tag.
		kos.setDtoValue(XdsIKosInfoClientDto.SeriesNumber, "7");
		assertEquals(Integer.valueOf(7), kos.getSeriesNumber());
	}

	@Test
	void protectionIndicatorMapsV2NamesAndV3Codes() {
		assertEquals("VIP", ProtectionIndicator.valueOf("VIP").getV3Code());
		assertEquals(ProtectionIndicator.STAFF_MEMBER, ProtectionIndicator.valueOfV3Code("STF"));
		// An unknown V3 code throws instead of returning null.
		assertThrows(IllegalArgumentException.class, () -> ProtectionIndicator.valueOfV3Code("XX"));
	}
}
