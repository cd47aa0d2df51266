package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Request of a patient query or patient update: the patient (its fields are the query filter of a
 * PDQ/XCPD query), the query algorithm (name of a PDQAlgorithm, empty: the configured one), whether
 * other communities are queried (XCPD) and the names of the PDQ consumer and PIX client to use
 * (null: the configured default).
 */
public class EhrPatientRq extends EhrRequestBase
{
	private static final long serialVersionUID = -3385102618337040245L;

	private EhrPatientClientDto requestData = null;
	private String queryAlgorithm = null;
	private boolean xcpd = false;
	private String pdqConsumer = null;
	private String pixClient = null;
	private String reasonCode = null;

	public EhrPatientRq()
	{
	}

	public EhrPatientRq(EhrPatientClientDto requestData)
	{
		this.requestData = requestData;
	}

	public EhrPatientClientDto getRequestData() {
		return requestData;
	}

	public void setRequestData(EhrPatientClientDto requestData) {
		this.requestData = requestData;
	}

	public String getQueryAlgorithm() {
		return queryAlgorithm;
	}

	public void setQueryAlgorithm(String queryAlgorithm) {
		this.queryAlgorithm = queryAlgorithm;
	}

	public boolean isXcpd() {
		return xcpd;
	}

	public void setXcpd(boolean xcpd) {
		this.xcpd = xcpd;
	}

	public String getPdqConsumer() {
		return pdqConsumer;
	}

	public void setPdqConsumer(String pdqConsumer) {
		this.pdqConsumer = pdqConsumer;
	}

	public String getPixClient() {
		return pixClient;
	}

	public void setPixClient(String pixClient) {
		this.pixClient = pixClient;
	}

	/**
	 * The reason code the patient feed carries; null: none.
	 */
	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("queryAlgorithm: " + this.queryAlgorithm + "\n");
		sb.append("xcpd: " + this.xcpd + "\n");
		sb.append("pdqConsumer: " + this.pdqConsumer + "\n");
		sb.append("pixClient: " + this.pixClient + "\n");
		sb.append("reasonCode: " + this.reasonCode + "\n");
		sb.append("requestData: " + this.requestData + "\n");
		return sb.toString();
	}
}
