package com.lanbelor.fq.review.client;

import java.io.Serializable;

/**
 * A code (with its code system) attached to a forward queue review.
 */
public class CodeHolder implements Serializable
{
	private static final long serialVersionUID = 2519236120844310327L;

	private String code;
	private String codeSystem;

	public CodeHolder()
	{
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeSystem(String codeSystem) {
		this.codeSystem = codeSystem;
	}

	@Override
	public String toString()
	{
		return code + "^" + codeSystem;
	}
}
