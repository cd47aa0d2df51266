/*
 * Edits a multi-selection stored under a configuration XML element as "selected" child elements,
 * each with a "value" attribute, using a two-list item selector. The selector is built only when
 * provideRemoteValues receives the offered options, as rows whose column 0 is a language key and
 * column 1 the value; until then the list field is null. More options can come from a link of the
 * form source=target: when target equals this element's key, the source value of each entry in the
 * enclosing configuration is offered too. Every add, remove or reorder in the selector rewrites
 * the child elements from the chosen list.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.ConfigNode;
import com.lanbelor.gwt.gui.client.widget.itemselector.SpiritItem;
import com.lanbelor.gwt.gui.client.widget.itemselector.SpiritItemSelector;
import com.lanbelor.gwt.gui.client.widget.itemselector.SpiritItemSelectorListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ConfigurationList extends InputSingleGrid implements InputActivation
{
	private SpiritItemSelector 	list = null;
	private String	link = null;
	
	public ConfigurationList(Node element_node, String link, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(element_node, selectedLanguageCode, languageProperties);
		
		// multi values
		getMultiValues();
		
		// link
		this.link = link;
    }
	
	/**
	 * createItemSelector
	 */
	private void createItemSelector(Collection<SpiritItem> from_data, List<SpiritItem> to_data)
	{
		list = new SpiritItemSelector();
		
		list.setFromWidth("220px");
		list.setToWidth("220px");
		list.setHeight("120");
		
		list.setFromData(from_data);
		
		list.setToData(to_data);
		
		list.addItemSelectorListener(new SpiritItemSelectorListener() 
		{
			public void onRemove(SpiritItem item) 
			{
				// Add and remove pass the selector's whole chosen list, while a reorder passes the
				// reordered items; in each case changeValue rebuilds the XML in that order.
				changeValue(list.getToData());
			}
			
			public void onAdd(SpiritItem item) 
			{
				changeValue(list.getToData());
			}
			
			public void onOrderChange(Collection<SpiritItem> items) 
			{
				changeValue(items);
			}
		});
		
		setWidget(0, 1, list);
		
		applyTooltipToComponent(list.getElement());	// #FIXME is this the correct place?
		
		// init Activation
		activateInput(isActivated());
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
		// Covers the period before provideRemoteValues has built the selector.
		if(list!=null)
		{
			list.setEnabled(active);
		}
	}
	
	// **************************************************************
	// ******************** Values and Selection ********************
	// **************************************************************
	
	/**
	 * changeValue
	 * 
	 * @param selectedItems
	 */
	private void changeValue(Collection<SpiritItem> selectedItems)
    {
		// delete XML
    	while(getElementNode().getChildNodes().getLength()!=0)
    	{
    		// Removes every child, not only "selected" elements, so any other child content of
    		// this element is dropped on each change.
    		getElementNode().removeChild(getElementNode().getFirstChild());
    	}
    	
    	// create new XML
    	for(SpiritItem selectedItem : selectedItems)
    	{	
    		Element selected = getElementNode().getOwnerDocument().createElement("selected");
    		// Each item's object must be a String, or this cast throws.
    		selected.setAttribute("value", (String)selectedItem.getObject());
    		getElementNode().appendChild(getElementNode().getOwnerDocument().importNode(selected, true));
    	}
    }
	
	/**
	 * provide values
	 * 
	 */
	protected void provideRemoteValues(String[][] remote_result) 
	{
		// create
		List<SpiritItem> from_data = new ArrayList<SpiritItem>();
		List<SpiritItem> to_data = new ArrayList<SpiritItem>();
		
		addLinkedValues(from_data, to_data);
		// Linked selections fill the front of to_data; linked_count marks where they end, so the
		// check below compares only against those items.
		int linked_count = to_data.size();
		
    	NodeList childs  = getElementNode().getChildNodes();
    	
    	if(remote_result != null)
		{	
	    	if(childs != null)
	    	{
	    		for(int i=0; i<childs.getLength(); i++)
	    		{
	    			if(childs.item(i).getNodeName().equals("selected"))
	    			{
	    				String selected_value = childs.item(i).getAttributes().getNamedItem("value").getNodeValue();
	    				
	    				// selections already restored from a linked entry are not added again
	    				boolean is_linked = false;
	    				for(int y=0; y<linked_count; y++)
	    				{
	    					if(selected_value.equals(to_data.get(y).getObject()))
	    					{
	    						is_linked = true;
	    					}
	    				}
	    				if(is_linked)
	    				{
	    					continue;
	    				}
	    				
	    				boolean is_valid = false;
	    				
	    				// A stored value that matches several remote rows adds one chosen item per
	    				// row; a value that matches none goes to the invalid branch.
	    				for(int x=0; x<remote_result.length; x++)
	    				{
	    					if(remote_result[x][1].equals(selected_value))
	    					{
	    						to_data.add(new SpiritItem(getLanguageProperties().getString(remote_result[x][0]), remote_result[x][0], remote_result[x][1]));
	    						is_valid = true;
	    					}
	    				}
	    				
	    				// keep selections that are no longer offered, marked as invalid
	    				if(!is_valid)
	    				{
	    					to_data.add(new SpiritItem(selected_value, selected_value, selected_value, is_valid));
	    				}
	    			}
	    		}
	    	}
		}
    	
    	if(remote_result != null)
    	{
	    	// from_data gets every remote row after any linked options, so a value offered both
	    	// ways appears twice until sort collapses equal labels.
	    	for(int i=0; i<remote_result.length; i++)
			{
	    		from_data.add(new SpiritItem(getLanguageProperties().getString(remote_result[i][0]), remote_result[i][0], remote_result[i][1]));
			}
    	}
    	
    	// The chosen list keeps XML order, with linked items first, and is neither sorted nor
    	// de-duplicated; only the offered list goes through sort.
    	createItemSelector(sort(from_data), to_data);
	}
	
	// sorts by label; items with equal labels collapse to one
	private Collection<SpiritItem> sort(List<SpiritItem> from_data)
	{	
		HashMap<String, SpiritItem> sortMap = new HashMap<String, SpiritItem>();
		
		for(SpiritItem item : from_data)
		{
			// A later item with the same label replaces the earlier one, so labels B, A, B yield A
			// and then the second B; TreeMap then orders the keys by String natural order, which
			// is case-sensitive and puts upper case before lower case.
			sortMap.put(item.getLabel(), item);
		}
		
		TreeMap<String, SpiritItem> sorted_map = new TreeMap<String, SpiritItem>(sortMap);
			
		return sorted_map.values();
	}
	
	/**
	 * add linked values
	 * 
	 * @param from_data
	 * @param to_data
	 */
	private void addLinkedValues(List<SpiritItem> from_data, List<SpiritItem> to_data)
	{		
		// values
		String source = null;
		String target = null;
		
		// change link to value
		if(link!=null && link.length()!=0)
		{
			String[] sourceTarget = link.split("=");
			// The link must contain "="; the text before the first "=" is the source field and the
			// text after it, up to any further "=", is the target key.
			source = sourceTarget[0];
			target = sourceTarget[1];
		}
		else
		{
			return;
		}
		
		// compare link to key
		if(target==null || !target.equals(((Element)getElementNode()).getAttribute("key")))
		{
			return;
		}
		
		// children
		NodeList childs  = getElementNode().getChildNodes();
		
		// entry 
		Node entry = getElementNode().getParentNode();
		
		// configuration
		Node configurationNode = entry.getParentNode();
		
		// creation
		if(configurationNode.getNodeName().equals("creation"))
		{
			// The configuration node is normally the element's grandparent, but under a "creation"
			// node it is one level higher.
			configurationNode = configurationNode.getParentNode();
		}
				
		// config
		ConfigNode configNode = new ConfigNode(configurationNode);
		
		// entry
		ConfigEntry[] entries = configNode.getConfigEntries();
		
		// iterate entries
		for(int i=0; i<entries.length; i++)
		{
			String value = null;
			
			try
			{
				// An entry whose lookup throws or returns null is skipped.
				value = entries[i].getStringValue(source);
			}
			catch(Exception e)
			{
				// ignore
			}
			
			if(value!=null)
			{
				// add
				from_data.add(new SpiritItem(getLanguageProperties().getString(value), value, value));
				
				// add selected
				if(childs != null)
			    {
					for(int x=0; x<childs.getLength(); x++)
		    		{
						if(childs.item(x).getNodeName().equals("selected"))
		    			{
							String selected_value = childs.item(x).getAttributes().getNamedItem("value").getNodeValue();
							
							if(value.equals(selected_value))
							{
								// The entry value is matched against each "selected" child, so
								// duplicated children add duplicated chosen items.
								to_data.add(new SpiritItem(getLanguageProperties().getString(value), value, value));
							}
		    			}
		    		}
			    }
			}
		}
	}
	
	/**
	 * addValue
	 * @param value
	 */
	public void addValue(String value)
	{
		// Only the offered side changes; this needs the selector, so it works only after
		// provideRemoteValues has run.
		list.addFromData(new SpiritItem(getLanguageProperties().getString(value), value, value));
	}
	
	/**
	 * remove value
	 * @param value
	 */
	public void removeValue(String value)
	{
		// Takes the value off both the offered and the chosen side of the selector.
		list.removeFromData(value);
		list.removeToData(value);
	}
}
