/*
 * Builds a token response from a Base64-encoded SAML assertion. It decodes and parses the XML,
 * reads name and bpk attributes that must be present, and always creates a Patient scope for mDoc
 * with a fixed organization name and id. An optional gda attribute holding Base64-encoded JSON can
 * add a title to the practitioner name and add an Arzt scope for mDoc. setConfig ignores its
 * argument.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;

public class IDAustiaTokenFactory  extends BaseTokenFactory implements TokenFactory
{

	@Override
	public void setConfig(CodeItem config) throws Exception
	{
		return;
	}

	@Override
	public ApplicationCockpitTokenResponse createTokenResponse(String accessToken, EhrSessionBase ehrSession, STLSoap log)	throws Exception
	{
		// The token is Base64-decoded and then read as UTF-8 XML. A token that is not valid Base64
		// makes the decoder throw at this point.
		String encodedSaml = new String(Base64.getDecoder().decode(accessToken), StandardCharsets.UTF_8);

		Document samlDocument = new XmlReader().read(encodedSaml);

		// cast down to implementing type
		Assertion assertion = (Assertion)SAML2Utilities.fromElement(samlDocument.getDocumentElement());

		// get mandatory attributes
	    String first_name = getAttributeValueFromPassedAssertion(assertion, "urn:oid:2.5.4.42", true, log);
	    String last_name = getAttributeValueFromPassedAssertion(assertion, "urn:oid:1.2.40.0.10.2.1.1.261.20", true, log);

	    // create practitioner name
	    String practitionerName = last_name + " " + first_name;


	    String bpk = getAttributeValueFromPassedAssertion(assertion, "urn:oid:1.2.40.0.10.2.1.1.149", true, log);

	    /******** hard coded values **********/
		String gdaRole = "Patient";
	    String organizationName = "OOEG";
	    String organizationID = "1.2.3.4.5";

	    // The Patient scope built just below reads this response, so it uses the name without the
	    // title that the gda branch may add later.
	    ApplicationCockpitTokenResponse response = new ApplicationCockpitTokenResponse(accessToken, practitionerName, bpk, null, null, null, null, null);

	    // create default scope for mDoc
	    createScope(accessToken, response, gdaRole, "mDoc", organizationName, organizationID, log);

	    // optional - if present, they may immediately get promoted to doctor role
	    String gda = getAttributeValueFromPassedAssertion(assertion, "urn:eidgvat:attributes.gda", false, log);

	    // is present ?
	    if(gda != null)
	    {
		    JsonParser parser = new JsonParser();
		    JsonElement element = parser.parse(new String(Base64.getDecoder().decode(gda), StandardCharsets.UTF_8));
		    JsonObject gdaObject = element.getAsJsonObject();
			gdaObject = gdaObject.getAsJsonObject("gda");

			if(gdaObject.get("title") != null)
			{
				// Only scopes created after this point, such as the Arzt scope, see the titled
				// name.
				practitionerName = gdaObject.get("title").getAsString() + " " + practitionerName;
				response.setPractitionerName(practitionerName);
			}

			// create additional scope for mDoc
			if(gdaObject.getAsJsonObject("roles") != null)
			{
				JsonObject rolesObject = gdaObject.getAsJsonObject("roles");
				if(rolesObject.getAsJsonArray("elgaRole") != null)
				{
					JsonArray elgaRoleArray = rolesObject.getAsJsonArray("elgaRole");

					// Each element equal to the listed value triggers an Arzt scope, and other
					// values are ignored. Its key, "mDoc:Arzt:OOEG", differs from the Patient key,
					// so both scopes are kept.
					for (JsonElement curRole : elgaRoleArray)
					{
						String roleValue = curRole.getAsString();
						if(roleValue.equals("1.2.40.0.34.5.3:700"))
						{
							// doctor role
							createScope(accessToken, response, "Arzt", "mDoc", organizationName, organizationID, log);
						}

					}
				}

			}
		}





		return response;
	}



}
