/*
 * Serializable holder for transaction log settings: WSE endpoints, name/key pairs for distinct
 * fields, and segment split config strings, all starting as empty lists. The endpoint and
 * distinct-field setters append to their lists, while the split-config setter swaps in the
 * caller's list. toString renders each list as its own section.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.config.interfaces.WSE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionlogConfig implements Serializable {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -3833713719368783999L;

	/*
	 * ############## data ##################
	 */

	List<WSE> stlEndpoints = new ArrayList<WSE>();

	/**
	 * Each entry is read as a name at index 0 and a key at index 1, so toString needs arrays of
	 * length two or more.
	 */
	ArrayList<String[]> distinctFields = new ArrayList<String[]>();

	ArrayList<String> segmentSplitConfigs = new ArrayList<String>();

	/*
	 * ################# accessors ##################
	 */

	public List<WSE> getStlEndpoints() {
		return stlEndpoints;
	}

	public void setStlEndpoints(List<WSE> stlEndpoints) {
		// Appends rather than replaces, so two calls keep both batches; a null argument makes
		// addAll throw NullPointerException.
		this.stlEndpoints.addAll(stlEndpoints);
	}

	public ArrayList<String[]> getDistinctFields() {
		return distinctFields;
	}

	public void setDistinctFields(ArrayList<String[]> distinctFields) {
		// Also appends in the same way as setStlEndpoints, so earlier entries stay.
		this.distinctFields.addAll(distinctFields);
	}

	public ArrayList<String> getSegmentSplitConfigs() {
		return segmentSplitConfigs;
	}

	public void setSegmentSplitConfigs(
	    ArrayList<String> segmentSplitConfigs) {
		// Stores the caller's list itself, so later changes by the caller show here and the field
		// can become null, which toString checks for.
		this.segmentSplitConfigs = segmentSplitConfigs;
	}

	/*
	 * ################### toString ####################
	 */

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		/*
		 * #### endpoints ####
		 */

		sb.append("-------------------------\n");
		sb.append("Transactionlog-Endpoints\n");
		sb.append("-------------------------\n");
		// A null list and an empty list both print none available; otherwise each endpoint gets
		// its own indented line.
		if (this.stlEndpoints != null && this.stlEndpoints.size() > 0) {
			for (WSE currentStlEndpoint : this.stlEndpoints) {
				sb.append(" " + currentStlEndpoint + "\n");
			}
		} else {
			sb.append("none available\n");
		}

		/*
		 * #### split configs ####
		 */

		sb.append("-------------------------\n");
		sb.append("Transactionlog-SplitConfigs\n");
		sb.append("-------------------------\n");

		if (this.segmentSplitConfigs != null
		    && this.segmentSplitConfigs.size() > 0) {
			for (String currentSplitConfig : this.segmentSplitConfigs) {
				sb.append(" " + currentSplitConfig + "\n");
			}
		} else {
			sb.append("none available\n");
		}

		/*
		 * #### distinct ####
		 */

		sb.append("-------------------------\n");
		sb.append("Transactionlog-DistinctFields\n");
		sb.append("-------------------------\n");

		if (this.distinctFields != null && this.distinctFields.size() > 0) {
			for (String[] currentDistinctField : this.distinctFields) {
				sb.append(" Name:" + currentDistinctField[0] + "\n");
				sb.append(" Key:" + currentDistinctField[1] + "\n");
				sb.append(" -------------------------\n");
			}
		} else {
			sb.append("none available\n");
		}

		return sb.toString();
	}
}
