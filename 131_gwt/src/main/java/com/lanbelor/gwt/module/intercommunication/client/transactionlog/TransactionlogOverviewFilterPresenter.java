package com.lanbelor.gwt.module.intercommunication.client.transactionlog;

import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.Date;

/**
 * The presenter of the transaction log overview module as other modules see it: they set its
 * filter before they switch to the module.
 *
 * @param <P> The presenter type itself.
 * @param <V> The type of its view.
 */
public interface TransactionlogOverviewFilterPresenter<P extends Presenter<P, ?>, V extends View<?>> extends Presenter<P, V> {

	/**
	 * Filter the logs by a time range and a transaction id or text.
	 *
	 * @param dateFrom Start of the time range.
	 * @param dateTo End of the time range.
	 * @param filterIndexId Transaction id to filter by.
	 * @param filterIndexText Text to filter by.
	 * @param keepOldSelectedSegments <code>True</code> to keep the segments selected so far.
	 */
	void setFilterIndex(Date dateFrom, Date dateTo, String filterIndexId, String filterIndexText, boolean keepOldSelectedSegments);
}
