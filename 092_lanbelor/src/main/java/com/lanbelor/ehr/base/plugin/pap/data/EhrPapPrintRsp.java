package com.lanbelor.ehr.base.plugin.pap.data;

/**
 * The answer of the policy administration point when it prints a consent: the same data as a query's.
 */
public class EhrPapPrintRsp extends EhrPapQRsp {
	private static final long serialVersionUID = 1L;

	public EhrPapPrintRsp() {
	}

	public EhrPapPrintRsp(EhrPapQRsp data) {
		super(data.getGroupList(), data.isEnableValidityPeriod(), data.isEditValidityPeriod(), data.isEnablePrintConsent(), data.getLoaderURI());
	}
}
