/*
 * Response to an NZ search carrying a list of ReviewHolder results. The constructor starts with an
 * empty list so addReview can append at once. toString reports only how many reviews there are.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.fq.review.client.ReviewHolder;

import java.util.ArrayList;

public class NZSearchRsp extends EhrResponseBase {

	private static final long serialVersionUID = 5065832225575605780L;
	private ArrayList<ReviewHolder> reviews;

	public NZSearchRsp() {
		this.reviews = new ArrayList<ReviewHolder>();
	}

	@Override
	public String toString() {
		
		StringBuilder builder = super.toStringBaseRsp(getClass());

		builder.append("Number of reviews: "); //$NON-NLS-1$

		// A null list, possible after setReviews(null), prints "0" instead of throwing.
		if (null != this.reviews) {
			builder.append(this.reviews.size());
		} else {
			builder.append("0"); //$NON-NLS-1$
		}
		builder.append("\n"); //$NON-NLS-1$

		return builder.toString();
	}

	/**
	 * @return the reviews
	 */
	public ArrayList<ReviewHolder> getReviews() {
		return this.reviews;
	}

	/**
	 * Should not be null
	 * @param reviews the reviews to set
	 */
	public void setReviews(ArrayList<ReviewHolder> reviews) {
		this.reviews = reviews;
	}

	/**
	 * @param review to set
	 */
	public void addReview(ReviewHolder review) {
		// Appends to the current list. After setReviews(null) this call throws
		// NullPointerException.
		this.reviews.add(review);
	}
}
