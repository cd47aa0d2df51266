package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.NZStatus;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.fq.review.client.ReviewHolder;

/**
 * Request to change one review. The review and its new status are required, while the description
 * and selected action may stay null.
 */
public class NZUpdateRq extends EhrRequestBase {

	private static final long serialVersionUID = 9063748451310360754L;

	/**
	 * Must not be null
	 */
	public ReviewHolder review;
	/**
	 * May be null
	 */
	public String newDescription;
	/**
	 * Must not be null
	 */
	public NZStatus newStatus;
	/**
	 * May be null
	 */
	public Byte newSelectedAction;

	/**
	 * @return the review
	 */
	public ReviewHolder getReview() {
		return this.review;
	}

	/**
	 * @param review the review to set
	 */
	public void setReview(ReviewHolder review) {
		this.review = review;
	}

	/**
	 * May be null.
	 * @return the newDescription
	 */
	public String getNewDescription() {
		return this.newDescription;
	}

	/**
	 * May be null.
	 * @param newDescription the newDescription to set
	 */
	public void setNewDescription(String newDescription) {
		this.newDescription = newDescription;
	}

	/**
	 * @return the newStatus
	 */
	public NZStatus getNewStatus() {
		return this.newStatus;
	}

	/**
	 * Must not be null.
	 * @param newStatus the newStatus to set
	 */
	public void setNewStatus(NZStatus newStatus) {
		this.newStatus = newStatus;
	}

	/**
	 * May be null
	 * @return the newSelectedAction
	 */
	public Byte getNewSelectedAction() {
		return this.newSelectedAction;
	}

	/**
	 * May be null
	 * @param newSelectedAction the newSelectedAction to set
	 */
	public void setNewSelectedAction(Byte newSelectedAction) {
		this.newSelectedAction = newSelectedAction;
	}

	@Override
	public String toString() {

		StringBuffer buffer = super.toStringBaseRequest(getClass());

		// Calls toString on review and later on newStatus directly, so both must be set before the
		// request is printed. The optional fields print as "null".
		buffer.append("ReviewHolder: ").append(this.review.toString());
		buffer.append("\n");

		buffer.append("New description: ").append(this.newDescription);
		buffer.append("\n");

		// The status appears as name plus ordinal, for example "NAME - 1" for the second declared
		// constant.
		buffer.append("New status: ").append(this.newStatus.toString())
				.append(" - ").append(this.newStatus.ordinal());
		buffer.append("\n");

		buffer.append("New selected action: ").append(this.newSelectedAction);
		buffer.append("\n");

		return buffer.toString();
	}
}
