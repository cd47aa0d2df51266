/*
 * Builds a one-cell context-menu grid listing each configured custom content creator whose
 * "Content Creator active" flag is true, and opens a form filler for the chosen one. The
 * constructor reads the configuration, turns each active entry into a menu item that carries its
 * ConfigEntry as data object, and attaches a selection listener. On selection the menu is hidden
 * and the entry, together with the listener stored by setFormSubmissionListener, is passed to the
 * portal main panel. hasItems tells callers whether a non-empty menu was built.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;

import java.util.ArrayList;
import java.util.List;

public class ContentCreatorContextMenu extends SpiritContextGrid
{
	
	private FormSubmissionListener formListener = null;
	private SpiritContextMenu	menu		= null;
	
	public ContentCreatorContextMenu(Configuration portalConfiguration) throws Exception
	{
		super(1,1);
		
		setCellPadding(0);
		setCellSpacing(0);
		
		// The query returns entries under the given path that contain the "Content Creator active"
		// key; the flag's actual value is still checked per entry below.
		ConfigEntry[] customContentCreators = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[] {"Content Creator","Custom Content Creator Creation"}, "Content Creator active");		
		
		// With no matching entries the constructor returns before creating the menu, so menu stays
		// null, nothing is attached and hasItems returns false.
		if(customContentCreators == null || customContentCreators.length == 0)
			return;
		
		List<SpiritContextItem> items = new ArrayList<SpiritContextItem>();
		
		for(ConfigEntry customContentCreator :customContentCreators)
		{
			if(customContentCreator.getBooleanValue("Content Creator active"))
			{
				String name = customContentCreator.getStringValue("Name");
				
				SpiritContextItem menuItem = new SpiritContextItem(null, name, name, customContentCreator);
				items.add(menuItem); 	
				// Every active creator is followed by a default-constructed item, so two active
				// creators give a list of four items.
				items.add(new SpiritContextItem());
			}
				
		}
		
		menu = new SpiritContextMenu(items);
		menu.addSpiritContextMenuListener(new SpiritContextMenuListener(){
			
			public void onContextItemSelect(SpiritContextItem selectdItem) {
				
				// Hide Context Menu immediately !
				menu.hide(); 
				
				// Get the ConfigEntry Object from the selected Item
				ConfigEntry config = (ConfigEntry)selectdItem.getDataObject();
					
				// check the ConfigEntry Object
				if(config == null)
					return;
				
				
				// Create a FormFiller
				try
				{
					// formListener is read at selection time, not at construction, so a listener
					// set later through setFormSubmissionListener is the one used.
					PortalMainPanel.getInstance().showFormFiller(null,null, formListener, config);
				}
				catch(ConfigurationException e)
				{
					// A configuration failure while opening the form filler is shown as an error
					// popup containing the exception's stack trace as text.
					new SpiritMessagePopup(true).showError("Custom Content Creator Error", SpiritMessagePopup.convertStackTraceToString(e), null, null);				
				}
					
			}}
		);
		
		addSpiritContextMenu(menu);		
		
	}
	
	public void setFormSubmissionListener(FormSubmissionListener formListener)
	{
		this.formListener  = formListener;
	}
	
	
	public boolean hasItems()
	{
		// A null menu means the constructor returned early because no creator entries were found.
		if(menu == null)
			return false;
		
		return (menu.getMenuItemCount() == 0)?false:true;
	}
}
