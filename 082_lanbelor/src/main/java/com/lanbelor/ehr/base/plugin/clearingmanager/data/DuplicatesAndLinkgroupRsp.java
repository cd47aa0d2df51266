/*
 * Response grouping three DblMngQueryRsp results (active duplicates, terminated duplicates and a
 * link group) plus an error flag. Both constructors start all three as empty holders and error as
 * false, so a fresh response reports no error and zero entries. toString lists the error flag and
 * the entry count of each result.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public class DuplicatesAndLinkgroupRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;

	private DblMngQueryRsp activeDuplicates;

	private DblMngQueryRsp terminatedDuplicates;
	
	private DblMngQueryRsp linkGroup;
	
	private boolean error;


	public DuplicatesAndLinkgroupRsp() {
		super();
		// Non-null holders let toString call getResponseData without checking the holder itself.
		// If a setter later stores null, toString throws on that holder.
		this.activeDuplicates = new DblMngQueryRsp();
		this.terminatedDuplicates = new DblMngQueryRsp();
		this.linkGroup = new DblMngQueryRsp();
		this.error=false;
	}

	public DuplicatesAndLinkgroupRsp(String data) {
		super();
		this.activeDuplicates=new DblMngQueryRsp();
		this.terminatedDuplicates=new DblMngQueryRsp();
		this.linkGroup=new DblMngQueryRsp();
		this.error=false;
	}

	@Override
	public String toString() {

		StringBuilder sb = toStringBaseRsp( getClass() );

		sb.append("ERROR Status: ").append(this.error);
		sb.append("\n");

		// A null response list prints "0", otherwise the list size is printed. For example, three
		// active entries print "activeDuplicates: 3".
		sb.append("activeDuplicates: " ).append( this.activeDuplicates.getResponseData()!=null ? this.activeDuplicates.getResponseData().size() : "0");
		sb.append("\n");
		sb.append("terminatedDuplicates: ").append( this.terminatedDuplicates.getResponseData()!=null ? this.terminatedDuplicates.getResponseData().size() : "0");
		sb.append("\n");
		sb.append("linkgroup: ").append( this.linkGroup.getResponseData()!=null ? this.linkGroup.getResponseData().size() : "0");
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * @return the activeDuplicates
	 */
	public EhrPatientRsp getActiveDuplicates() {
		// The getter widens the type to EhrPatientRsp, while the setters require a DblMngQueryRsp.
		return this.activeDuplicates;
	}

	/**
	 * @param activeDuplicates the activeDuplicates to set
	 */
	public void setActiveDuplicates(DblMngQueryRsp activeDuplicates) {
		this.activeDuplicates = activeDuplicates;
	}

	/**
	 * @return the terminatedDuplicates
	 */
	public EhrPatientRsp getTerminatedDuplicates() {
		return this.terminatedDuplicates;
	}

	/**
	 * @param terminatedDuplicates the terminatedDuplicates to set
	 */
	public void setTerminatedDuplicates(DblMngQueryRsp terminatedDuplicates) {
		this.terminatedDuplicates = terminatedDuplicates;
	}
	
	/**
	 * @return the linkGroup
	 */
	public EhrPatientRsp getLinkgroup() {
		return this.linkGroup;
	}

	/**
	 * @param linkgroup the linkGroup to set
	 */
	public void setLinkgroup(DblMngQueryRsp linkgroup) {
		this.linkGroup = linkgroup;
	}


	/**
	 * @return the error
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(boolean error) {
		this.error = error;
	}
	
	
	
	
}
