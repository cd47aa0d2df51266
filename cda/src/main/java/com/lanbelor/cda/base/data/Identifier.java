package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * An instance identifier of a CDA document (HL7 v3 data type II, for example the &lt;id&gt; or
 * &lt;setId&gt; element): the root (an OID or UUID) and the optional extension within it.
 */
public class Identifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String root;
	private String extension;
	private String assigningAuthority;

	public Identifier() {
	}

	/**
	 * An identifier of this root alone (for example a template id).
	 */
	public Identifier(String root) {
		this.root = root;
	}

	public Identifier(String root, String extension) {
		this.root = root;
		this.extension = extension;
	}

	public String getRoot() {
		return root;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * The identifier as one id: "root.extension" (the root alone without an extension, the extension
	 * alone without a root).
	 */
	public String getIdentifier() {
		if (root == null || root.isEmpty()) return extension;
		return extension == null || extension.isEmpty() ? root : root + "." + extension;
	}

	/**
	 * True when the root or the extension holds a non-empty value.
	 */
	public boolean hasValue() {
		return (root != null && !root.isEmpty()) || (extension != null && !extension.isEmpty());
	}

	/**
	 * "root^extension", as the parts are set (a missing part stays empty).
	 */
	@Override
	public String toString() {
		return (root != null ? root : "") + "^" + (extension != null ? extension : "");
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * The name of the assigning authority (assigningAuthorityName), null for none.
	 */
	public String getAssigningAuthority() {
		return assigningAuthority;
	}

	public void setAssigningAuthority(String assigningAuthority) {
		this.assigningAuthority = assigningAuthority;
	}
}
