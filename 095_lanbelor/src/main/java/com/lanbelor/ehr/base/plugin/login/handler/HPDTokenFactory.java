/*
 * Turns a Base64 SAML assertion presented at login into an ApplicationCockpitTokenResponse
 * carrying the practitioner's id, display name, department, groups and one scope per role and
 * application. createTokenResponse decodes the assertion, reads the user id and takes one of two
 * paths chosen by setConfig. The mapping path optionally asks the directory for the user's name,
 * takes organization, role and groups from the assertion, and maps the role to applications
 * through a configured code item. The HPD path looks the practitioner up in the HPD, may sync name
 * and mail from the directory back to it, and reads department, roles, organizations and groups
 * from HPD bundles. setConfig must run before createTokenResponse because both paths read the
 * fields it fills, and missing required data is reported by throwing Exception with a short
 * message.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.HpdSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.hpdsource.HpdSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.StringType;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Between calls it holds only configuration, which only setConfig writes; each login works on
 * local variables.
 */
public class HPDTokenFactory extends BaseTokenFactory implements TokenFactory {

	/**
	 * When true, the HPD path compares the HPD practitioner with the directory entry and writes
	 * changed name and mail back to the HPD before building the token.
	 */
	private boolean isUpdateOnLogin = false;
	/**
	 * Name of a SAML Attribute whose value is the user id; null or empty means the NameID text is
	 * used instead.
	 */
	private String assertionIDAttribute = null;
	/**
	 * Identifier system sent together with the user id when searching the HPD for the
	 * Practitioner.
	 */
	private String userIDSystem = null;
	/**
	 * Identifier system whose value on an Organization becomes the organization id of each scope
	 * on the HPD path.
	 */
	private String organizationIDSystem = null;
	/**
	 * Identifier system whose value on the Practitioner is taken as the department; an empty
	 * string makes the department "NA" without searching.
	 */
	private String departmentSystem = null;
	/**
	 * Selects the assertion-driven mapping path; when true, roleApplicationMapping is loaded
	 * because that path looks up roles in it.
	 */
	private boolean useRoleApplicationMapping = false;
	/**
	 * Code item whose child for a role code lists, as its own child keys, the applications granted
	 * to that role.
	 */
	private CodeItem roleApplicationMapping = null;
	/**
	 * On the mapping path, false skips the directory lookup, so id and name come from the
	 * assertion alone.
	 */
	private boolean isDirectoryActive = true;

	@Override
	public void setConfig(CodeItem codeItem) throws Exception {
		assertionIDAttribute = codeItem.getAttrVal("assertionIDAttribute");
		userIDSystem = codeItem.getAttrVal("userIDSystem", "urn:noe:lkh:activedirectory:id");
		organizationIDSystem = codeItem.getAttrVal("organizationIDSystem", "urn:noe:lkh:organization:id");
		departmentSystem = codeItem.getAttrVal("departmentSystem", "urn:noe:lkh:activedirectory:department");
		useRoleApplicationMapping = codeItem.getAttrValBool("useRoleApplicationMapping", false);
		// getCINotNull is only called when mapping is enabled, so configurations without mapping
		// need no roleApplicationMapping child; the field then stays null, and only the mapping
		// path reads it.
		if (useRoleApplicationMapping)
			this.roleApplicationMapping = codeItem.getCINotNull("roleApplicationMapping");
		isDirectoryActive = codeItem.getAttrValBool("isDirectoryActive", true);
		isUpdateOnLogin = codeItem.getAttrValBool("isUpdateOnLogin", false);
	}

	// ------------------------------------------------------------------------

	@Override
	public ApplicationCockpitTokenResponse createTokenResponse(String accessToken, EhrSessionBase ehrSession, STLSoap log)
			throws Exception {
		// The access token is a Base64-encoded SAML assertion. The bytes are turned into text as
		// UTF-8.
		String assertionString = new String(Base64.getDecoder().decode(accessToken), StandardCharsets.UTF_8);
		// The id is read from the decoded XML here, while the still-encoded token is passed on
		// because later steps decode it again and embed it in the response.
		String id = this.getAssertionID(new XmlReader().read(assertionString));

		// The path is fixed per configuration: role-application mapping from the assertion, or
		// practitioner lookup in the HPD.
		if (this.useRoleApplicationMapping)
			return this.getPractitioner(ehrSession, accessToken, id, log);
		else
			return this.getHpdPractitioner(ehrSession, accessToken, id, log);
	}

	// ------------------------------------------------------------------------

