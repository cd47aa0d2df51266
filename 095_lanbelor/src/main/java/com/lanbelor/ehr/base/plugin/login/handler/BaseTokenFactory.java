/*
 * Shared helpers for token factories. They read single or multiple attribute values from a SAML
 * assertion and build URL-encoded scope strings, which are also stored in the application
 * assertion map of the token response.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.utils.AttributeValueInfo;
import com.lanbelor.translog.soap.STLSoap;

import java.net.URLEncoder;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;

public class BaseTokenFactory
{
	/**
	 * Returns null when the attribute is absent. When the attribute exists but has no value, it
	 * throws if valueRequired is true and returns null otherwise. The same flag is also passed to
	 * SAML2Utilities.getAttribute.
	 */
	protected String getAttributeValueFromPassedAssertion(Assertion assertion, String attributeName, boolean valueRequired, STLSoap log) throws Exception
	{
		log.debug("finding " + attributeName + " in provided assertion. value required = " + valueRequired);

		Attribute attribute = SAML2Utilities.getAttribute(attributeName, assertion, valueRequired);
		if(attribute == null)
		{
			return null;
		}
		AttributeValueInfo attributeValueInfo = SAML2Utilities.getAttributeValue(attribute);
		if(attributeValueInfo == null || attributeValueInfo.getValue() == null)
		{
			if(valueRequired)
			{
				throw new Exception("Unable to find value for " + attributeName);
			}
			else
			{
				return null;
			}
		}
		log.debug("found value = " + attributeValueInfo.getValue());
		return attributeValueInfo.getValue();
	}





	/**
	 * Unlike the single-value helper, this does not check the returned list. An absent attribute
	 * gives null.
	 */
	protected List<String> getAttributeMultiValueFromPassedAssertion(Assertion assertion, String attributeName, boolean valueRequired, STLSoap log) throws Exception
	{
		log.debug("finding " + attributeName + " in provided assertion. value required = " + valueRequired);

		Attribute attribute = SAML2Utilities.getAttribute(attributeName, assertion, valueRequired);
		if(attribute == null)
		{
			return null;
		}
		List<String> attributeValueList = SAML2Utilities.getAttributeValues(attribute);
		log.debug("found values = " + attributeValueList);
		return attributeValueList;
	}





	/**
	 * Joins these parts with "|": the role, the organization name and id, the response's
	 * practitioner name, id and department, the application name, and the groups. The result is
	 * URL-encoded in UTF-8 and stored under "application:role:organization". For example, mDoc,
	 * Patient and OOEG give the key "mDoc:Patient:OOEG". In the scope each "|" becomes "%7C" and
	 * each space becomes "+". A null part is appended as the text "null".
	 */
	protected String createScope(String accessToken, ApplicationCockpitTokenResponse response, String role, String applicationName, String organizationName, String organizationID, STLSoap log) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		sb.append(role);
		sb.append("|");
		sb.append(organizationName);
		sb.append("|");
		sb.append(organizationID);
		sb.append("|");
		sb.append(response.getPractitionerName());
		sb.append("|");
		sb.append(response.getPractitionerID());
		sb.append("|");
		sb.append(response.getPractitionerDepartment());
		sb.append("|");
		sb.append(applicationName);
		sb.append("|");
		sb.append(response.getGroups());

		String scope = URLEncoder.encode(sb.toString(), "UTF-8");

		String mapKey = applicationName + ":" + role + ":" + organizationName;
		response.getApplicationAssertionMap().put(mapKey, scope);
		return scope;
	}
}
