/*
 * Tests ElgaMapper.addElgaIssuingAuthority. The test parses SAML assertions into DOM elements and
 * passes them in with a list of authors. The organization id of the token issued by urn:elga:ets
 * must then appear in every author's institutions: it is appended where it is missing, left alone
 * where an institution already ends in it, and becomes the whole list where the list was null.
 */
package com.lanbelor.ehr.base.mapper.xds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.xds.metadata.AuthorMetadata;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ElgaMapperTest
{
	/**
	 * Returns the root of a parsed saml2:Assertion with the given issuer, a fixed subject id and
	 * the given organization id. Both arguments go into the XML unescaped, so they must not
	 * contain markup characters.
	 */
	private static Element assertion(String issuer, String organizationId) throws Exception
	{
		String xml = "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
				+ "<saml2:Issuer>" + issuer + "</saml2:Issuer><saml2:AttributeStatement>"
				+ "<saml2:Attribute Name=\"urn:oasis:names:tc:xspa:1.0:subject:subject-id\"><saml2:AttributeValue>Dr. Huber</saml2:AttributeValue></saml2:Attribute>"
				+ "<saml2:Attribute Name=\"urn:oasis:names:tc:xspa:1.0:subject:organization-id\"><saml2:AttributeValue>" + organizationId
				+ "</saml2:AttributeValue></saml2:Attribute></saml2:AttributeStatement></saml2:Assertion>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the saml2 prefix is not bound to its URI, so namespace-based
		// element lookups on the result would find nothing.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	void issuingAuthorityOfTheElgaTokenIsAddedToTheAuthorInstitutions() throws Exception
	{
		// The ELGA token comes second, so the mapper has to look past the token from the other
		// issuer rather than take the first one.
		Element[] tokens = { assertion("urn:other:idp", "9.9.9"), assertion("urn:elga:ets", "1.2.40.0.34.3.1.7") };

		// The institution lists are copied into ArrayLists because the mapper appends to them; a
		// bare Arrays.asList list has a fixed size and its add throws
		// UnsupportedOperationException.
		AuthorMetadata without = new AuthorMetadata(new ArrayList<String>(Arrays.asList("Praxis^^^^^^^^^1.2.40.0.34.9.9")), "123^Huber", null);
		AuthorMetadata with = new AuthorMetadata(new ArrayList<String>(Arrays.asList("Klinik Nord^^^^^^^^^1.2.40.0.34.3.1.7")), null, null);
		AuthorMetadata none = new AuthorMetadata(null, "456^Bauer", null);
		List<AuthorMetadata> authors = ElgaMapper.addElgaIssuingAuthority(new ArrayList<AuthorMetadata>(Arrays.asList(without, with, none)), tokens);

		// The second author's institution already ends in the ELGA organization id and stays as it
		// is, and the third author's null list becomes a list of just that id.
		assertEquals(Arrays.asList("Praxis^^^^^^^^^1.2.40.0.34.9.9", "1.2.40.0.34.3.1.7"), authors.get(0).getAuthorInstitution());
		assertEquals(Arrays.asList("Klinik Nord^^^^^^^^^1.2.40.0.34.3.1.7"), authors.get(1).getAuthorInstitution());
		assertEquals(Arrays.asList("1.2.40.0.34.3.1.7"), authors.get(2).getAuthorInstitution());

		// no authors: one author with the institution only
		AuthorMetadata only = ElgaMapper.addElgaIssuingAuthority(null, tokens).get(0);
		assertEquals(Arrays.asList("1.2.40.0.34.3.1.7"), only.getAuthorInstitution());
		assertNull(only.getAuthorPerson());
		// no ELGA token: nothing is added
		assertNull(ElgaMapper.addElgaIssuingAuthority(null, new Element[] { tokens[0] }));
	}
}
