package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object  response of the available use cases.
 *
 */
public class QueryAvailableUseCasesRsp extends EhrResponseBase {

	private static final long serialVersionUID = -5046815154465257708L;
	/**
	 * Never null after construction; stays empty when no use cases are available.
	 */
	private List<ConsentUseCase> consentUseCases = new ArrayList<ConsentUseCase>(0);

	/**
	 * Default constructor.
	 */
	public QueryAvailableUseCasesRsp() {}

	/**
	 * Constructor.
	 * @param consentUseCases The use cases.
	 */
	public QueryAvailableUseCasesRsp(List<ConsentUseCase> consentUseCases) {
		// Copies the given elements, so later changes to the caller's list do not affect this
		// response. The argument must not be null.
		this.consentUseCases.addAll(consentUseCases);
	}

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("ConsentUseCases :" + consentUseCases);
		sb.append("\n");
		return sb.toString();
	}

	public List<ConsentUseCase> getConsentUseCases() {
		return consentUseCases;
	}

	/**
	 * Stores the given reference without copying it, so the caller and this response share that
	 * list; passing null makes toString print "null".
	 */
	public void setConsentUseCases(List<ConsentUseCase> consentUseCases) {
		this.consentUseCases = consentUseCases;
	}
}
