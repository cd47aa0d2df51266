/*
 * Returns the assertion issued by the security token service as a base64 string. It can be set
 * through the constructor or the setter.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The assertion (base64) the security token service issued.
 */
public class STSResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private String base64Assertion = null;

	public STSResponse()
	{
		super();
	}

	public STSResponse(String base64Assertion)
	{
		super();
		this.base64Assertion = base64Assertion;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Prints "***" whenever a value is present, not even its length, and "null" otherwise.
		sb.append("base64Assertion: " + (this.base64Assertion == null ? null : "***"));	sb.append("\n");

		return sb.toString();
	}

	public String getBase64Assertion()
	{
		return this.base64Assertion;
	}

	public void setBase64Assertion(String base64Assertion)
	{
		this.base64Assertion = base64Assertion;
	}
}
