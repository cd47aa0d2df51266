/*
 * One selectable row for the item selector: a one-cell grid holding a label, plus a value string
 * used to match items between lists and an attached object of any kind. Clicking the label flips
 * the selection flag and the contextSelect style unless the item is disabled. Validity chooses
 * between the normal and missing label styles and is kept so setEnabled(true) can restore the
 * right one.
 */
package com.lanbelor.gwt.gui.client.widget.itemselector;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

/**
 * A selectable row of a SpiritItemSelector.
 *
 */
public class SpiritItem extends Grid
{
    /** Value assigned */
    private String value = null;
    /** An object containing complex data */
    private Object object = null;
    /** Function label */
    private Label itemLabel = null;
    /** Indicates SpiritItem is selected */
    private boolean is_selected = false;
    /** indicates SpiritItem is valid */
    private boolean is_valid = true;
    /** indicates SpiritItem is enabled */
    private boolean enabled = true;

    /**
     * Initiates a new GridItem
     * @param text
     * @param value
     */
    public SpiritItem(String text, String value,Object object)
    {
       // Items created this way count as valid.
       this(text,value,object,true);
    }
    /**
     * Initiates a new GridItem
     * @param text
     * @param value
     * @param valid
     * @param object
     */
    public SpiritItem(String text, String value,Object object, boolean valid){

        super(1, 1);
        setWidth("100%");

        itemLabel = new Label(text);
        // Invalid items get the missing-label style; is_valid keeps this so that re-enabling
        // restores the same choice.
        if(valid){
        	itemLabel.setStyleName("itemSelectorLabel");
        } else {
        	itemLabel.setStyleName("itemSelectorMissingLabel");
        }

        itemLabel.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
            	// Disabled items ignore clicks, so the selection flag and style stay as they are.
            	if(!isEnabled()) {
            		return;
            	}
                is_selected = !is_selected;
                if(is_selected)
                {
                    // setStyleName replaces every style name on the grid rather than adding
                    // contextSelect to them.
                    setStyleName("contextSelect");
                }
                else
                {
                    removeStyleName("contextSelect");
                }
            }
        });
        setWidget(0, 0, itemLabel);
        this.value = value;
        this.object = object;
        this.is_valid = valid;
    }

    public String getLabel()
    {
        return itemLabel.getText();
    }
    public String getValue()
    {
        return value;
    }
    public Object getObject(){
    	return object;
    }
    public void setEnabled(boolean b)
    {
    	enabled = b;
    	if(!b){
    		removeStyleName("contextSelect");
    		itemLabel.setStyleName("itemSelectorLabelDisabled");
    	} else if(b && is_valid){
    		itemLabel.setStyleName("itemSelectorLabel");
    	} else {
    		itemLabel.setStyleName("itemSelectorMissingLabel");
    	}
    }
    public boolean isEnabled(){
    	return enabled;
    }
    public void setSelected(boolean b)
    {
    	// Ignored while disabled, so a disabled item keeps its current selection state.
    	if(enabled) {
    		is_selected = b;
    		setStyleName("contextSelect", b);
    	}
    }
    public boolean isSelected()
    {
        return is_selected;
    }
    public boolean isValid()
    {
        return is_valid;
    }

    public void unselect(){
        // Clears the selection even on a disabled item, unlike setSelected(false).
        is_selected = false;
        setStyleName(null);
    }
}
