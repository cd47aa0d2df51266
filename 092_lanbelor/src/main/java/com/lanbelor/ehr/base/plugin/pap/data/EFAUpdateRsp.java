package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * The answer to an EFA permission update: the consent document that replaced the old one.
 */
public class EFAUpdateRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private DocumentClientDto updatedConsentDocument;

	public EFAUpdateRsp() {
	}

	public EFAUpdateRsp(DocumentClientDto updatedConsentDocument) {
		this.updatedConsentDocument = updatedConsentDocument;
	}

	public DocumentClientDto getUpdatedConsentDocument() {
		return updatedConsentDocument;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("updatedConsentDocument: " + updatedConsentDocument).toString();
	}
}
