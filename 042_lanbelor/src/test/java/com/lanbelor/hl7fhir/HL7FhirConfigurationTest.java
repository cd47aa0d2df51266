/*
 * Tests the FHIR configuration classes. After registration, each element name maps to its class.
 * Each test writes a small code system to a temporary file and deploys it, so the checks run
 * during deployment, and bad input surfaces as a CodeSystemException. The cases cover resource
 * names and enum codes, coding rules and system maps, resource id generation, and scheme sets
 * resolved from a deployed CDA value-set system.
 */
package com.lanbelor.hl7fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.hl7fhir.configuration.FhirPathCfgImpl;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.path.PathCfgImpl;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FHIR configuration objects, read from code-system XML through the class model registry.
 */
class HL7FhirConfigurationTest {

	/**
	 * A static temporary directory is shared by every test in the class, so each file written
	 * there needs a distinct name.
	 */
	@TempDir
	static Path dir;
	/**
	 * Numbers the code systems so that each load deploys under a fresh key and file.
	 */
	static final AtomicInteger N = new AtomicInteger();

	@BeforeAll
	static void register() {
		// The element names must be registered before any deploy, or the elements would not become
		// the configuration classes.
		COBClassModelHL7FhirConfiguration.init();
	}

	/**
	 * Wraps the content in a CodeSystem element keyed by a fresh name, writes it and deploys it.
	 * Any failure from deploying propagates to the caller.
	 */
	static SpiritCodeSystem load(String content) throws Exception {
		String name = "HL7FhirConfigurationTest" + N.incrementAndGet();
		File f = dir.resolve(name + ".xml").toFile();
		Files.writeString(f.toPath(), "<CodeSystem key=\"" + name + "\">" + content + "</CodeSystem>");
		return CSAccess.deploy(name, f, null);
	}

	/**
	 * Looks a child up by key in the parent's index map, without walking deeper levels.
	 */
	static COB child(COB parent, String key) {
		return parent.getIndexMap().get(key);
	}

	@Test
	void registersTheConfigurationClassesUnderTheirElementNames() {
		assertSame(FhirResourceCfgImpl.class, COBClassModel.instance().get("FhirResource").cls());
		assertSame(FhirPathCfgImpl.class, COBClassModel.instance().get("FhirPath").cls());
		assertSame(PathCfgImpl.class, COBClassModel.instance().get("Path").cls());
		assertSame(IdDataTypeCfgImpl.class, COBClassModel.instance().get("IdDataType").cls());
		// Counts registered class names in the hl7fhir package: 15 are expected, so adding or
		// removing a configuration class changes this number.
		assertEquals(15, COBClassModel.instance().classesMap().keySet().stream().filter(n -> n.startsWith("com.lanbelor.hl7fhir.")).count());
	}

	@Test
	void aFhirResourceMustBeAnR4ResourceWithValidEnumCodes() throws Exception {
		SpiritCodeSystem cs = load("<FhirResource key=\"Observation\"><CodeDataType key=\"status\" value=\"final\" defaultValue=\"preliminary\"/>"
				+ "<FhirPath key=\"paths\"><Path key=\"subject\" value=\"Observation.subject\"/></FhirPath></FhirResource>");
		FhirResourceCfgImpl observation = (FhirResourceCfgImpl) child(cs, "Observation");
		assertTrue(child(child(observation, "paths"), "subject") instanceof PathCfgImpl);

		// "Observations" is not an R4 resource name, so the whole resource is refused.
		CodeSystemException e = assertThrows(CodeSystemException.class, () -> load("<FhirResource key=\"Observations\"/>"));
		assertEquals("Config key is not a proper resource name", e.getMessage());
		// "done" is not a status code of Observation, and the message names both the value and the
		// resource.
		e = assertThrows(CodeSystemException.class, () -> load("<FhirResource key=\"Observation\"><CodeDataType key=\"status\" value=\"done\"/></FhirResource>"));
		assertTrue(e.getMessage().contains("[done] is not a valid Enum for FHIR Resource [Observation]"), e.getMessage());
		// An invalid defaultValue fails with a different message, one that mentions valueOf.
		e = assertThrows(CodeSystemException.class, () -> load("<FhirResource key=\"Observation\"><CodeDataType key=\"status\" defaultValue=\"done\"/></FhirResource>"));
		assertTrue(e.getMessage().contains("use valueOf"), e.getMessage());
	}