	private String getAssertionID(Document assertion) throws Exception {
		String id = null;
		// A configured attribute name wins over NameID. Example: with assertionIDAttribute set to
		// N, an Attribute Name="N" whose first AttributeValue holds text T yields T; if several
		// Attributes carry N, the last in document order wins because the loop keeps overwriting
		// id.
		if (this.assertionIDAttribute != null && !this.assertionIDAttribute.isEmpty()) {
			NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion",
					"Attribute");
			if (attributeList != null)
				for (int i = 0; i < attributeList.getLength(); i++) {

					String name = ((Element) attributeList.item(i)).getAttribute("Name");
					if (this.assertionIDAttribute.equals(name)) {
						NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS(
								"urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
						// Only the first AttributeValue counts, read through its first child node;
						// if no Attribute matches, id stays null.
						id = attributeValueList.item(0).getFirstChild().getNodeValue();
					}
				}
		} else {
			// Without a configured attribute, the text of the first NameID element in the document
			// is the id.
			NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion",
					"NameID");
			if (attributeList != null)
				id = attributeList.item(0).getFirstChild().getNodeValue();
		}
		return id;
	}

	// ------------------------------------------------------------------------

	private String getAssertionOrganization(Document assertion) throws Exception {
		String organization = null;
		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null)
			for (int i = 0; i < attributeList.getLength(); i++) {

				String name = ((Element) attributeList.item(i)).getAttribute("Name");
				if (name.equals("urn:oasis:names:tc:xspa:1.0:subject:organization")) {
					NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS(
							"urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					organization = ((Element) attributeValueList.item(0)).getTextContent();
				}
			}
		return organization;
	}

	// ------------------------------------------------------------------------

	private String getAssertionOrganizationID(Document assertion) throws Exception {
		String organizationID = null;
		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null)
			for (int i = 0; i < attributeList.getLength(); i++) {

				String name = ((Element) attributeList.item(i)).getAttribute("Name");
				if (name.equals("urn:oasis:names:tc:xspa:1.0:subject:organization-id")) {
					NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS(
							"urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					organizationID = ((Element) attributeValueList.item(0)).getTextContent();
				}
			}
		return organizationID;
	}

	// ------------------------------------------------------------------------

	private String getAssertionRole(Document assertion) throws Exception {
		String role = null;
		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null)
			for (int i = 0; i < attributeList.getLength(); i++) {

				String name = ((Element) attributeList.item(i)).getAttribute("Name");
				if (name.equals("urn:oasis:names:tc:xacml:2.0:subject:role")) {
					Element attributeElement = (Element) attributeList.item(i);
					NodeList roleList = attributeElement.getElementsByTagNameNS("urn:hl7-org:v3", "Role");
					if (roleList != null && roleList.getLength() == 1)
						role = ((Element) roleList.item(0)).getAttribute("code");
					else {
						roleList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion",
								"AttributeValue");
						if (roleList != null && roleList.getLength() == 1)
							role = ((Element) roleList.item(0)).getTextContent();
					}
				}

			}
		return role;
	}

	// ------------------------------------------------------------------------

	private String getAssertionSubjectID(Document assertion) throws Exception {
		String subjectID = null;
		// Serves as the practitioner id fallback on the mapping path when no directory data was
		// used; the whole text content of the first NameID is returned.
		NodeList nameIDtList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID");
		if (nameIDtList != null) {
			subjectID = ((Element) nameIDtList.item(0)).getTextContent();
		}

		return subjectID;
	}

	// ------------------------------------------------------------------------

	private String getAssertionSubject(Document assertion) throws Exception {
		String subject = null;
		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null)
			for (int i = 0; i < attributeList.getLength(); i++) {

				String name = ((Element) attributeList.item(i)).getAttribute("Name");
				if (name.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id")) {
					NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS(
							"urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					subject = ((Element) attributeValueList.item(0)).getTextContent();
				}
			}
		return subject;
	}

	// ------------------------------------------------------------------------

	private ApplicationCockpitTokenResponse getPractitioner(EhrSessionBase ehrSession, String assertionBase64,
			String nameID, STLSoap log) throws Exception {
		DirectoryResponse adResponse = null;

		try {
			// With the directory active, the login id is looked up there and the answer's name and
			// directory id feed the token; otherwise name and id are left null for the cockpit
			// builder to fill from the assertion. Any exception is printed and rethrown, so the
			// caller still sees the failure.
			if (this.isDirectoryActive) {
				HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess) ehrSession
						.getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
				DirectoryRequest adRequest = new DirectoryRequest(nameID);
				adResponse = consumer.searchDirectory(adRequest, log);
				return getPractitionerRole(assertionBase64, adResponse, log);
			} else
				return createApplicationCockpit(assertionBase64, null, null, "NA", log);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	// ------------------------------------------------------------------------

	private ApplicationCockpitTokenResponse getHpdPractitioner(EhrSessionBase ehrSession, String assertionBase64,
			String nameID, STLSoap log) throws Exception {
		// Searches the HPD for Practitioner resources whose identifier matches userIDSystem and
		// the login id.
		HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess) ehrSession.getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
		HpdSearchRequest hpdRequest = new HpdSearchRequest("Practitioner");
		hpdRequest.addParameter("identifier", new HpdCodeValue(this.userIDSystem, nameID));
		HpdBundleResponse hpdResponse = consumer.search(hpdRequest);
		// The bundle is read twice: as DOM here for the lookup, and on update as a HAPI DSTU3
		// Bundle so the resource can be edited and re-encoded.
		Document xmlBundle = new XmlReader().read(hpdResponse.getBundle());
		NodeList nl = xmlBundle.getElementsByTagName("Practitioner");
		// Exactly one Practitioner element must be in the returned bundle; zero and more than one
		// are rejected with different messages, so a duplicate identifier in the HPD blocks the
		// login instead of picking one.
		if (nl == null)
			throw new Exception("Practitioner not existing!");
		if (nl.getLength() == 0)
			throw new Exception("Practitioner not existing!");
		if (nl.getLength() != 1)
			throw new Exception("Practitioner not unique!");
		// Practitioner
		Element practitionerXmlElement = (Element) nl.item(0);
		// The whole update is best effort: any exception inside the try is printed and swallowed,
		// so login continues with the practitioner element from the search.
		if (this.isUpdateOnLogin) {
			log.debug("Update on login is active");
			try {
				DirectoryRequest adRequest = new DirectoryRequest(nameID);
				DirectoryResponse adResponse = consumer.searchDirectory(adRequest, log);
				CustomFhirContext ctx = new CustomFhirContext(FhirVersionEnum.DSTU3);
				// The context is used here only for its XML parser, so server validation of its
				// client factory is switched off.
				ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
				IParser jsonParser = ctx.newXmlParser();
				jsonParser.setPrettyPrint(true);
				Bundle practitionerBundle = jsonParser.parseResource(Bundle.class,
						new StringReader(hpdResponse.getBundle()));
				// The update only runs when the bundle's total is exactly 1, matching the
				// single-element check above.
				if (practitionerBundle.getTotal() == 1) {
					Practitioner updatedPractitioner = compareActiveDirectoryData(
							(Practitioner) practitionerBundle.getEntryFirstRep().getResource(), adResponse, log);
					// A null result means nothing differs, so no write is sent to the HPD.
					if (updatedPractitioner != null) {
						log.debug("Send update to HPD");
						HpdSourceEBPAccess source = (HpdSourceEBPAccess) ehrSession
								.getPluginAccess(HpdSourceEBPCreator.PLUGIN_NAME);
						String practitionerString = jsonParser.encodeResourceToString(updatedPractitioner);
						HpdSourceRequest updateRequest = new HpdSourceRequest(practitionerString);
						source.updateResource(updateRequest, log);
						// The written resource replaces the searched element, so the name and
						// identifiers used for the token are the updated ones; the root of the
						// re-encoded XML is the Practitioner element itself, which later
						// getElementsByTagName calls search under.
						practitionerXmlElement = new XmlReader().read(practitionerString).getDocumentElement();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return getHpdPractitionerRole(ehrSession, assertionBase64, practitionerXmlElement, log);
	}

	// ------------------------------------------------------------------------

	private Practitioner compareActiveDirectoryData(Practitioner practitioner, DirectoryResponse response, STLSoap log)
			throws Exception {
		boolean hasChanged = false;
		// An empty attribute map means the directory returned nothing, so no comparison is done
		// and null is returned.
		if (!response.getAttributeMap().isEmpty()) {
			log.debug("Compare Active Directory with HPD");
			// Prefix and suffix come from two extension attributes; the values true and false, in
			// any case, count as no value and become empty strings before comparing. Example:
			// extensionAttribute10 = "TRUE" gives prefix "", so an HPD name whose prefixes join to
			// "" counts as unchanged.
			String prefix = (String) response.getAttributeMap().get("extensionAttribute10");
			String suffix = (String) response.getAttributeMap().get("extensionAttribute11");
			if (prefix == null)
				prefix = "";
			else if (prefix.equalsIgnoreCase("true") || prefix.equalsIgnoreCase("false"))
				prefix = "";
			if (suffix == null)
				suffix = "";
			else if (suffix.equalsIgnoreCase("true") || suffix.equalsIgnoreCase("false"))
				suffix = "";

			// Prefix, suffix, family and given are each compared with the directory value, prefix,
			// suffix and given as the single string HAPI joins from the list; any difference sets
			// hasChanged, and the || keeps an earlier true.
			hasChanged = !practitioner.getNameFirstRep().getPrefixAsSingleString().equals(prefix) || hasChanged;
			hasChanged = !practitioner.getNameFirstRep().getSuffixAsSingleString().equals(suffix) || hasChanged;
			hasChanged = !practitioner.getNameFirstRep().getFamily().equals(response.getSurname()) || hasChanged;
			hasChanged = !practitioner.getNameFirstRep().getGivenAsSingleString().equals(response.getName())
					|| hasChanged;

			// Mail is compared with the first telecom value; an HPD entry without a telecom value
			// counts as changed only when the directory has a non-empty mail.
			String practitionerTelecomValue = practitioner.getTelecomFirstRep().getValue();
			if (practitionerTelecomValue != null) {
				hasChanged = !practitionerTelecomValue.equals(response.getMail()) || hasChanged;
			} else if (response.getMail() != null && !response.getMail().isEmpty())
				hasChanged = true;

			// On a change all five values are overwritten from the directory, not just the
			// differing ones, and the given, prefix and suffix lists are replaced by one-element
			// lists, dropping any further entries.
			if (hasChanged) {
				log.debug("User was updated on Active Directory");
				@SuppressWarnings("rawtypes")
				List<StringType> l = new ArrayList();
				l.add(new StringType(prefix));
				practitioner.getNameFirstRep().setPrefix(l);
				l = new ArrayList<StringType>();
				l.add(new StringType(suffix));
				practitioner.getNameFirstRep().setSuffix(l);
				practitioner.getNameFirstRep().setFamily(response.getSurname());
				l = new ArrayList<StringType>();
				l.add(new StringType(response.getName()));
				practitioner.getNameFirstRep().setGiven(l);

				practitioner.getTelecomFirstRep().setValue(response.getMail());

				// The Practitioner passed in is returned modified, so the caller can encode and
				// send it.
				return practitioner;
			} else {
				log.debug("No changes on Active Directory");
			}
		} else
			log.debug("No data from Active Directory to compare!");
		return null;
	}

	// ------------------------------------------------------------------------

	@SuppressWarnings("unused")
	private ApplicationCockpitTokenResponse getPractitionerRole(String assertionBase64, DirectoryResponse practitioner,
			STLSoap log) throws Exception {
		// Builds the token from a directory answer; a missing answer or an empty directory id
		// stops the login.
		if (practitioner == null)
			throw new Exception("Practitioner id not existing!");
		String practitionerID = practitioner.getDirectoryId();
		if (practitionerID == null || practitionerID.length() == 0)
			throw new Exception("Practitioner id is empty!");

		// The display name is given then family, joined by one space and skipping missing parts.
		// Example: given G and family F give "G F", family alone gives "F", and neither falls back
		// to the directory id.
		StringBuffer practitionerName = new StringBuffer();
		String given = practitioner.getName();
		if (given != null) {
			practitionerName.append(given);
		}
		String family = practitioner.getSurname();
		if (family != null) {
			if (practitionerName.length() != 0)
				practitionerName.append(" ").append(family);
			else
				practitionerName.append(family);
		}
		// This path has no department source, so the department is always "NA".
		String practitionerDepartment = "NA";

		if (practitionerName.length() == 0)
			practitionerName.append(practitionerID);
		return createApplicationCockpit(assertionBase64, practitionerName.toString(), practitionerID,
				practitionerDepartment, log);
	}

	// ------------------------------------------------------------------------

	private ApplicationCockpitTokenResponse getHpdPractitionerRole(EhrSessionBase ehrSession, String assertionBase64,
			Element practitioner, STLSoap log) throws Exception {
		// getElementsByTagName searches all descendants, so exactly one id element must exist
		// anywhere inside the Practitioner; its value attribute is the practitioner id used for
		// the PractitionerRole and Group queries.
		NodeList nl = practitioner.getElementsByTagName("id");
		if (nl == null)
			throw new Exception("Practitioner id not existing!");
		if (nl.getLength() == 0)
			throw new Exception("Practitioner id not existing!");
		if (nl.getLength() != 1)
			throw new Exception("Practitioner id not unique!");
		String practitionerID = ((Element) nl.item(0)).getAttribute("value");
		if (practitionerID == null || practitionerID.length() == 0)
			throw new Exception("Practitioner id is empty!");

		// The display name is family first, then given; prefix goes in front and suffix behind a
		// comma. Example: family F, given G, prefix Dr., suffix MSc give "Dr. F G, MSc". Only the
		// first element of each kind is used, and values are trimmed.
		StringBuffer practitionerName = new StringBuffer();
		NodeList familyList = practitioner.getElementsByTagName("family");
		if (familyList != null && familyList.getLength() != 0) {
			practitionerName.append(((Element) familyList.item(0)).getAttribute("value").trim());
		}
		NodeList givenList = practitioner.getElementsByTagName("given");
		if (givenList != null && givenList.getLength() != 0) {
			String given = ((Element) givenList.item(0)).getAttribute("value").trim();
			if (given.length() != 0) {
				if (practitionerName.length() != 0)
					practitionerName.append(" ").append(given);
				else
					practitionerName.append(given);
			}
		}
		NodeList prefixList = practitioner.getElementsByTagName("prefix");
		if (prefixList != null && prefixList.getLength() != 0) {
			String prefix = ((Element) prefixList.item(0)).getAttribute("value").trim();
			// Prefix and suffix are only added when some name is already present, so a
			// practitioner without family and given keeps an empty name that later falls back to
			// the id.
			if (practitionerName.length() != 0 && prefix.length() != 0) {
				// Prefix could be true or false!
				if (!prefix.equalsIgnoreCase("true") && !prefix.equalsIgnoreCase("false"))
					practitionerName.insert(0, " ").insert(0, prefix);
			}
		}
		NodeList suffixList = practitioner.getElementsByTagName("suffix");
		if (suffixList != null && suffixList.getLength() != 0) {
			String suffix = ((Element) suffixList.item(0)).getAttribute("value").trim();
			if (practitionerName.length() != 0 && suffix.length() != 0) {
				// Suffix could be true or false!
				if (!suffix.equalsIgnoreCase("true") && !suffix.equalsIgnoreCase("false"))
					practitionerName.append(", ").append(suffix);
			}
		}
		// Without any identifier element the practitioner is rejected, even when departmentSystem
		// is empty and the department would be "NA".
		NodeList identifierList = practitioner.getElementsByTagName("identifier");
		if (identifierList != null && identifierList.getLength() != 0) {
			String practitionerDepartment = null;
			// Only an empty departmentSystem skips the search; otherwise the value of the last
			// identifier whose system matches is taken, identifiers lacking system or value are
			// skipped, and no match throws.
			if (this.departmentSystem != null && this.departmentSystem.isEmpty())
				practitionerDepartment = "NA";
			else {
				for (int i = 0; i < identifierList.getLength(); i++) {
					Element identifierElement = (Element) identifierList.item(i);
					NodeList systemList = identifierElement.getElementsByTagName("system");
					NodeList valueList = identifierElement.getElementsByTagName("value");
					if (systemList != null && systemList.getLength() != 0 && valueList != null
							&& valueList.getLength() != 0) {
						if (this.departmentSystem.equals(((Element) systemList.item(0)).getAttribute("value"))) {
							practitionerDepartment = ((Element) valueList.item(0)).getAttribute("value");
						}
					}
				}
				if (practitionerDepartment == null || practitionerDepartment.length() == 0)
					throw new Exception("Department not existing!");
			}

			// With no usable name parts the practitioner id stands in as the display name.
			if (practitionerName.length() == 0)
				practitionerName.append(practitionerID);
			HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess) ehrSession
					.getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);

			// The include map names the organization reference, and the cockpit builder looks up
			// Organization resources in this same bundle by id, so every role's organization must
			// arrive with it.
			HashMap<String, String> includeResource = new HashMap<String, String>();
			includeResource.put("organization", "Organization");
			// PractitionerRole
			HpdResourceRequest hpdRequest = new HpdResourceRequest("PractitionerRole", "Practitioner", practitionerID,
					includeResource);
			hpdRequest.setCount(0);
			HpdBundleResponse hpdResponse = consumer.getResourceReferencedBy(hpdRequest);
			Document practitionerRoleBundle = new XmlReader().read(hpdResponse.getBundle());

			// Groups
			hpdRequest = new HpdResourceRequest("Group", "member", practitionerID, null);
			// A second query collects Group resources that list the practitioner as member; its
			// bundle supplies the group codes.
			hpdRequest.setCount(0);
			hpdResponse = consumer.getResourceReferencedBy(hpdRequest);

			Document groupBundle = new XmlReader().read(hpdResponse.getBundle());

			// Both bundles are passed as DOM documents; the cockpit builder needs at least one
			// PractitionerRole and one Organization in the first.
			return createApplicationCockpit(assertionBase64, practitionerName.toString(), practitionerID,
					practitionerDepartment, practitionerRoleBundle, groupBundle, log);
		} else
			throw new Exception("Practitioner identifier not existing!");
	}

	// ------------------------------------------------------------------------

	private ApplicationCockpitTokenResponse createApplicationCockpit(String assertionBase64, String practitionerName,
			String practitionerID, String practitionerDepartment, STLSoap log) throws Exception {
		// The assertion is decoded again and turned into an OpenSAML Assertion so attribute values
		// can be read through the inherited helpers; the DOM copy is kept for the NameID fallback.
		String assertionString = new String(Base64.getDecoder().decode(assertionBase64), StandardCharsets.UTF_8);
		Document saml = new XmlReader().read(assertionString);
		Assertion assertion = (Assertion) SAML2Utilities.fromElement(saml.getDocumentElement());
		String organization = getAttributeValueFromPassedAssertion(assertion,
				"urn:oasis:names:tc:xspa:1.0:subject:organization", true, log);
		String organizationID = getAttributeValueFromPassedAssertion(assertion,
				"urn:oasis:names:tc:xspa:1.0:subject:organization-id", true, log);

		String role = getAttributeValueFromPassedAssertion(assertion, "urn:oasis:names:tc:xacml:2.0:subject:role", true,
				log);
		// The subject id is looked up under the XACML name first and, if absent, under the XSPA
		// name.
		String subjectId = getAttributeValueFromPassedAssertion(assertion,
				"urn:oasis:names:tc:xacml:1.0:subject:subject-id", false, log);
		if (subjectId == null)
			subjectId = getAttributeValueFromPassedAssertion(assertion,
					"urn:oasis:names:tc:xspa:1.0:subject:subject-id", false, log);
		// When the directory was inactive, id and name arrive as null: the id then comes from the
		// first NameID and the name from the subject id attribute.
		if (practitionerID == null)
			practitionerID = getAssertionSubjectID(saml);

		if (practitionerName == null && subjectId != null)
			practitionerName = subjectId;

		// Id, name, role, organization and organization id must all be non-empty; the first
		// missing one decides the message.
		if (practitionerID == null || practitionerID.isEmpty())
			throw new Exception("SubjectID not existing!");
		if (practitionerName == null || practitionerName.isEmpty())
			throw new Exception("Subject not existing!");
		if (role == null || role.isEmpty())
			throw new Exception("PractitionerRole not existing!");
		if (organization == null || organization.isEmpty())
			throw new Exception("Organization not existing!");
		if (organizationID == null || organizationID.isEmpty())
			throw new Exception("OrganizationID not existing!");

		// On this path groups come from a multi-valued assertion attribute rather than from HPD
		// Group resources.
		List<String> groups = getAttributeMultiValueFromPassedAssertion(assertion, "urn:noe:lkh:practitioner:group",
				true, log);
		ApplicationCockpitTokenResponse tokenResponse = new ApplicationCockpitTokenResponse(assertionBase64,
				practitionerName, practitionerID, practitionerDepartment, null, null, null, groups);

		// roleApplicationMapping is set here because this method is only reached from
		// getPractitioner, which createTokenResponse calls only when useRoleApplicationMapping is
		// true. A role without an entry rejects the login.
		CodeItem roleCI = this.roleApplicationMapping.getCI(role);
		if (roleCI == null)
			throw new Exception("No mapping for role " + role + "!");

		// Each child key of the role's entry is one application; one scope is added per
		// application, all with the same role and assertion organization, so an entry without
		// children yields a response without scopes.
		for (CodeObject applicationCOB : roleCI.getChilds()) {
			createScope(assertionBase64, tokenResponse, role, applicationCOB.getKey(), organization, organizationID,
					log);
		}

		return tokenResponse;
	}

	// ------------------------------------------------------------------------

	private ApplicationCockpitTokenResponse createApplicationCockpit(String assertionBase64, String practitionerName,
			String practitionerID, String practitionerDepartment, Document practitionerRoleBundle,
			Document groupBundle, STLSoap log) throws Exception {
		// All PractitionerRole and Organization elements of the included bundle are collected
		// once; every role later resolves its organization reference against this shared list.
		NodeList practitionerRoleList = practitionerRoleBundle.getElementsByTagName("PractitionerRole");
		NodeList organizationList = practitionerRoleBundle.getElementsByTagName("Organization");
		if (practitionerRoleList == null || practitionerRoleList.getLength() == 0)
			throw new Exception("PractitionerRole not existing!");
		if (organizationList == null || organizationList.getLength() == 0)
			throw new Exception("Organization not existing!");

		// A group is the first code value of a Group whose first coding has the system
		// urn:noe:lkh:practitioner:group:code; Groups coded otherwise or without coding are
		// ignored, and a null groupBundle gives an empty list.
		List<String> groups = new ArrayList<String>();
		if (groupBundle != null) {
			NodeList groupList = groupBundle.getElementsByTagName("Group");
			if (groupList != null) {
				for (int i = 0; i < groupList.getLength(); i++) {
					Element groupElement = (Element) groupList.item(i);
					NodeList codingList = groupElement.getElementsByTagName("coding");
					if (codingList != null && codingList.getLength() != 0) {
						NodeList systemList = ((Element) codingList.item(0)).getElementsByTagName("system");
						NodeList codeList = ((Element) codingList.item(0)).getElementsByTagName("code");

						if (systemList != null && systemList.getLength() != 0 && codeList != null
								&& codeList.getLength() != 0 && ((Element) systemList.item(0)).getAttribute("value")
								.equals("urn:noe:lkh:practitioner:group:code")) {
							// GROUP
							String group = ((Element) codeList.item(0)).getAttribute("value");
							groups.add(group);
						}
					}

				}
			}
		}
		// The response is created before the scopes; each createScope call adds to it.
		ApplicationCockpitTokenResponse tokenResponse = new ApplicationCockpitTokenResponse(assertionBase64,
				practitionerName, practitionerID, practitionerDepartment, null, null, null, groups);
		// One scope per PractitionerRole; a role lacking an application, code or resolvable
		// organization throws and fails the whole login.
		for (int i = 0; i < practitionerRoleList.getLength(); i++) {
			createScope(assertionBase64, tokenResponse, ((Element) practitionerRoleList.item(i)), organizationList, log);
		}

		return tokenResponse;
	}

	// ------------------------------------------------------------------------

	private String createScope(String assertionBase64, ApplicationCockpitTokenResponse tokenResponse,
			Element practitionerRole, NodeList organizationList, STLSoap log) throws Exception {
		// The application comes from the role's identifier with system urn:spirit:application:id;
		// the last matching identifier wins, and a role with identifiers but no match throws.
		String application = null;
		NodeList identifierList = practitionerRole.getElementsByTagName("identifier");
		if (identifierList != null && identifierList.getLength() != 0) {
			for (int i = 0; i < identifierList.getLength(); i++) {
				Element identifierElement = (Element) identifierList.item(i);
				NodeList systemList = identifierElement.getElementsByTagName("system");
				NodeList valueList = identifierElement.getElementsByTagName("value");
				if (systemList != null && systemList.getLength() != 0 && valueList != null
						&& valueList.getLength() != 0) {
					if ("urn:spirit:application:id".equals(((Element) systemList.item(0)).getAttribute("value"))) {
						application = ((Element) valueList.item(0)).getAttribute("value");
					}
				}
			}
			if (application == null || application.length() == 0)
				throw new Exception("Application not existing!");
		} else
			throw new Exception("PractitionerRole identifier not existing!");

		String roleCode = null;
		String roleDisplay = null;
		// Only direct child elements named code are read, so code elements nested deeper in the
		// role are not taken as the role code. Within it the first code and display values are
		// used, and an empty display falls back to the code.
		NodeList practitionerRoleChilds = practitionerRole.getChildNodes();
		if (practitionerRoleChilds != null) {
			for (int i = 0; i < practitionerRoleChilds.getLength(); i++) {
				if ("code".equals(practitionerRoleChilds.item(i).getNodeName())) {
					Element codeElement = (Element) practitionerRoleChilds.item(i);
					NodeList roleCodeList = codeElement.getElementsByTagName("code");
					if (roleCodeList != null && roleCodeList.getLength() != 0) {
						roleCode = ((Element) roleCodeList.item(0)).getAttribute("value");
					}
					NodeList roleDisplayList = codeElement.getElementsByTagName("display");
					if (roleDisplayList != null && roleDisplayList.getLength() != 0) {
						roleDisplay = ((Element) roleDisplayList.item(0)).getAttribute("value");
					}
					if (roleDisplay == null || roleDisplay.isEmpty())
						roleDisplay = roleCode;
				}
			}
		}
		if (roleCode == null || roleCode.length() == 0)
			throw new Exception("Role not existing!");

		// The first organization element's first reference links the role to one Organization; a
		// missing element, reference or value throws with its own message.
		NodeList organizationLinkList = practitionerRole.getElementsByTagName("organization");
		if (organizationLinkList != null && organizationLinkList.getLength() != 0) {
			NodeList organizationReference = ((Element) organizationLinkList.item(0))
					.getElementsByTagName("reference");
			if (organizationReference != null && organizationReference.getLength() != 0) {
				String organizationLink = ((Element) organizationReference.item(0)).getAttribute("value");
				if (organizationLink == null || organizationLink.isEmpty())
					throw new Exception("PractitionerRole organization reference value not existing!");
				// Strip the resource type from the reference to get the plain organization id
				String resourceID = organizationLink.replaceAll("Organization/", "").replaceAll("organization/", "")
						.replaceAll("/", "");

				// Example: the reference "Organization/42" has become "42"; the Organization whose
				// first id value equals it is chosen, the last one if several match, and none
				// found throws with the original reference in the message.
				Element organization = null;
				for (int i = 0; i < organizationList.getLength(); i++) {
					Element organizationItem = (Element) organizationList.item(i);
					NodeList organizationIDList = organizationItem.getElementsByTagName("id");
					if (organizationIDList != null && organizationIDList.getLength() != 0) {
						String id = ((Element) organizationIDList.item(0)).getAttribute("value");
						if (id != null && id.equals(resourceID))
							organization = organizationItem;
					}
				}
				if (organization == null)
					throw new Exception("PractitionerRole referenced organization " + organizationLink + " not found!");

				NodeList organizationNameList = organization.getElementsByTagName("name");
				if (organizationNameList == null || organizationNameList.getLength() == 0)
					throw new Exception("Organization name not existing!");
				// The name must be present and non-empty even when an alias later replaces it.
				String organizationName = ((Element) organizationNameList.item(0)).getAttribute("value");
				if (organizationName == null || organizationName.length() == 0)
					throw new Exception("Organization name is empty!");
				
				// A non-empty first alias overrides the name used in the scope.
				String organizationAlias = null;
				NodeList organizationAliasList = organization.getElementsByTagName("alias");
				if(organizationAliasList != null && organizationAliasList.getLength() != 0) {
					organizationAlias = ((Element) organizationAliasList.item(0)).getAttribute("value");
					if(organizationAlias != null && !organizationAlias.isEmpty()) {
						organizationName = organizationAlias;
					}
				}

				identifierList = organization.getElementsByTagName("identifier");
				if (identifierList == null || identifierList.getLength() == 0)
					throw new Exception("Organization identifier not existing!");

				// The organization id is the value of the last identifier whose system equals
				// organizationIDSystem; identifiers lacking system or value are skipped, and no
				// match throws.
				String organizationID = null;
				for (int i = 0; i < identifierList.getLength(); i++) {
					Element identifierElement = (Element) identifierList.item(i);
					NodeList systemList = identifierElement.getElementsByTagName("system");
					NodeList valueList = identifierElement.getElementsByTagName("value");
					if (systemList != null && systemList.getLength() != 0 && valueList != null
							&& valueList.getLength() != 0) {
						if (this.organizationIDSystem.equals(((Element) systemList.item(0)).getAttribute("value"))) {
							organizationID = ((Element) valueList.item(0)).getAttribute("value");
						}
					}
				}
				if (organizationID == null || organizationID.length() == 0)
					throw new Exception("Organization id not existing!");

				// The resolved strings go to the createScope overload that takes plain values, the
				// one the mapping path calls directly, and its result is returned.
				return createScope(assertionBase64, tokenResponse, roleCode, application, organizationName,
						organizationID, log);
			} else
				throw new Exception("PractitionerRole organization reference not existing!");
		} else
			throw new Exception("PractitionerRole organization not existing!");

	}

}
