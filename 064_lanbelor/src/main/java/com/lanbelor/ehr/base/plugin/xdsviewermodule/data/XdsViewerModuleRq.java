package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * This class is used request for a remote XDS-Repository Query. 
 *
 */
public class XdsViewerModuleRq extends EhrRequestBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = 1050441687554346971L;

	/**
	 * The patient ids to query.
	 */
	protected ArrayList<EhrPIDClientDto> pids;
	
	/**
	 * The patient consumer to query PatientContent from.
	 */
	protected String xdsConsumer;

	/*============================ Methods ============================*/

	public XdsViewerModuleRq() {

	}

	/**
	 * @param pids
	 * @param xdsConsumer
	 */
	public XdsViewerModuleRq(ArrayList<EhrPIDClientDto> pids, String xdsConsumer) {
		// Stores the given list reference, not a copy.
		this();

		this.pids = pids;
		this.xdsConsumer = xdsConsumer;
	}

	@Override
	public String toString() {
		final StringBuffer sb = toStringBaseRequest(getClass());

		// The pids and xdsConsumer are appended only when at least one pid is present. With a null
		// or empty list, only the base request text is returned.
		if (pids != null && !pids.isEmpty()) {
			sb.append("Pids to query:");

			for (EhrPIDClientDto currentPid : pids) {
				sb.append("\n");
				sb.append("Pid: " + currentPid);
			}

			sb.append("\n");

			sb.append("XdsConsumer: " + xdsConsumer);
			sb.append("\n");
		}

		return sb.toString();
	}

	/*============================ Getter/Setter ============================*/

	/**
	 * @return the pids
	 */
	public ArrayList<EhrPIDClientDto> getPids() {
		// Returns the stored list directly, which may be null.
		return pids;
	}

	/**
	 * @param pids the pids to set
	 */
	public void setPids(ArrayList<EhrPIDClientDto> pids) {
		this.pids = pids;
	}

	/**
	 * @return the xdsConsumer
	 */
	public String getXdsConsumer() {
		return xdsConsumer;
	}

	/**
	 * @param xdsConsumer the xdsConsumer to set
	 */
	public void setXdsConsumer(String xdsConsumer) {
		this.xdsConsumer = xdsConsumer;
	}

}
