/*
 * Response to a duplicate-origin query holding two DblMngQueryRsp results, one for local and one
 * for remote duplicates, plus an error flag. Both results start as empty holders, so callers can
 * read or fill them without a null check. toString reports only the error flag and the entry count
 * of each result.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public class DuplicateOriginRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;

	private DblMngQueryRsp localPatientRsp;

	private DblMngQueryRsp remotePatientRsp;
	
	private boolean error;


	public DuplicateOriginRsp() {
		super();
		// Filling both holders here lets toString call getResponseData on them directly. If a
		// setter is later given null, toString throws on that holder.
		this.localPatientRsp=new DblMngQueryRsp();
		this.remotePatientRsp=new DblMngQueryRsp();
		this.error=false;
	}

	public DuplicateOriginRsp(String data) {
		super();
		this.localPatientRsp=new DblMngQueryRsp();
		this.remotePatientRsp=new DblMngQueryRsp();
		this.error=false;
	}

	@Override
	public String toString() {

		StringBuilder sb = toStringBaseRsp( getClass() );

		sb.append("ERROR Status: ").append(this.error);
		sb.append("\n");

		// A null response list counts as "0", so an untouched holder prints "Local Duplicates: 0".
		// Otherwise the list size is printed, for example five entries print 5.
		sb.append("Local Duplicates: " ).append( this.localPatientRsp.getResponseData()!=null ? this.localPatientRsp.getResponseData().size() : "0");
		sb.append("\n");
		sb.append("Remote Duplicates: ").append( this.remotePatientRsp.getResponseData()!=null ? this.remotePatientRsp.getResponseData().size() : "0");
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * @return the localPatientRsp
	 */
	public EhrPatientRsp getLocalPatientRsp() {
		// Returned as its supertype EhrPatientRsp, while the setter accepts only DblMngQueryRsp.
		return this.localPatientRsp;
	}

	/**
	 * @param localPatientRsp the localPatientRsp to set
	 */
	public void setLocalPatientRsp(DblMngQueryRsp localPatientRsp) {
		this.localPatientRsp = localPatientRsp;
	}

	/**
	 * @return the remotePatientRsp
	 */
	public EhrPatientRsp getRemotePatientRsp() {
		return this.remotePatientRsp;
	}

	/**
	 * @param remotePatientRsp the remotePatientRsp to set
	 */
	public void setRemotePatientRsp(DblMngQueryRsp remotePatientRsp) {
		this.remotePatientRsp = remotePatientRsp;
	}

	/**
	 * @return the error
	 */
	public boolean isError() {
		return this.error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(boolean error) {
		this.error = error;
	}

	
	
	
}
