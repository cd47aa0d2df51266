package com.lanbelor.a2r2.common.ehr;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * The A2R2 audits a request asks for: one A2R2AuditParameter per audit, and whether the IHE audit is
 * written too.
 */
public class A2R2AuditGroup implements Serializable
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = 2378127611853150384L;

	private ArrayList<A2R2AuditParameter> a2r2Parameter = new ArrayList<A2R2AuditParameter>();
	private boolean isIHEAuditWrite = false;

	public A2R2AuditGroup() {
	}

	public ArrayList<A2R2AuditParameter> getA2R2Parameter() {
		return a2r2Parameter;
	}

	public void addA2R2AuditParameter(A2R2AuditParameter parameter) {
		a2r2Parameter.add(parameter);
	}

	/***
	 * Sets the value in every audit of the group.
	 */
	public void addParameter(String key, Object value) {
		for (A2R2AuditParameter p : a2r2Parameter)
			p.put(key, value);
	}

	public boolean isIHEAuditWrite() {
		return isIHEAuditWrite;
	}

	public void setIsIHEAuditWrite(boolean isIHEAuditWrite) {
		this.isIHEAuditWrite = isIHEAuditWrite;
	}
}
