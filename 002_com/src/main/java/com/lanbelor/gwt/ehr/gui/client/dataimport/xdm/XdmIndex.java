/*
 * Shows an uploaded XDM's index page in an iframe in row 0 and an import button in row 2, with row
 * 1 empty. showIndex swaps in a new frame loading XdmIndexRequestService for the given id and
 * remembers that id. The button passes the id to every registered XdmListener's onImport. After
 * each load, the frame height grows to the page's scroll height, never below 500 px.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class XdmIndex extends Grid implements LanguageChangeListener
{
	/**
	 * This is the id last shown. showIndex(null) returns before assigning, so the previous id
	 * stays.
	 */
	private String id = null;
	
	private IndexFrame frame = null;
	
	private Button importButton = null;
	
	/**
	 * Listeners are called in the order they were added. Duplicates are kept, so a listener added
	 * twice is called twice.
	 */
	private List<XdmListener> listeners = new ArrayList<XdmListener>();
	

	public XdmIndex() throws Exception
	{
		super(3, 1);
		setCellSpacing(0);
		setCellPadding(0);
		setSize("1024px", "100%");
		
		importButton = new Button("import");
		importButton.addClickHandler
		(
			new ClickHandler()
		    {
		      	public void onClick(ClickEvent event)
		     	{
		      		for (int i=0; i < listeners.size(); i++)
		      		{
		      			// The current id may be null if showIndex has never been given a non-null
		      			// id.
		      			listeners.get(i).onImport(id);
		      		}
		      	}
		    }
		);
		
		Grid importButtonGrid = EhrConstants.createControlGrid(2);
		// The button sits in column 1 of the control grid.
		importButtonGrid.setWidget(0, 1, importButton);
		setWidget(2, 0, importButtonGrid);
	}

	
	public void addXdmListener(XdmListener listener)
	{
		listeners.add(listener);
	}
	 
	
	public void removeXdmListener(XdmListener listener)
	{
		// List.remove drops only the first matching entry.
		listeners.remove(listener);
	}
	
	
	public String getIndexID()
	{
		return id;
	}
	
	
	public void showIndex(String id)
	{
		// The old frame is removed even when id is null, so showIndex(null) empties row 0.
		if (frame != null)
		{
			remove(frame);
		}
		
		if (id == null)
		{
			return;
		}
			
		this.id = id;
		
		// Every call builds a new frame, so even the same id reloads the page.
		frame = new IndexFrame(GWT.getModuleBaseURL()+"XdmIndexRequestService?action=index&id="+id);
		frame.addLoadHandler
		(
				new LoadHandler()
				{
			        public void onLoad(LoadEvent event)
			        {
			        	int height = getContentSize(IFrameElement.as(frame.getElement()));
			        	
			        	// For example, content 320 px high gives a 500 px frame, while 900 px
			        	// stays 900 px.
			        	if (height < 500)
			        	{
			        		height = 500;
			        	}
			          	frame.setHeight(height+"px");
			        }
				}
		);
		
		setWidget(0, 0, frame);
	}
	
	
	public static native int getContentSize(IFrameElement frame)/*-{
    	return frame.contentWindow.document.body.scrollHeight;
  	}-*/;
	
	
	
	class IndexFrame extends Frame 
  	{
		public IndexFrame(String url) 
		{
			this.setUrl("");
			this.setUrl(url);
			this.setSize("1024px", "100%");
			// The border is removed so the frame blends into the page.
			IFrameElement.as(getElement()).setFrameBorder(0);
		}
		protected void onUnload() 
		{
			super.onUnload();
		}
	}
	
	
	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(mainLanguageProperties);
	}


	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(mainLanguageProperties);
	}
	
	
	/**
	 * Sets the User Interface Elements to the current Language
	 * @param mainLanguageProperties	-	the actual Language
	 */
	private void changeLanguage(LanguageProperties mainLanguageProperties) 
	{
		importButton.setText(mainLanguageProperties.getString("xdm.import.button"));
	}
}
