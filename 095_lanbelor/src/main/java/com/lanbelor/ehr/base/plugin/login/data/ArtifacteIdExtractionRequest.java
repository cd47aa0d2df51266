package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to resolve the SAML artifact of a page URL (its "SAMLart" parameter) into the patient and document it names.
 */
public class ArtifacteIdExtractionRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String url = null;

	public ArtifacteIdExtractionRequest()
	{
		super();
	}

	public ArtifacteIdExtractionRequest(String url)
	{
		super();
		this.url = url;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("url: " + this.url);	sb.append("\n");

		return sb.toString();
	}

	public String getUrl()
	{
		return this.url;
	}
}
