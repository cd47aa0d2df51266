/*
 * Declares what the A2R2 presenter can ask of its view: show query rows, enable or disable the
 * controls, clear the result area and start a search.
 */
package com.lanbelor.gwt.module.a2r2.client.module.mvp.view;

import com.lanbelor.gwt.module.a2r2.client.gui.A2R2TableRow;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter.A2R2Presenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.List;

public interface A2R2View extends View<A2R2Presenter>
{
	void setA2R2QueryResult(List<A2R2TableRow> a2r2TableRows);

	void setEnabled(boolean isEnabled);
	
	void reset();
	
	void search();
}
