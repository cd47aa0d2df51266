/*
 * Edits a list of free-text values stored under a configuration XML element as "input" child
 * elements, each with a "value" attribute. A text box sits above a multi-select list box in the
 * inherited two-row grid. Selecting a list entry copies its text into the box. Pressing Enter in
 * the box runs addNewValue, which appends, renames or removes entries and then has changeValue
 * rewrite every child element from the list.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ConfigurationMultiTextField extends InputDoubleGrid implements InputActivation
{
	private TextBox	text_field = null;
	private ListBox list = null;
	
	public ConfigurationMultiTextField(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(element_node, selectedLanguageCode, languageProperties);
		
		// text field
		text_field = new TextBox();
		text_field.setWidth("99%");
		
		text_field.addKeyUpHandler(new KeyUpHandler()
		{
			public void onKeyUp(KeyUpEvent event)
			{
				if(event.getNativeKeyCode()==KeyCodes.KEY_ENTER)
				{
					// add
					addNewValue(((TextBox)event.getSource()).getText());
				}
		    }
		});
		
		// list
		list = new ListBox(true);
		
		list.setWidth("100%");
		list.setVisibleItemCount(5);		
		
		// tool tip
		applyTooltipToComponent(text_field.getElement());
		
		// value
		setValue();
		
		list.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				String selected_value = null;
				
				// getSelectedIndex gives the first selected entry; with none selected, null is
				// passed to the text box.
				if(((ListBox)event.getSource()).getSelectedIndex() != -1)
				{
					selected_value = ((ListBox)event.getSource()).getItemText(((ListBox)event.getSource()).getSelectedIndex());
				}
				
				text_field.setText(selected_value);
			}
		});
		
		// init en- / disable
		activateInput(isActivated());
		
		// widget
		setWidget(0, 1, text_field);
        setWidget(1, 1, list);
    }
	
	// **************************************************************
	// ******************** InputActivation *************************
	// **************************************************************
	public void activateInput() 
	{
		// dummy
	}
	
	public void activateInput(boolean active) 
	{
		text_field.setEnabled(active);
		list.setEnabled(active);
	}
	
	// **************************************************************
	// ******************** Values **********************************
	// **************************************************************
	protected void provideRemoteValues(String[][] result) 
	{
		// dummy
	}
	
	/**
	 * set value
	 */
	private void setValue()
    {
		NodeList childs = getElementNode().getChildNodes();
		
		if(childs != null)
		{
			// The list is emptied first so it mirrors exactly the "input" children; other child
			// elements are not shown.
			while(list.getItemCount()!=0)
			{
				list.removeItem(0);
			}
			
			for(int i=0; i<childs.getLength(); i++)
    		{
				if(childs.item(i).getNodeName().equals("input"))
    			{		
					String value = childs.item(i).getAttributes().getNamedItem("value").getNodeValue();
					list.addItem(value, value);
    			}
			}
		}
		
		// Nothing is selected after loading, so the first Enter appends rather than renames.
		list.setSelectedIndex(-1);
    }
	
	/**
	 * addNewValue: adds the value, replaces the selected entry with it, or removes the selected entry if the value is empty
	 * @param value
	 */
	private void addNewValue(String value)
	{
		String really_selected = null;
		
		// Only the first selected entry counts, even when several are selected.
		if(list.getSelectedIndex() != -1)
		{
			really_selected = list.getItemText(list.getSelectedIndex());
		}

		if(value == null || value.length() == 0)
		{
			if(really_selected != null && really_selected.length() != 0)
			{
				// Empty text with a selection deletes every entry whose text equals the selected
				// one, scanning backwards so a removal does not shift indexes that are still to be
				// visited.
				for(int i=list.getItemCount()-1; i>=0; i--)
		    	{
		    		if(list.getItemText(i).equals(really_selected))
		    		{
		    			list.removeItem(i);
		    		}
		    	}
			}
			else
			{
				// Empty text with no selection appends an empty entry; changeValue skips empty
				// values, so it never reaches the XML.
				list.addItem(value, value);
			}
		}
		else
		{
			if(really_selected == null || really_selected.length() == 0)
			{
				list.addItem(value, value);
				
			}
			else
			{
				// Every entry with the selected text is renamed, so list a, b, a with a selected
				// and text c becomes c, b, c.
				for(int i=0; i<list.getItemCount(); i++)
		    	{
		    		if(list.getItemText(i).equals(really_selected))
		    		{
		    			list.setItemText(i, value);
		    			list.setValue(i, value);
		    		}
		    	}
			}
		}
		
		// save value
		changeValue();
	}
	
	/**
	 * changeValue
	 */
	private void changeValue()
    {
		// delete XML
    	while(getElementNode().getChildNodes().getLength()!=0)
    	{
    		// Every child is removed, including any that is not an "input" element.
    		getElementNode().removeChild(getElementNode().getFirstChild());
    	}
    	
    	// create new XML
    	for(int i=0; i<list.getItemCount(); i++)
    	{	
    		// Rebuilds in list order, one element per non-empty entry, so duplicate entries give
    		// duplicate elements.
    		if(list.getValue(i) != null && list.getValue(i).length() != 0)
    		{
	    		Element selected = getElementNode().getOwnerDocument().createElement("input");
	    		selected.setAttribute("value", list.getValue(i));
	    		getElementNode().appendChild(getElementNode().getOwnerDocument().importNode(selected, true));
    		}
    	}
    }
}
