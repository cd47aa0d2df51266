/*
 * Declares what the presenter can ask of the form-filler view: clear it with reset, or load a form
 * from a URL with display.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view;

import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenter;
import com.lanbelor.gwt.mvp.view.View;

public interface DocumentFormFillerView extends View< DocumentFormFillerPresenter >
{
	void reset();
	
	void display(final String $formUrl);
	
}
