/*
 * Holds three strings set only by the three-argument constructor, with no setters. The no-argument
 * constructor leaves them null.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The patient (insurance number, birth date) and the document (unique id) a resolved SAML artifact names.
 */
public class ArtifacteIdExtractionResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private String kvnr = null;
	private String birthDate = null;
	private String docUniqueId = null;

	public ArtifacteIdExtractionResponse()
	{
		super();
	}

	public ArtifacteIdExtractionResponse(String kvnr, String birthDate, String docUniqueId)
	{
		super();
		this.kvnr = kvnr;
		this.birthDate = birthDate;
		this.docUniqueId = docUniqueId;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Each field follows the base response text on its own line. A null prints as "null".
		sb.append("kvnr: " + this.kvnr);	sb.append("\n");
		sb.append("birthDate: " + this.birthDate);	sb.append("\n");
		sb.append("docUniqueId: " + this.docUniqueId);	sb.append("\n");

		return sb.toString();
	}

	public String getKvnr()
	{
		return this.kvnr;
	}

	public String getBirthDate()
	{
		return this.birthDate;
	}

	public String getDocUniqueId()
	{
		return this.docUniqueId;
	}
}
