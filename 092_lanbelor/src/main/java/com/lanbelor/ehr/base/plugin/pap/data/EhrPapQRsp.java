package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

/**
 * The patient's consent as the policy administration point holds it: its policy groups, whether
 * validity periods are shown and editable, whether the consent can be printed, and where a printed
 * consent is loaded from.
 */
public class EhrPapQRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private List<PolicyGroup> groupList;
	private boolean enableValidityPeriod;
	private boolean editValidityPeriod;
	private boolean enablePrintConsent;
	private String loaderURI;

	public EhrPapQRsp() {
	}

	public EhrPapQRsp(List<PolicyGroup> groupList, boolean enableValidityPeriod, boolean editValidityPeriod,
			boolean enablePrintConsent, String loaderURI) {
		this.groupList = groupList;
		this.enableValidityPeriod = enableValidityPeriod;
		this.editValidityPeriod = editValidityPeriod;
		this.enablePrintConsent = enablePrintConsent;
		this.loaderURI = loaderURI;
	}

	public List<PolicyGroup> getGroupList() {
		return groupList;
	}

	public boolean isEnableValidityPeriod() {
		return enableValidityPeriod;
	}

	public boolean isEditValidityPeriod() {
		return editValidityPeriod;
	}

	public boolean isEnablePrintConsent() {
		return enablePrintConsent;
	}

	public String getLoaderURI() {
		return loaderURI;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("groups: " + groupList).toString();
	}
}
