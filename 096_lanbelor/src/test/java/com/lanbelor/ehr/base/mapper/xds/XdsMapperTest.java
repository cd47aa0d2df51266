/*
 * Tests XdsMapper's conversions between toolkit metadata and client DTOs, using the fixtures of
 * XdsQueryResults. On the way to the DTO, author institutions get their local name from the
 * validator's facility mapping, and classification displays come from the XdsCodes class code
 * value set. The way back restores person, role, code and schema, and empty input lists give null.
 */
package com.lanbelor.ehr.base.mapper.xds;

import static com.lanbelor.ehr.base.mapper.xds.XdsQueryResults.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class XdsMapperTest
{
	@Test
	void authorInstitutionsGetTheLocalNamesOfTheFacilityMapping() throws Exception
	{
		// The OID is the part after the nine carets. Of the four institutions, NORTH matches a
		// mapping key, SOUTH matches only a mapping value, the third OID is not in the mapping,
		// and the last has no OID at all.
		List<String> institutions = new ArrayList<String>(Arrays.asList("Klinik Nord^^^^^^^^^" + NORTH, "Klinik Sued^^^^^^^^^" + SOUTH,
				"Praxis Dr. Bauer^^^^^^^^^1.2.40.0.34.9.9", "Ohne OID^"));
		AuthorMetadata author = new AuthorMetadata(institutions, "123^Huber^Franz", null);
		author.setAuthorRole(new ArrayList<String>(Arrays.asList("Hausarzt")));

		// The validator names shortName as the mapping attribute, so "Klinik
		// Nord^^^^^^^^^1.2.40.0.34.3.1.7" becomes "KNord^^^^^^^^^1.2.40.0.34.3.1.7", and entries
		// that find no mapping are copied unchanged.
		AuthorMetadataClientDto dto = XdsMapper.mapAuthorMetadataToDto(Arrays.asList(author), null, null, validator()).get(0);
		// found by key, found by value, not in the mapping, no OID
		assertEquals(Arrays.asList("KNord^^^^^^^^^" + NORTH, "KSued^^^^^^^^^" + SOUTH, "Praxis Dr. Bauer^^^^^^^^^1.2.40.0.34.9.9", "Ohne OID^"),
				dto.getInstitution());
		// The renaming goes only into the DTO; the author's own institution list still holds the
		// original name.
		assertEquals("Klinik Nord^^^^^^^^^" + NORTH, author.getAuthorInstitution().get(0));
		// without a validator the institutions stay as they are
		assertEquals(institutions, XdsMapper.mapAuthorMetadataToDto(Arrays.asList(author), null, null, null).get(0).getInstitution());

		// Round trip: the DTO carries the person and the role, so converting it back must return
		// them unchanged.
		AuthorMetadata back = XdsMapper.mapDtoToAuthorMetadata(Arrays.asList(dto)).get(0);
		assertEquals("123^Huber^Franz", back.getAuthorPerson());
		assertEquals(Arrays.asList("Hausarzt"), back.getAuthorRole());
		assertNull(XdsMapper.mapDtoToAuthorMetadata(new ArrayList<AuthorMetadataClientDto>()));
	}

	@Test
	void classificationDisplaysFromTheValueSet() throws Exception
	{
		// Loads the class codes of the XdsCodes code system in English, which is why the expected
		// display is "Laboratory report" and not the German display passed in.
		SchemeSet classCodes = ((SchemeSetSystem) new SchemeSetAccess(CodeSystemDef.XdsCodes, "en").cs()).schemeSetNN(SchemeSetDefinition.ClassCodes);
		// The null in the middle checks that missing classifications are dropped rather than
		// mapped.
		List<IHEClassification> codes = Arrays.asList(new IHEClassification("11502-2", "Laborbefund", LOINC), null,
				new IHEClassification("99999-9", "Lokaler Code", LOINC));

		List<IHEClassificationClientDto> dtos = XdsMapper.mapIHEClassificationsToDtos(codes, classCodes);
		// Three inputs give two DTOs because the null entry is skipped; the code absent from the
		// value set keeps its own display "Lokaler Code".
		assertEquals(2, dtos.size());
		assertEquals("Laboratory report", dtos.get(0).getValue());
		assertEquals("Lokaler Code", dtos.get(1).getValue());
		// The DTO holds the scheme as a one-element array, while the metadata read back holds it
		// as a list.
		assertArrayEquals(new String[] { LOINC }, dtos.get(1).getSchema());

		IHEClassification back = XdsMapper.mapDtoToIHEClassification(dtos.get(0));
		assertEquals("11502-2", back.getNodeRepresentation());
		assertEquals(Arrays.asList(LOINC), back.getSchema());
		assertNull(XdsMapper.mapDtosToCodeQueryParameter(new ArrayList<IHEClassificationClientDto>(), "or"));
	}
}
