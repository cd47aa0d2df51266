/*
 * Reads SAML 2.0 assertion elements to find an organization ID and adds it to XDS author metadata
 * as an author institution. addElgaIssuingAuthority calls the array overload, which picks the
 * first token with an Issuer element whose text is exactly "urn:elga:ets" and passes it to the
 * single-token overload. That overload returns the text of the first AttributeValue child of the
 * organization-id attribute. If no ID is found, the author list is returned unchanged.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.xds.metadata.AuthorMetadata;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElgaMapper {

	/**
	 * Extracts the organization Id from the SAML Token and adds it to the author
	 * institution @link AuthorMetadata.setAuthorInstitution
	 */
	public static List<AuthorMetadata> addElgaIssuingAuthority (List<AuthorMetadata> authorMetadata, Element[] tokens) {
		String issuingAuthority = getELGAIssuingAuthority(tokens);
		if (issuingAuthority != null) {
			// For null or empty input a new list is created holding one author with only this
			// institution, so callers must use the returned list rather than the one they passed.
			if (authorMetadata == null || authorMetadata.size() == 0) {
				List<String> institution = new ArrayList <String> ();
				institution.add(issuingAuthority);
				authorMetadata = new ArrayList <AuthorMetadata> ();
				authorMetadata.add(new AuthorMetadata(institution, null, null));
			} else {
				for (AuthorMetadata author : authorMetadata) {
					List<String> institutions = author.getAuthorInstitution();
					if (institutions != null) {
						boolean containsIssuingAuthority = false;
						for (String institution : institutions) {
							// A substring match is enough: an institution "Org 1.2" already counts
							// as containing ID "1.2", so nothing is added. Otherwise the ID is
							// appended to the author's existing list in place, changing the
							// caller's objects.
							if (institution.equals(issuingAuthority) || institution.contains(issuingAuthority)) {
								containsIssuingAuthority = true;
							}
						}
						if (!containsIssuingAuthority) {
							institutions.add(issuingAuthority);
						}
					} else {
						List<String> institution = new ArrayList <String> ();
						institution.add(issuingAuthority);
						author.setAuthorInstitution(institution);
					}
				}
			}
		}
		return authorMetadata;
	}
	
	/**
	 * Returns the organization id of the SAML token issuing authority. Should be called
	 * by getELGAIssuingAuthority(Element[] tokens).
	 */
	private static String getELGAIssuingAuthority(Element token) {
		// getElementsByTagNameNS searches all descendants of the token, not only its direct
		// children.
		NodeList attributes = ((Element)token).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributes == null)
			return null;
	
		int attributesLength = attributes.getLength();
		for (int i = 0; i < attributesLength; i++) {
			Element currentAttribute = (Element)attributes.item(i);
			if (currentAttribute.getAttribute("Name").equals("urn:oasis:names:tc:xspa:1.0:subject:organization-id")) {
				Node subChild = currentAttribute.getFirstChild();
				while(subChild != null) {
					// Matching on a substring of the node name accepts prefixed names such as
					// "saml2:AttributeValue" while skipping whitespace text nodes named "#text".
					// The first value found is returned, and further attributes are not examined.
					if (subChild.getNodeName().contains("AttributeValue")) {
						return ((Element) subChild).getTextContent();
					}
					subChild = subChild.getNextSibling();
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the organization Id of the issuing authority from the first token
	 * issued by urn:elga:ets
	 */
	private static String getELGAIssuingAuthority(Element[] tokens) {
		if (tokens == null)
			return null;
		
		for (Element token : tokens) {
			NodeList issuers = token.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer");
			if (issuers != null) {
				int issuersLength = issuers.getLength();
					for (int i = 0; i < issuersLength; i++) {
						Element issuer = (Element)issuers.item(i); 
							// The issuer text must match exactly, with no trimming, and only the
							// first matching token is used even if later tokens also match.
							if ("urn:elga:ets".equals(issuer.getTextContent())) {
								
								return getELGAIssuingAuthority(token);
							}
					}
			}
		}
		
		return null;
	}
}
