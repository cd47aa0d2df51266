package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A &lt;translation&gt; of a coded value: the same concept in another code system.
 */
public class Translation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String strCodeSystem;
	private String displayName;

	public Translation() {
	}

	public Translation(String code, String strCodeSystem, String displayName) {
		this.code = code;
		this.strCodeSystem = strCodeSystem;
		this.displayName = displayName;
	}

	public String getCode() {
		return code;
	}

	public String getStrCodeSystem() {
		return strCodeSystem;
	}

	public String getDisplayName() {
		return displayName;
	}
}
