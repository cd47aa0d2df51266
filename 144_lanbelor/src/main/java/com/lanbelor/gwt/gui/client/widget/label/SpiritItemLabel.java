package com.lanbelor.gwt.gui.client.widget.label;

import com.google.gwt.user.client.ui.Label;

/**
 * Holds information about the Label. (label text and "rel Logic Element");
 */
public class SpiritItemLabel extends Label
{
	private Object objItem;

	public SpiritItemLabel(String strText, Object objItem)
	{
		// The attached object is not checked, so it may be null.
		super(strText);


		this.objItem = objItem;
	}

	public void setLabel(String strText, Object objItem)
	{
		setText(strText);
		this.objItem = objItem;
	}

	public Object getItem()
	{
		return objItem;
	}

}
