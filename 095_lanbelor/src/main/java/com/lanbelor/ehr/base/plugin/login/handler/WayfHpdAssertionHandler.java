/*
 * Turns an authorization code into a practitioner login. The result holds one signed
 * authentication response per application, role and organization. postToken trades the code for an
 * access token, base64-decodes it into a SAML assertion and reads the user id. It then takes one
 * of two paths chosen by configuration: a role-to-application mapping from configuration, or FHIR
 * PractitionerRole and Organization resources looked up through the HPD consumer plugin. Both
 * paths end in createSAMLAssertion, which posts the original assertion with a pipe-joined scope to
 * the assertion endpoint, signs the returned token and stores it in the shared
 * ApplicationCockpitTokenResponse map. logout posts the token to a separate endpoint and hands
 * back the redirect Location.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;

import com.google.gson.JsonParser;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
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
import com.lanbelor.ehr.base.plugin.login.WayfHpdAssertionEBPCfg;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.utils.AttributeValueInfo;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.StringType;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plugin handler with two callable operations, postToken and logout, each held as an
 * SHandlerExecRspRq field whose exec delegates to a private method of the same name. Endpoint
 * URLs, credentials, key store and feature switches all come from getCfg(). Other plugins are
 * reached through getSession().getPluginAccess.
 */
public class WayfHpdAssertionHandler  extends EhrBasePluginHandler<WayfHpdAssertionEBPCfg>
{
	/**
	 * Evaluates to the simple class name, "WayfHpdAssertionHandler", which getHandlerName reports
	 * to the base class.
	 */
	public final static String HANDLER_NAME    = WayfHpdAssertionHandler.class.getSimpleName();

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/**
	 * Returns the prepared executable rather than a result; callers run it to reach the private
	 * postToken below.
	 */
	public SHandlerExecRspRq<ApplicationCockpitTokenResponse, ApplicationCockpitTokenRequest> postToken()
	{
		return postToken;
	}

	/**
	 * Anonymous subclass built once per handler instance with an SExecPlanSessionNoRqValidation
	 * bound to this handler and the operation name "postToken"; its exec just forwards the request
	 * and the transaction log.
	 */
	private final SHandlerExecRspRq<ApplicationCockpitTokenResponse, ApplicationCockpitTokenRequest> postToken = new SHandlerExecRspRq<ApplicationCockpitTokenResponse, ApplicationCockpitTokenRequest>(new SExecPlanSessionNoRqValidation(this, "postToken"))
	{
		@Override
		protected ApplicationCockpitTokenResponse exec(ApplicationCockpitTokenRequest request, STLSoap t) throws Exception
		{
			return postToken(request, t);
		}
	};

