/*
 * Wraps a UiBinder-bound text box as a log text filter. The filter value is the box's current
 * text, read on each call, and reset empties it. Callers react to typing by registering key-up
 * handlers.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.logfilterpanel.logtext;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class FilterPanelLogTextImpl extends Composite implements FilterPanelLogText
{
	@UiField protected HTMLPanel panel;
	@UiField protected TextBox   textBoxFilterText;

	public FilterPanelLogTextImpl()
	{
		// Runs before any other method so the UiField text box is bound before any getter uses it.
		initWidget( uiBinder.createAndBindUi( this ) );

	}

	@Override
	public String getFilteredLogText()
	{
		return this.textBoxFilterText.getText();
	}

	@Override
	public void reset()
	{
		this.textBoxFilterText.setText( "" );
	}

	/**
	 * Each call adds one more handler rather than replacing earlier ones, so calling this twice
	 * makes both handlers fire on every key-up.
	 */
	@Override
	public void setKeyUpHandlerTextBoxFilterText( final KeyUpHandler keyUpHandler )
	{
		this.textBoxFilterText.addKeyUpHandler( keyUpHandler );
	}

	private static FilterPanelLogTextImplUiBinder uiBinder = GWT.create( FilterPanelLogTextImplUiBinder.class );

	interface FilterPanelLogTextImplUiBinder extends UiBinder<Widget, FilterPanelLogTextImpl>
	{
	}


}
