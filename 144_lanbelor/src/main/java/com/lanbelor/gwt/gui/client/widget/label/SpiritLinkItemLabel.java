package com.lanbelor.gwt.gui.client.widget.label;

/**
 * SpiritLinkItemLabel.java
 * This class extends SpiritLinkLabel and holds an Object that can be used for additional Information
 * about the Label. (label text and "rel Logic Element");
 */
public class SpiritLinkItemLabel extends SpiritLinkLabel
{
	private Object objItem;

	/**
	 * Constructor of a new SpiritLinkItemLabel
	 * @param strText Text of the Label to be created
	 * @param objItem This helps to attach any kind of Object to this Label
	 */
	public SpiritLinkItemLabel(String strText, Object objItem)
	{
		super(strText);

		this.objItem = objItem;
	}

	/**
	 * Constructor of a new SpiritLinkItemLabel
	 * @param strText Text of the Label to be created
	 * @param strStyle Style name added to the hyperlink styles of the Label
	 * @param objItem This helps to attach any kind of Object to this Label
	 */
	public SpiritLinkItemLabel(String strText, String strStyle, Object objItem)
	{
		super(strText);
		addStyleName(strStyle);

		this.objItem = objItem;
	}

	/**
	 * Replaces the text and the attached object together, so the two never refer to different
	 * items.
	 */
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
