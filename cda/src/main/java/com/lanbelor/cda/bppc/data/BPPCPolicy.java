/*
 * Serializable holder for one consent policy: a policy set id, a description, a code system with
 * its name, and a pair of dates. It stores only what its setters are given and checks nothing, so
 * any field may be null.
 */
package com.lanbelor.cda.bppc.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A consent policy of a BPPC document.
 */
public class BPPCPolicy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String policySetId;
	private String description;
	private String codeSystem;
	private String codeSystemName;
	/**
	 * The setters keep the caller's Date objects themselves, and the getters return those same
	 * objects, so changing a passed-in Date changes the policy too.
	 */
	private Date effectiveDateFrom;
	private Date effectiveDateTo;

	public String getPolicySetId() { return policySetId; }

	public void setPolicySetId(String policySetId) { this.policySetId = policySetId; }

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	public String getCodeSystem() { return codeSystem; }

	public void setCodeSystem(String codeSystem) { this.codeSystem = codeSystem; }

	public String getCodeSystemName() { return codeSystemName; }

	public void setCodeSystemName(String codeSystemName) { this.codeSystemName = codeSystemName; }

	public Date getEffectiveDateFrom() { return effectiveDateFrom; }

	public void setEffectiveDateFrom(Date effectiveDateFrom) { this.effectiveDateFrom = effectiveDateFrom; }

	public Date getEffectiveDateTo() { return effectiveDateTo; }

	public void setEffectiveDateTo(Date effectiveDateTo) { this.effectiveDateTo = effectiveDateTo; }
}
