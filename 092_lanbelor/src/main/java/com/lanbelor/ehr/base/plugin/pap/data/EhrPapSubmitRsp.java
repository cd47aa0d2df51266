package com.lanbelor.ehr.base.plugin.pap.data;

/**
 * The answer of the policy administration point when it stores a consent: the same data as a query's.
 */
public class EhrPapSubmitRsp extends EhrPapQRsp {
	private static final long serialVersionUID = 1L;

	public EhrPapSubmitRsp() {
	}

	public EhrPapSubmitRsp(EhrPapQRsp data) {
		super(data.getGroupList(), data.isEnableValidityPeriod(), data.isEditValidityPeriod(), data.isEnablePrintConsent(), data.getLoaderURI());
	}
}
