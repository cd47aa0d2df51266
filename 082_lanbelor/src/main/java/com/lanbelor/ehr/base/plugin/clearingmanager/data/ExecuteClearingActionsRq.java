/*
 * Request naming a clearing action to run: a context id string, the chosen ClearingSubType and a
 * ReviewHolder. The fields are public and also reachable through accessors. toString prints the
 * context id and the sub type's key, title and description, but not the review.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingSubType;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.fq.review.client.ReviewHolder;

public class ExecuteClearingActionsRq extends EhrRequestBase {

	private static final long serialVersionUID = -3549291969241926826L;

	public String stlContextID;

	/**
	 * Must not be null.
	 */
	public ClearingSubType selectedClearingSubType;

	public ReviewHolder review;

	/**
	 * @return the STLContextID
	 */
	public String getSTLContextID() {
		return stlContextID;
	}

	/**
	 * @param STLContextID the STLContextID to set
	 */
	public void setSTLContextID(String STLContextID) {
		this.stlContextID = STLContextID;
	}

	/**
	 * @return the selectedClearingSubType
	 */
	public ClearingSubType getSelectedClearingSubType() {
		return selectedClearingSubType;
	}

	/**
	 * @param selectedClearingSubType the selectedClearingSubType to set
	 */
	public void setSelectedClearingSubType(ClearingSubType selectedClearingSubType) {
		this.selectedClearingSubType = selectedClearingSubType;
	}

	/**
	 * @return the ReviewHolder
	 */
	public ReviewHolder getReview() {
		return review;
	}

	/**
	 * @param review the ReviewHolder to set
	 */
	public void setReview(ReviewHolder review) {
		this.review = review;
	}

	@Override
	public String toString() {

		StringBuffer buffer = super.toStringBaseRequest(getClass());

		buffer.append("STLContextID: ").append(this.stlContextID);
		buffer.append("\n");

		buffer.append("ClearingSubType: ");
		// The label is followed by the bracketed form. For example, a sub type with key K, title T
		// and description D prints "ClearingSubType: ClearingSubType [key=K ,title=T
		// ,description=D]".
		buffer.append("ClearingSubType [");
		// The sub type is read here without a null check, so toString throws NullPointerException
		// when no sub type has been set.
		buffer.append("key=").append(this.selectedClearingSubType.getKey());
		buffer.append(" ,"); //$NON-NLS-1$
		buffer.append("title=").append(this.selectedClearingSubType.getTitle());
		buffer.append(" ,"); //$NON-NLS-1$
		buffer.append("description=").append(this.selectedClearingSubType.getDescription());
		buffer.append("]"); //$NON-NLS-1$
		buffer.append("\n");

		return buffer.toString();
	}
}