	@Test
	void aCodingNeedsDisplayAndSystemForItsCodeAndTakesItsOwnSystemMapping() throws Exception {
		// "category" has a code, display, system, defaultDisplay and its own FhirSystem map.
		// "method" has only a display, and the resource also holds a FhirSystem "shared".
		SpiritCodeSystem cs = load("<FhirResource key=\"Observation\">"
				+ "<CodingDataType key=\"category\" code=\"vital-signs\" display=\"Vital Signs\" system=\"http://terminology.hl7.org/CodeSystem/observation-category\""
				+ " defaultDisplay=\"Vital\" isSystemMap=\"true\"><FhirSystem key=\"map\"><CI key=\"1.2.3\" value=\"urn:oid:1.2.3\"/></FhirSystem></CodingDataType>"
				+ "<CodingDataType key=\"method\" display=\"Method\"/><FhirSystem key=\"shared\"/></FhirResource>");
		CodingDataTypeCfgImpl category = (CodingDataTypeCfgImpl) child(child(cs, "Observation"), "category");
		assertEquals("vital-signs", category.getCode());
		// hasDefaultValues is true here through defaultDisplay alone, since defaultCode stays
		// null.
		assertTrue(category.hasDefaultValues());
		assertNull(category.getDefaultCode());
		assertTrue(category.isSystemMap());
		assertEquals("urn:oid:1.2.3", category.getFhirSystemsCfg().getFhirSystemsMap().get("1.2.3"));
		// a system mapping of the resource is found, but only the coding's own one is taken
		CodingDataTypeCfgImpl method = (CodingDataTypeCfgImpl) child(child(cs, "Observation"), "method");
		assertFalse(method.hasDefaultValues());
		assertNull(method.getFhirSystemsCfg());

		// A code without a system is refused, even though display is set.
		CodeSystemException e = assertThrows(CodeSystemException.class, () -> load("<CodingDataType key=\"c\" code=\"x\" display=\"X\"/>"));
		assertEquals("'display' and 'system' cannot be null if 'code'[x] has value.", e.getMessage());
		// The leading space makes defaultCode fail the Coding pattern.
		e = assertThrows(CodeSystemException.class, () -> load("<CodingDataType key=\"c\" defaultCode=\" x\"/>"));
		assertEquals("'defaultCode' attribute does not match FHIR Coding dataType regex", e.getMessage());
	}

	@Test
	void idsAreKeptWhenValidElseHashedAndTheStructureMustBeKnown() throws Exception {
		// An id that already fits the id pattern is returned unchanged.
		assertEquals("abc-1.2", IdDataTypeCfgImpl.generateValidResourceId("abc-1.2"));
		// An id with characters outside the pattern is replaced by 64 lowercase hex digits, and
		// the same input always gives the same result.
		String hashed = IdDataTypeCfgImpl.generateValidResourceId("urn:oid:1.2.3^^^&1.2&ISO");
		assertTrue(hashed.matches("[0-9a-f]{64}"), hashed);
		assertEquals(hashed, IdDataTypeCfgImpl.generateValidResourceId("urn:oid:1.2.3^^^&1.2&ISO"));

		IdDataTypeCfgImpl id = (IdDataTypeCfgImpl) child(load("<IdDataType key=\"id\" structure=\"EXT_ROOT\" isBase64Encoded=\"false\"/>"), "id");
		assertEquals("EXT_ROOT", id.getStructure());
		// generateIdIfNull is true although the element does not set it.
		assertTrue(id.isGenerateIdIfNull());
		assertFalse(id.isBase64Encoded());
		// The structure name must match exactly, so the lowercase "ext_root" is refused.
		assertThrows(CodeSystemException.class, () -> load("<IdDataType key=\"id\" structure=\"ext_root\"/>"));
	}

	/**
	 * The test's own CDA value sets stay with this test.
	 */
	@org.junit.jupiter.api.AfterAll
	static void forgetTheTestsCdaValueSets() {
		com.lanbelor.cs.store.CSStoreImpl.instance().getMapCS().remove("CDA");
	}

	@Test
	void codesAndCodeableConceptsTakeTheirSchemeSetFromTheCdaValueSets() throws Exception {
		// The CDA value-set system is deployed under the key "CDA", after its element classes are
		// registered, because the scheme sets below are looked up there by name.
		File cda = dir.resolve("CDA.xml").toFile();
		Files.writeString(cda.toPath(), "<SchemeSetSystem key=\"CDA\"><SchemeSet key=\"ObservationStatus\"><Code key=\"final\" display=\"Final\"/></SchemeSet></SchemeSetSystem>");
		COBClassModelValueSet.init();
		CSAccess.deploy("CDA", cda, null);

		// The codeable concept has three children, but only the two CodingDataType elements count
		// as codings, in their written order; the StringDataType "text" is left out.
		SpiritCodeSystem cs = load("<CodeDataType key=\"status\" value=\"final\" schemeSet=\"ObservationStatus\" isMandatory=\"true\"/>"
				+ "<CodeableConceptDataType key=\"code\" schemeSet=\"ObservationStatus\"><CodingDataType key=\"a\" display=\"A\"/><StringDataType key=\"text\"/>"
				+ "<CodingDataType key=\"b\" display=\"B\"/></CodeableConceptDataType>");
		CodeDataTypeCfgImpl status = (CodeDataTypeCfgImpl) child(cs, "status");
		assertTrue(status.isMandatory());
		assertEquals("Final", status.getSchemeSet().getCodeNN("final").getDisplay());
		CodeableConceptDataTypeCfgImpl code = (CodeableConceptDataTypeCfgImpl) child(cs, "code");
		assertNotNull(code.getSchemeSet());
		assertEquals(2, code.getCodings().size());
		assertEquals("b", code.getCodings().get(1).getKey());

		// A scheme set name missing from CDA is refused.
		assertThrows(CodeSystemException.class, () -> load("<CodeDataType key=\"status\" value=\"final\" schemeSet=\"Unknown\"/>"));
		// A value with an inner double space is refused.
		assertThrows(CodeSystemException.class, () -> load("<CodeDataType key=\"status\" value=\"a  b\"/>"));
	}
}