	/**
	 * Runs the whole login: posts the code as a form, pulls access_token from the JSON reply,
	 * decodes it to SAML XML, reads the user id and branches. The still-encoded access token, not
	 * the decoded XML, is what the later steps receive and forward.
	 */
	private ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest request, STLSoap log) throws Exception
	{

		SusiHttpClient client = null;
		HttpURLConnection tsaConnection = null;

		// Opens a POST connection to the configured token URL; the "PostToken" label is passed to
		// SusiHttpClient together with the log.
		client = new SusiHttpClient(getCfg().getPostTokenURL(), log, "PostToken", null, true);
		tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);


		// setDoOutput(true) must come before getOutputStream is requested, otherwise
		// HttpURLConnection refuses to hand out a body stream for the form data.
		tsaConnection.setDoInput(true);
		tsaConnection.setDoOutput(true);
		tsaConnection.setUseCaches(false);

		// The Authorization header value is taken from configuration as is, with no scheme added
		// here.
		tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
		tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
		tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// Builds an application/x-www-form-urlencoded body. Only code and redirect_uri are
		// URL-encoded; grant_type and client_id are inserted exactly as configured. Example: code
		// "a b/c" becomes "a+b%2Fc".
		String requestData = "grant_type=" + getCfg().getTokenGrantType() + "&";
		requestData += "code=" + URLEncoder.encode(request.getCode(), "UTF-8") + "&";
		requestData += "redirect_uri=" + URLEncoder.encode(request.getRedirect(), "UTF-8") + "&";
		requestData += "client_id=" + getCfg().getClientiD();

		OutputStream out = null;

		// Writes the form body. Any failure is logged to the transaction log and rethrown, and the
		// finally block closes the stream when it was opened.
		try {
			out = tsaConnection.getOutputStream();
			// getBytes() without an argument uses the platform default charset.
			out.write(requestData.getBytes());
		} catch (Throwable e) {
			log.error(e);
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}

		// getResponseCode sends the request if it has not gone out yet and reads the status line;
		// both values go only to the debug log.
		log.debug("response code:" + tsaConnection.getResponseCode());
		log.debug("response message:" + tsaConnection.getResponseMessage());

		byte[] respBytes = null;

		// For HTTP error statuses HttpURLConnection.getInputStream throws an IOException, so a
		// rejected code ends the login here with that exception.
		try (InputStream input = tsaConnection.getInputStream()) {
			respBytes = IOUtils.toByteArray(input);
		}

		// The reply is expected to be a JSON object carrying an access_token field.
		String jsonWebToken = new String(respBytes);
		String accessToken = getAccessToken(jsonWebToken);

		// The access token is itself a base64-encoded SAML assertion; it is decoded as UTF-8 text
		// before parsing.
		String assertionString = new String(Base64.getDecoder().decode(accessToken), StandardCharsets.UTF_8);

		// This DOM is used only to read the user id; later steps decode the base64 token again
		// themselves.
		final Document assertion = new XmlReader().read(assertionString);

		String id = getAssertionID(assertion);

		// With role-to-application mapping enabled, the practitioner comes from the directory or
		// the assertion; otherwise it is looked up in HPD by the assertion id.
		if(getCfg().useRoleApplicationMapping() == true)
			return getPractitioner(accessToken, id, log);

		return getHpdPractitioner(accessToken, id, log);
	}

	/**
	 * Parses the JSON and reads access_token. toString() on a JSON string element returns it with
	 * surrounding quotes, so all double quotes are stripped. Example: {"access_token":"abc123"}
	 * gives "\"abc123\"" and then abc123. If the field is missing, get returns null and the
	 * chained call throws a NullPointerException.
	 */
	private String getAccessToken(String jsonWebToken)
	{
		return new JsonParser().parse(jsonWebToken).getAsJsonObject().get("access_token").toString().replaceAll("\"", "");
	}

	/**
	 * Finds the user id in the SAML assertion. If a configured attribute name is set, the value
	 * comes from that Attribute; otherwise it is the text of the first NameID. Returns null when
	 * the configured attribute does not occur.
	 */
	private String getAssertionID(Document assertion) throws Exception
	{
		String id = null;
		String assertionIDAttribute = getCfg().getAssertionIDAttribute();
		if(assertionIDAttribute != null && !assertionIDAttribute.isEmpty())
		{
			// Collects every SAML 2.0 Attribute element in the document, wherever it is nested.
			NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
			if (attributeList != null )
			{
				for (int i = 0; i < attributeList.getLength(); i++)
				{
					String name = ((Element) attributeList.item(i)).getAttribute("Name");
					// The loop does not stop on a match, so when several attributes share the
					// name, the last one wins.
					if (assertionIDAttribute.equals(name))
					{
						NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
						// Takes the text node of the first AttributeValue; an attribute with no
						// value element, or an empty one, makes this chain throw a
						// NullPointerException.
						id = attributeValueList.item(0).getFirstChild().getNodeValue();
					}
				}
			}
		}
		else
		{
			NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID");
			if (attributeList != null )
			{
				// With no NameID element, item(0) returns null and this line throws a
				// NullPointerException.
				id = attributeList.item(0).getFirstChild().getNodeValue();
			}
		}
		return id;
	}

	/**
	 * Returns the text content of the first AttributeValue of the last Attribute named with the
	 * XSPA subject organization URN, or null when no such attribute exists.
	 */
	private String getAssertionOrganization(Document assertion) throws Exception
	{
		String organization = null;

		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null )
		{
			for (int i = 0; i < attributeList.getLength(); i++)
			{
				String name = ((Element) attributeList.item(i)).getAttribute("Name");

				if (name.equals("urn:oasis:names:tc:xspa:1.0:subject:organization"))
				{
					NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					organization = ((Element) attributeValueList.item(0)).getTextContent();
				}
			}
		}
		return organization;
	}

	/**
	 * Same scan as getAssertionOrganization, but for the XSPA organization-id attribute.
	 */
	private String getAssertionOrganizationID(Document assertion) throws Exception
	{
		String organizationID = null;

		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null )
		{
			for (int i = 0; i < attributeList.getLength(); i++)
			{
				String name = ((Element) attributeList.item(i)).getAttribute("Name");

				if (name.equals("urn:oasis:names:tc:xspa:1.0:subject:organization-id"))
				{
					NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					organizationID = ((Element) attributeValueList.item(0)).getTextContent();
				}
			}
		}
		return organizationID;
	}

	/**
	 * Reads the XACML role attribute. It prefers the code attribute of a single HL7 v3 Role
	 * element inside the attribute. Failing that, it uses the text of a single AttributeValue.
	 * Zero or several candidates at a level give no value from that level, and null is returned if
	 * neither level yields one.
	 */
	private String getAssertionRole(Document assertion) throws Exception
	{
		String role = null;

		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null )
		{
			for (int i = 0; i < attributeList.getLength(); i++)
			{
				String name = ((Element) attributeList.item(i)).getAttribute("Name");

				if (name.equals("urn:oasis:names:tc:xacml:2.0:subject:role"))
				{
					Element attributeElement = ((Element) attributeList.item(i));
					NodeList roleList = attributeElement.getElementsByTagNameNS("urn:hl7-org:v3", "Role");
					if(roleList != null && roleList.getLength() == 1)
					{
						role = ((Element) roleList.item(0)).getAttribute("code");
 					}
					else
					{
						roleList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
						if(roleList != null && roleList.getLength() == 1)
						{
							role = ((Element) roleList.item(0)).getTextContent();
						}
					}
				}
			}
		}
		return role;
	}

	/**
	 * Returns the full text content of the first NameID element; an assertion without NameID makes
	 * the cast and call throw a NullPointerException.
	 */
	private String getAssertionSubjectID(Document assertion) throws Exception
	{
		String subjectID = null;

		NodeList nameIDtList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID");
		if(nameIDtList != null)
		{
			subjectID = ((Element) nameIDtList.item(0)).getTextContent();
 		}

		return subjectID;
	}

	/**
	 * Returns the first AttributeValue text of the last XACML subject-id attribute, or null when
	 * that attribute is absent.
	 */
	private String getAssertionSubject(Document assertion) throws Exception
	{
		String subject = null;

		NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		if (attributeList != null )
		{
			for (int i = 0; i < attributeList.getLength(); i++)
			{
				String name = ((Element) attributeList.item(i)).getAttribute("Name");

				if (name.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id"))
				{
					NodeList attributeValueList = ((Element) attributeList.item(i)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					subject = ((Element) attributeValueList.item(0)).getTextContent();
				}
			}
		}
		return subject;
	}

	/**
	 * Role-mapping path. When the directory is active, the user id is searched there and the
	 * directory entry supplies name and id. Otherwise name and id stay null and the department is
	 * "NA", and createApplicationCockpit fills the gaps from the assertion. Exceptions are printed
	 * and rethrown unchanged.
	 */
	private ApplicationCockpitTokenResponse getPractitioner(String assertionBase64, String nameID, STLSoap log) throws Exception
	{
		DirectoryResponse adResponse = null;

		try
		{
			if(getCfg().isDirectoryActive() == true)
			{
				HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess) getSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
				DirectoryRequest adRequest = new DirectoryRequest(nameID);

				adResponse = consumer.searchDirectory(adRequest, log);
				return getPractitionerRole(assertionBase64, adResponse, log);
			}
			else
			{
				return createApplicationCockpit(assertionBase64, null, null, "NA", log);
			}
 		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * HPD path. Searches Practitioner resources whose identifier matches the configured user id
	 * system and the assertion id. Exactly one match is required. When update-on-login is enabled,
	 * the HPD record may first be refreshed from the directory, and the PractitionerRole step then
	 * runs on the resulting element.
	 */
	private ApplicationCockpitTokenResponse getHpdPractitioner(String assertionBase64, String nameID, STLSoap log) throws Exception
	{
		HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess) getSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
		HpdSearchRequest hpdRequest = new HpdSearchRequest("Practitioner");
		hpdRequest.addParameter("identifier", new HpdCodeValue(getCfg().getUserIDSystem(), nameID));
		HpdBundleResponse hpdResponse = consumer.search(hpdRequest);

		Document xmlBundle = new XmlReader().read(hpdResponse.getBundle());
		// getElementsByTagName matches Practitioner elements at any depth of the returned bundle
		// XML, not only entry resources.
		NodeList nl = xmlBundle.getElementsByTagName("Practitioner");
		if (nl == null) {throw new Exception("Practitioner not existing!");}
		// Zero and more than one match are separate errors, so an ambiguous identifier fails
		// rather than picking the first entry.
		if (nl.getLength() == 0) {throw new Exception("Practitioner not existing!");}
		if (nl.getLength() != 1) {throw new Exception("Practitioner not unique!");}

		Element practitionerXmlElement = (Element) nl.item(0);


		// Everything in this block is best effort: any exception is printed and swallowed, and
		// login continues with the Practitioner element read from the bundle.
		if(getCfg().isUpdateOnLogin() == true)
		{
			log.debug("Update on login is active");

			try {
				DirectoryRequest adRequest = new DirectoryRequest(nameID);
				DirectoryResponse adResponse = consumer.searchDirectory(adRequest, log);

				CustomFhirContext ctx = new CustomFhirContext(FhirVersionEnum.DSTU3);
				ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
				// The bundle text is XML, so an XML parser is created despite the variable name;
				// the same parser later encodes the updated resource, also as XML.
				IParser jsonParser = ctx.newXmlParser();
				jsonParser.setPrettyPrint(true);

				Bundle practitionerBundle = jsonParser.parseResource(Bundle.class, new StringReader(hpdResponse.getBundle()));
				// The update is attempted only when the bundle's total is exactly 1; the first
				// entry is then taken as the Practitioner.
				if(practitionerBundle.getTotal() == 1)
				{
					Practitioner updatedPractitioner = compareActiveDirectoryData
							(
								(Practitioner) practitionerBundle.getEntryFirstRep().getResource(),
								adResponse,
								log
							);
					// A null result means the directory data matched or was empty, so nothing is
					// written back.
					if(updatedPractitioner != null)
					{
						log.debug("Send update to HPD");
						HpdSourceEBPAccess source = (HpdSourceEBPAccess) getSession().getPluginAccess(HpdSourceEBPCreator.PLUGIN_NAME);
						String practitionerString = jsonParser.encodeResourceToString(updatedPractitioner);
						HpdSourceRequest updateRequest = new HpdSourceRequest(practitionerString);
						source.updateResource(updateRequest, log);

						// The displayed name and ids are then read from the freshly encoded
						// resource, so they reflect the update just sent.
						practitionerXmlElement = new XmlReader().read(practitionerString).getDocumentElement();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return getHpdPractitionerRole(assertionBase64, practitionerXmlElement, log);
	}

	/**
	 * Compares the first name entry (prefix, suffix, family, given) and the first telecom value of
	 * the HPD Practitioner with the directory entry. If any differ, it overwrites those fields in
	 * place and returns the same object; otherwise, or when the directory returned no attributes,
	 * it returns null.
	 */
	private Practitioner compareActiveDirectoryData(Practitioner practitioner, DirectoryResponse response, STLSoap log) throws Exception
	{
		boolean hasChanged = false;

		if(response.getAttributeMap().isEmpty() == false)
		{
			log.debug("Compare Active Directory with HPD");

			// Prefix and suffix come from the directory attributes extensionAttribute10 and
			// extensionAttribute11.
			String prefix = (String) response.getAttributeMap().get("extensionAttribute10");
			String suffix = (String) response.getAttributeMap().get("extensionAttribute11");

			// Null values and the literal words true or false in any case count as no prefix.
			// Example: "TRUE" becomes "", while "Dr." is kept.
			if(prefix == null || prefix.equalsIgnoreCase("true") == true || prefix.equalsIgnoreCase("false") == true)
				prefix = "";
			if(suffix == null || suffix.equalsIgnoreCase("true") == true || suffix.equalsIgnoreCase("false") == true)
				suffix = "";

			// Each check ORs into hasChanged, so one difference is enough and later equal fields
			// cannot reset it.
			hasChanged = !( practitioner.getNameFirstRep().getPrefixAsSingleString().equals(prefix) ) || hasChanged;
			hasChanged = !( practitioner.getNameFirstRep().getSuffixAsSingleString().equals(suffix) ) || hasChanged;

			hasChanged = !( practitioner.getNameFirstRep().getFamily().equals(response.getSurname()) ) || hasChanged;
			hasChanged = !( practitioner.getNameFirstRep().getGivenAsSingleString().equals(response.getName()) ) || hasChanged;

			String practitionerTelecomValue = practitioner.getTelecomFirstRep().getValue() ;
			if(practitionerTelecomValue != null)
			{
				// A stored telecom value differs when the directory mail is null or a different
				// string.
				hasChanged = !practitionerTelecomValue.equals(response.getMail()) || hasChanged;
			}
			else
			{
				// With no stored telecom, only a non-empty directory mail counts as a change, so
				// null or "" against nothing is treated as equal.
				if(response.getMail() != null && !(response.getMail().isEmpty() ))
				{
					hasChanged = true;
				}
			}

			if(hasChanged == true)
			{
				log.debug("User was updated on Active Directory");
				List<StringType> l;

				// Each list is replaced by a single-element list, so any further prefixes,
				// suffixes or given names on the first name entry are dropped.
				l = new ArrayList<StringType>();
				l.add( new StringType(prefix) );
				practitioner.getNameFirstRep().setPrefix( l );

				l = new ArrayList<StringType>();
				l.add( new StringType(suffix) );
				practitioner.getNameFirstRep().setSuffix( l );

				practitioner.getNameFirstRep().setFamily( response.getSurname() );

				l = new ArrayList<StringType>();
				l.add( new StringType(response.getName()) );
				practitioner.getNameFirstRep().setGiven( l );

				practitioner.getTelecomFirstRep().setValue( response.getMail() );

				return practitioner;
			}
			else
				log.debug("No changes on Active Directory");
		}
		else
			log.debug("No data from Active Directory to compare!");

		return null;
	}


	/**
	 * Builds login data from a directory entry. The id is required; the name is "given family"
	 * with either part optional, falling back to the id. The department is fixed at "NA". Example:
	 * name "Anna", surname "Muster" gives "Anna Muster"; surname alone gives "Muster"; neither
	 * gives the id.
	 */
	private ApplicationCockpitTokenResponse getPractitionerRole(String assertionBase64, DirectoryResponse practitioner, STLSoap log) throws Exception
	{
		String practitionerID;
		String practitionerDepartment;

		// A null directory response, for instance from the directory search, stops the login here.
		if(practitioner == null) {throw new Exception("Practitioner id not existing!");}

		practitionerID = practitioner.getDirectoryId();
		if(practitionerID == null || practitionerID.length() == 0) {throw new Exception("Practitioner id is empty!");}

		StringBuffer practitionerName = new StringBuffer();

		String given = practitioner.getName() ;
		if(given != null)
		{
			practitionerName.append(given);
		}

		String family = practitioner.getSurname() ;
		if(family != null)
		{
			if(practitionerName.length() != 0)
			{
				practitionerName.append(" ").append(family);
			}
			else
			{
				practitionerName.append(family);
			}
		}

		practitionerDepartment = "NA";

		if(practitionerName.length() == 0)
		{
			practitionerName.append(practitionerID);
		}

		return createApplicationCockpit(assertionBase64, practitionerName.toString(), practitionerID, practitionerDepartment, log);
	}

	/**
	 * Builds login data from an HPD Practitioner XML element and its PractitionerRole and
	 * Organization resources. Example: family "Muster", given "Anna", prefix "Dr.", suffix "MSc"
	 * gives "Dr. Muster Anna, MSc".
	 */
	private ApplicationCockpitTokenResponse getHpdPractitionerRole(String assertionBase64, Element practitioner, STLSoap log) throws Exception
	{
		String practitionerID;
		String practitionerDepartment;

		// getElementsByTagName searches all descendants, so exactly one id element must exist
		// anywhere inside the Practitioner.
		NodeList nl = practitioner.getElementsByTagName("id");
		if (nl == null) {throw new Exception("Practitioner id not existing!");}
		if (nl.getLength() == 0) {throw new Exception("Practitioner id not existing!");}
		if (nl.getLength() != 1) {throw new Exception("Practitioner id not unique!");}

		// FHIR XML keeps primitive values in a value attribute, which is where the logical id is
		// read from.
		practitionerID = ((Element) nl.item(0)).getAttribute("value");
		if(practitionerID == null || practitionerID.length() == 0) {throw new Exception("Practitioner id is empty!");}

		StringBuffer practitionerName = new StringBuffer();

		// Only the first family and given elements are used, and the family name comes first.
		NodeList familyList = practitioner.getElementsByTagName("family");
		if (familyList != null && familyList.getLength() != 0)
		{
			practitionerName.append(((Element) familyList.item(0)).getAttribute("value").trim());
		}

		NodeList givenList = practitioner.getElementsByTagName("given");
		if (givenList != null && givenList.getLength() != 0)
		{
			String givenValue = ((Element) givenList.item(0)).getAttribute("value").trim();
			if(givenValue.length() != 0)
			{
				if(practitionerName.length() != 0)
				{
					practitionerName.append(" ").append(givenValue);
				}
				else
				{
					practitionerName.append(givenValue);
				}
			}
		}

		NodeList prefixList = practitioner.getElementsByTagName("prefix");
		if (prefixList != null && prefixList.getLength() != 0)
		{
			String prefixValue = ((Element) prefixList.item(0)).getAttribute("value").trim();
			// A prefix is added only to a non-empty name and is skipped when blank or the word
			// true or false, mirroring the directory comparison.
			if(	practitionerName.length() != 0 && prefixValue.length() != 0 &&
					prefixValue.equalsIgnoreCase("true") == false && prefixValue.equalsIgnoreCase("false") == false)
			{
				// Two inserts at position 0 put the space first and then the prefix before it,
				// giving "prefix name".
				practitionerName.insert(0, " ").insert(0, prefixValue);
			}
		}

		NodeList suffixList = practitioner.getElementsByTagName("suffix");
		if (suffixList != null && suffixList.getLength() != 0)
		{
			String suffixValue = ((Element) suffixList.item(0)).getAttribute("value").trim();
			// A suffix follows the same rules and is appended after a comma and space.
			if(	practitionerName.length() != 0 && suffixValue.length() != 0 &&
				suffixValue.equalsIgnoreCase("true") == false && suffixValue.equalsIgnoreCase("false") == false)
			{
				practitionerName.append(", ").append(suffixValue);
			}
		}


		// At least one identifier is required; its absence is reported only after the name has
		// been built.
		NodeList identifierList = practitioner.getElementsByTagName("identifier");
		if (identifierList != null && identifierList.getLength() != 0)
		{
			practitionerDepartment = null;
			String departmentSystem = getCfg().getDepartmentSystem();
			// An empty configured department system means no department lookup and the value "NA".
			// Otherwise the identifier whose system equals it supplies the department, with the
			// last match winning, and a missing or empty result fails the login.
			if(departmentSystem != null && departmentSystem.isEmpty() == true)
			{
				practitionerDepartment = "NA";
			}
			else
			{
				for(int i = 0; i < identifierList.getLength() ; i++)
				{
					Element identifierElement = (Element) identifierList.item(i);
					NodeList systemList = identifierElement.getElementsByTagName("system");
					NodeList valueList = identifierElement.getElementsByTagName("value");
					if(systemList != null && systemList.getLength() != 0 && valueList != null && valueList.getLength() != 0)
					{
						if(departmentSystem.equals( ((Element) systemList.item(0)).getAttribute("value") ))
						{
							practitionerDepartment = ((Element) valueList.item(0)).getAttribute("value");
						}
					}
				}
				if(practitionerDepartment == null || practitionerDepartment.length() == 0) {throw new Exception("Department not existing!");}
			}

			// With no usable name parts, the practitioner id stands in as the display name.
			if(practitionerName.length() == 0)
			{
				practitionerName.append(practitionerID);
			}

			//Organization
			HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess) getSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
			// Requests PractitionerRole resources that reference this practitioner, with their
			// referenced Organization resources included in the same bundle.
			HashMap<String , String> includeResource = new HashMap<String ,String>();
			includeResource.put("organization", "Organization");
			HpdResourceRequest hpdRequest = new HpdResourceRequest("PractitionerRole", "Practitioner", practitionerID, includeResource);
			hpdRequest.setCount(0);
			HpdBundleResponse hpdResponse = consumer.getResourceReferencedBy(hpdRequest);

			Document xmlBundle = new XmlReader().read(hpdResponse.getBundle());

			// The bundle becomes a DOM so createApplicationCockpit can pair each PractitionerRole
			// with its Organization.
			return createApplicationCockpit(assertionBase64, practitionerName.toString(), practitionerID, practitionerDepartment, xmlBundle, log);
		}
		else
		{
			throw new Exception("Practitioner identifier not existing!");
		}
	}


	/**
	 * Role-mapping variant. Reads organization, organization id and role from the passed assertion
	 * as mandatory attributes. Missing practitioner id and name are filled from NameID and
	 * subject-id, and all five values must be non-empty. Then one application assertion is
	 * requested for each child of the configured mapping entry for that role.
	 */
	private ApplicationCockpitTokenResponse createApplicationCockpit(String assertionBase64, String practitionerName, String practitionerID, String practitionerDepartment, STLSoap log) throws Exception
	{
		// Decodes and parses the assertion again and converts it to an OpenSAML Assertion so
		// attributes can be read through SAML2Utilities.
		final String assertionString = new String(Base64.getDecoder().decode(assertionBase64), StandardCharsets.UTF_8);
		Document saml = new XmlReader().read(assertionString);

  		org.opensaml.saml.saml2.core.Assertion assertion = (Assertion) SAML2Utilities.fromElement(saml.getDocumentElement());

		String organization   = getAttributeValueFromPassedAssertion(assertion,"urn:oasis:names:tc:xspa:1.0:subject:organization", true, log);
		String organizationID = getAttributeValueFromPassedAssertion(assertion,"urn:oasis:names:tc:xspa:1.0:subject:organization-id", true, log);
		String role 		  = getAttributeValueFromPassedAssertion(assertion,"urn:oasis:names:tc:xacml:2.0:subject:role", true, log);

		// The subject-id is looked up under the XACML name first and, if absent, under the XSPA
		// name; both lookups are optional.
		String subjectId 	  = getAttributeValueFromPassedAssertion(assertion,"urn:oasis:names:tc:xacml:1.0:subject:subject-id", false, log);
		if(subjectId==null)
		{
			subjectId = getAttributeValueFromPassedAssertion(assertion,"urn:oasis:names:tc:xspa:1.0:subject:subject-id", false, log);
		}

		if(practitionerID == null)
		{
			// Only the role-mapping call without a directory passes a null id, so the NameID text
			// then becomes the practitioner id.
			practitionerID = getAssertionSubjectID(saml);
		}
		if(practitionerName == null && subjectId != null)
		{
			practitionerName = subjectId;
		}

		// Checks run in this order and the first failing one determines the error message.
		if(practitionerID        == null || practitionerID.isEmpty()        == true) {throw new Exception("SubjectID not existing!");}
		if(practitionerName      == null || practitionerName.isEmpty()      == true) {throw new Exception("Subject not existing!");}
		if(role                  == null || role.isEmpty()                  == true) {throw new Exception("PractitionerRole not existing!");}
		if(organization          == null || organization.isEmpty()          == true) {throw new Exception("Organization not existing!");}
		if(organizationID        == null || organizationID.isEmpty()        == true) {throw new Exception("OrganizationID not existing!");}

		ApplicationCockpitTokenResponse tokenResponse = new ApplicationCockpitTokenResponse(assertionBase64, practitionerName, practitionerID, practitionerDepartment, null, null, null);

		// The mapping's keys are role codes from the assertion. Each child's key names an
		// application, so one role can unlock several applications. A role entry with no children
		// adds no assertions.
		CodeItem cob = getCfg().getRoleApplicationMapping();
		CodeItem roleCI = cob.getCI(role);
		if(roleCI == null) {throw new Exception("No mapping for role " + role + "!");}

		for (CodeObject applicationCOB : roleCI.getChilds())
		{
			createSAMLAssertion(assertionBase64, tokenResponse, role, applicationCOB.getKey(), organization, organizationID, log);
		}
		return tokenResponse;
	}

	/**
	 * HPD variant. The bundle must contain at least one PractitionerRole and one Organization
	 * element. One application assertion is then requested per PractitionerRole, and any failure
	 * for one role aborts the whole login.
	 */
	private ApplicationCockpitTokenResponse createApplicationCockpit(String assertionBase64, String practitionerName, String practitionerID, String practitionerDepartment, Document xmlData, STLSoap log) throws Exception
	{
		NodeList practitionerRoleList = xmlData.getElementsByTagName("PractitionerRole");
		NodeList organizationList = xmlData.getElementsByTagName("Organization");

		if(practitionerRoleList == null || practitionerRoleList.getLength() == 0) {throw new Exception("PractitionerRole not existing!");}
		if(organizationList == null || organizationList.getLength() == 0) {throw new Exception("Organization not existing!");}

		ApplicationCockpitTokenResponse tokenResponse = new ApplicationCockpitTokenResponse(assertionBase64, practitionerName, practitionerID, practitionerDepartment, null, null, null);

		for(int i = 0; i < practitionerRoleList.getLength(); i++)
		{
			Element practitionerRole = (Element) practitionerRoleList.item(i);
			createSAMLAssertion(assertionBase64, tokenResponse, practitionerRole, organizationList, log);
		}
		return tokenResponse;
	}

	/**
	 * Requests one application-specific token from the assertion endpoint and signs it. It posts
	 * the original assertion with a scope of seven pipe-joined fields: role, organization,
	 * organization id, name, id, department, application. The signed result is stored in the token
	 * response under "application:role:organization" and also returned.
	 */
	private String createSAMLAssertion(String assertionBase64, ApplicationCockpitTokenResponse tokenResponse, String role, String application, String organization, String organizationID, STLSoap log) throws Exception
	{
		SusiHttpClient client = null;
		HttpURLConnection tsaConnection = null;

		client = new SusiHttpClient(getCfg().getPostAssertionGetURL(), log, "PostAssertionGet", null, true);
		tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);

		tsaConnection.setDoInput(true);
		tsaConnection.setDoOutput(true);
		tsaConnection.setUseCaches(false);

		tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
		tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
		tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// Same form encoding as the token request: grant_type comes unencoded from configuration,
		// while assertion and scope are URL-encoded.
		String requestData = "grant_type=" + getCfg().getAssertionGrantType() + "&";
		requestData += "assertion=" + URLEncoder.encode(assertionBase64, "UTF-8") + "&";
		// Example: role DOC, organization "Clinic A", id 123, name "Anna Muster", practitioner p1,
		// department NA, application app1 gives "DOC|Clinic A|123|Anna Muster|p1|NA|app1".
		// Encoded, spaces become "+" and "|" becomes "%7C".
		requestData += "scope=" + URLEncoder.encode(role + "|" + organization + "|" + organizationID + "|" + tokenResponse.getPractitionerName() + "|" + tokenResponse.getPractitionerID() + "|" + tokenResponse.getPractitionerDepartment() + "|" + application, "UTF-8") ;

		// The body must be fully written and the stream closed before the response is read.
		OutputStream out = tsaConnection.getOutputStream();
		out.write(requestData.getBytes());
		out.close();

		byte[] respBytes = null;

		try (InputStream input = tsaConnection.getInputStream()) {
			respBytes = IOUtils.toByteArray(input);
		}

		String jsonWebToken = new String(respBytes);
		// The endpoint answers with JSON whose access_token is passed, still encoded, to the
		// signing step.
		String accessToken =  getAccessToken(jsonWebToken);

		AuthenticationResponseCreationRequest authenticationResponseCreationRequest = new AuthenticationResponseCreationRequest();
		authenticationResponseCreationRequest.setAssertionBase64(accessToken);
		AuthenticationResponseCreationResponse response = createAuthenticationResponse(authenticationResponseCreationRequest, log);

		// A later call with the same application, role and organization replaces the earlier
		// entry.
		tokenResponse.getApplicationAssertionMap().put(application + ":" +role + ":" + organization, response.getBase64EncodedAuthenticationResponse());

		return response.getBase64EncodedAuthenticationResponse();
	}


	/**
	 * Derives the request values from one PractitionerRole. The application is the identifier with
	 * system "urn:spirit:application:id", the role is the nested code value, and the organization
	 * is the included Organization found by its referenced id. The organization's alias is
	 * preferred over its name, and the configured system selects its id. It then posts the same
	 * request as the other overload.
	 */
	private String createSAMLAssertion(String assertionBase64, ApplicationCockpitTokenResponse tokenResponse, Element practitionerRole, NodeList organizationList, STLSoap log) throws Exception
	{
		String roleCode;
		String application;
		String organizationLink;

		// Descendant search: identifier elements nested anywhere in the PractitionerRole count,
		// and the last one with the application system wins.
		NodeList identifierList = practitionerRole.getElementsByTagName("identifier");
		if (identifierList != null && identifierList.getLength() != 0)
		{
			application = null;
			for(int i = 0; i < identifierList.getLength() ; i++)
			{
				Element identifierElement = (Element) identifierList.item(i);
				NodeList systemList = identifierElement.getElementsByTagName("system");
				NodeList valueList = identifierElement.getElementsByTagName("value");
				if(systemList != null && systemList.getLength() != 0 && valueList != null && valueList.getLength() != 0)
				{
					if("urn:spirit:application:id".equals( ((Element) systemList.item(0)).getAttribute("value") ))
					{
						application = ((Element) valueList.item(0)).getAttribute("value");
					}
				}
			}
			if(application == null || application.length() == 0) {throw new Exception("Application not existing!");}

			roleCode = null;
			// Only direct children named code are considered, so codes nested in other elements
			// such as specialty are ignored. The inner search reads the coding's code, e.g.
			// <code><coding><code value="DOC"/></coding></code> gives DOC.
			NodeList practitionerRoleChilds = practitionerRole.getChildNodes();
			if(practitionerRoleChilds != null)
			{
				for(int i = 0; i < practitionerRoleChilds.getLength() ; i++)
				{
					if("code".equals(practitionerRoleChilds.item(i).getNodeName()))
					{
						Element codeElement = (Element) practitionerRoleChilds.item(i);
						NodeList roleCodeList = codeElement.getElementsByTagName("code");
						if(roleCodeList != null && roleCodeList.getLength() != 0)
						{
							roleCode = ((Element) roleCodeList.item(0)).getAttribute("value");
						}
					}
				}
			}
			if(roleCode == null || roleCode.length() == 0) {throw new Exception("Role not existing!");}

			// The first organization element must carry a reference with a non-empty value; each
			// missing level has its own error.
			NodeList organizationLinkList = practitionerRole.getElementsByTagName("organization");
			if (organizationLinkList != null && organizationLinkList.getLength() != 0)
			{
				NodeList organizationReference = ((Element) organizationLinkList.item(0)).getElementsByTagName("reference");
				if(organizationReference != null && organizationReference.getLength() != 0)
				{
					organizationLink = ((Element) organizationReference.item(0)).getAttribute("value");
					if(organizationLink == null || organizationLink.isEmpty() == true) {throw new Exception("PractitionerRole organization reference value not existing!");}
				}
				else
				{
					throw new Exception("PractitionerRole organization reference not existing!");
				}
			}
			else
			{
				throw new Exception("PractitionerRole organization not existing!");
			}

			// Removes the resource type prefix and every slash so the reference matches an
			// Organization id. Example: "Organization/42" gives "42".
			String resourceID = organizationLink.replaceAll("Organization/", "").replaceAll("organization/", "").replaceAll("/","");

			Element organization = null;

			// Compares each Organization's first id value with the reference; if several match,
			// the last one is used.
			for(int i = 0; i < organizationList.getLength() ; i++)
			{
				Element organizationItem = (Element) organizationList.item(i);
				NodeList organizationIDList= organizationItem.getElementsByTagName("id");
				if(organizationIDList != null && organizationIDList.getLength() != 0)
				{
					String id = ((Element) organizationIDList.item(0)).getAttribute("value");
					if(id != null)
					{
						if(id.equals(resourceID))
						{
							organization = organizationItem;
						}
					}
				}
			}
			if(organization == null) {throw new Exception("PractitionerRole referenced organization " + organizationLink + " not found!");}

			NodeList organizationNameList= organization.getElementsByTagName("name");
			if(organizationNameList != null && organizationNameList.getLength() != 0)
			{
				String organizationName = ((Element) organizationNameList.item(0)).getAttribute("value");
				if(organizationName == null || organizationName.length() == 0) {throw new Exception("Organization name is empty!");}

				String organizationAlias = null;
				// A non-empty alias replaces the organization name both in the scope and in the
				// map key.
				NodeList organizationAliasList = organization.getElementsByTagName("alias");
				if (organizationAliasList != null && organizationAliasList.getLength() != 0)
				{
					organizationAlias = ((Element) organizationAliasList.item(0)).getAttribute("value");
					if(organizationAlias != null && organizationAlias.isEmpty() != true)
					{
						organizationName = organizationAlias;
					}
				}

				identifierList = organization.getElementsByTagName("identifier");
				if(organizationNameList != null && organizationNameList.getLength() != 0)
				{
					String organizationID = null;
					// Scans the Organization's identifiers for the configured organization id
					// system, with the last match winning; finding none fails the login.
					for(int i = 0; i < identifierList.getLength() ; i++)
					{
						Element identifierElement = (Element) identifierList.item(i);
						NodeList systemList = identifierElement.getElementsByTagName("system");
						NodeList valueList = identifierElement.getElementsByTagName("value");
						if(systemList != null && systemList.getLength() != 0 && valueList != null && valueList.getLength() != 0)
						{
							if(getCfg().getOrganizationIDSystem().equals( ((Element) systemList.item(0)).getAttribute("value") ))
							{
								organizationID = ((Element) valueList.item(0)).getAttribute("value");
							}
						}
					}
					if(organizationID == null || organizationID.length() == 0) {throw new Exception("Organization id not existing!");}


					SusiHttpClient client = null;
					HttpURLConnection tsaConnection = null;

					// From here the request, signing and storage repeat the steps of the overload
					// taking explicit role and organization arguments.
					client = new SusiHttpClient(getCfg().getPostAssertionGetURL(), log, "PostAssertionGet", null, true);
					tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);

					tsaConnection.setDoInput(true);
					tsaConnection.setDoOutput(true);
					tsaConnection.setUseCaches(false);

					tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
					tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
					tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

					String requestData = "grant_type=" + getCfg().getAssertionGrantType() + "&";
					requestData += "assertion=" + URLEncoder.encode(assertionBase64, "UTF-8") + "&";
					requestData += "scope=" + URLEncoder.encode(roleCode + "|" + organizationName + "|" + organizationID + "|" + tokenResponse.getPractitionerName() + "|" + tokenResponse.getPractitionerID() + "|" + tokenResponse.getPractitionerDepartment() + "|" + application, "UTF-8") ;

					OutputStream out = tsaConnection.getOutputStream();
					out.write(requestData.getBytes());
					out.close();

					byte[] respBytes = null;

					try (InputStream input = tsaConnection.getInputStream()) {
						respBytes = IOUtils.toByteArray(input);
					}

					String jsonWebToken = new String(respBytes);
					String accessToken =  getAccessToken(jsonWebToken);

					AuthenticationResponseCreationRequest authenticationResponseCreationRequest = new AuthenticationResponseCreationRequest();
					authenticationResponseCreationRequest.setAssertionBase64(accessToken);
					AuthenticationResponseCreationResponse response = createAuthenticationResponse(authenticationResponseCreationRequest, log);

					// The map key is "application:roleCode:organization", using the alias when one
					// is set.
					if(organizationAlias != null && organizationAlias.isEmpty() == false)
					{
						tokenResponse.getApplicationAssertionMap().put(application + ":" + roleCode + ":" + organizationAlias, response.getBase64EncodedAuthenticationResponse());
					}
					else
					{
						tokenResponse.getApplicationAssertionMap().put(application + ":" + roleCode + ":" + organizationName, response.getBase64EncodedAuthenticationResponse());
					}

					return response.getBase64EncodedAuthenticationResponse();
				}
				else
				{
					throw new Exception("Organization identifier not existing!");
				}
			}
			else
			{
				throw new Exception("Organization name not existing!");
			}
		}
		else
		{
			throw new Exception("PractitionerRole identifier not existing!");
		}
	}

	/**
	 * Builds a base64 authentication response around the given token. It uses the private key and
	 * certificate stored under the configured alias of the configured key store, unlocked with the
	 * configured password. Any failure, including a wrong key type, is printed and wrapped in an
	 * EhrException.
	 */
	private AuthenticationResponseCreationResponse createAuthenticationResponse(AuthenticationResponseCreationRequest request, STLSoap log) throws EhrException
	{
		try
		{
			final KeyStore ks = getCfg().getKeyStore().keyStore();
			final PrivateKey privateKey = (PrivateKey) ks.getKey(getCfg().getKeyStore().keyStoreAlias(), getCfg().getKeyStore().keyStorePwd().toCharArray());
			final X509Certificate certificate = (X509Certificate) ks.getCertificate(getCfg().getKeyStore().keyStoreAlias());

			AuthenticationResponseCreator creator = new AuthenticationResponseCreator(privateKey, certificate);
			String base64AuthenticationResponse = creator.createAuthenticationResponse(request);

			return new AuthenticationResponseCreationResponse(base64AuthenticationResponse);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The exception code is built from the failing exception's fully qualified and simple
			// class names, so callers see which kind of error occurred.
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
	}


	/**
	 * Returns the prepared logout executable; callers run it rather than the private method.
	 */
	public SHandlerExecRspRq<ApplicationCockpitLogoutResponse, ApplicationCockpitLogoutRequest> logout()
	{
		return logout;
	}

	/**
	 * Built like postToken, with the operation name "logout".
	 */
	private final SHandlerExecRspRq<ApplicationCockpitLogoutResponse, ApplicationCockpitLogoutRequest> logout = new SHandlerExecRspRq<ApplicationCockpitLogoutResponse, ApplicationCockpitLogoutRequest>(new SExecPlanSessionNoRqValidation(this, "logout"))
	{
		@Override
		protected ApplicationCockpitLogoutResponse exec(ApplicationCockpitLogoutRequest request, STLSoap t) throws Exception
		{
			return logout(request, t);
		}
	};

	/**
	 * Posts the assertion as the token form field to the configured logout URL. It returns the
	 * practitioner name from the request together with the Location header of the reply, which may
	 * be null if the server sends none.
	 */
	private ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest request, STLSoap log) throws Exception
	{
		SusiHttpClient client = null;
		HttpURLConnection tsaConnection = null;

		client = new SusiHttpClient(getCfg().getLogoutURL(), log, "logout", null, true);
		tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);

		tsaConnection.setDoInput(true);
		tsaConnection.setDoOutput(true);
		tsaConnection.setUseCaches(false);

		tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
		tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
		tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// Only the token is sent here; unlike the token request there is no grant_type or
		// client_id.
		String requestData = "token=" + URLEncoder.encode(request.getBase64Assertion(), "UTF-8");

		OutputStream out = tsaConnection.getOutputStream();
		out.write(requestData.getBytes());
		out.close();

		// Reading a header sends the request if needed, so the form body must already be written
		// and closed at this point.
		log.debug("response location:" + tsaConnection.getHeaderField("Location"));
		String location = tsaConnection.getHeaderField("Location");

		byte[] respBytes = null;
		// getInputStream throws on HTTP error statuses, so a failed logout surfaces as an
		// exception instead of a response.
		try (InputStream input = tsaConnection.getInputStream()) {
			respBytes = IOUtils.toByteArray(input);
		}

		return new ApplicationCockpitLogoutResponse(request.getPractitionerName(), location);
	}


	/**
	 * Reads one attribute value from an OpenSAML Assertion. An absent attribute gives null, and
	 * the mandatory flag is also handed to SAML2Utilities.getAttribute. An attribute without a
	 * value throws when mandatory and gives null otherwise.
	 */
	private String getAttributeValueFromPassedAssertion(Assertion assertion, String name, boolean mandatory, STLSoap log) throws Exception
	{
		log.debug("finding "+name+" in provided assertion. value required = "+mandatory);
		final Attribute attribute = SAML2Utilities.getAttribute(name, assertion, mandatory);
		if(attribute == null) {
			return null;
		}

		final AttributeValueInfo attributevalueInfo = SAML2Utilities.getAttributeValue(attribute);
		if(attributevalueInfo != null && attributevalueInfo.getValue()!= null) {
			log.debug("found value = "+attributevalueInfo.getValue());
			return attributevalueInfo.getValue();
		}

		// An attribute that exists but has no usable value is an error only for mandatory lookups.
		if(mandatory) {
			throw new Exception("Unable to find value for "+name);
		}

		return null;
	}
}
