/*
 * Base for collapsible header sections: a title panel that shows the section status and an input
 * panel, hidden at first, that a click on the title shows or hides. Subclasses supply the entry
 * model through getEntry, validateEntry and hasContent, while the status logic here reads only
 * hasContent and the required flag, ranking complete over required over optional. Subclasses must
 * call one initSectionStatus variant after building their own widgets, since the status calls
 * hasContent; later updates go through changeSectionStatus.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritStatusContextListener;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritCollabsiblePanel;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritSplittedInputPanel;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderBase extends FlowPanel implements LanguageChangeListener, SpiritStatusContextListener
{
	protected SpiritCollabsiblePanel pnlTitle;
	protected SpiritSplittedInputPanel pnlSection;
	/**
	 * Fixed at construction; it chooses between required and optional status and, in
	 * validateSection, whether an empty section fails.
	 */
	protected boolean bolRequiredSection;
	protected boolean bolHasContent;
	protected String strName;

	public abstract boolean hasContent();	
	public abstract void reset() throws Exception;
	public abstract void clearComponents() throws Exception;

	protected abstract Object getEntry() throws Exception;
	protected abstract boolean validateEntry(Object object) throws Exception;

	protected abstract void addEntry(Object object, boolean bolIsUpdate) throws Exception;
	protected abstract boolean editEntry(String strId) throws Exception;
	protected abstract boolean removeEntry(String strId) throws Exception;
	
	//=================================================================================================================
	
	public HeaderBase(String strName, boolean bolRequiredSection) throws Exception
	{
		setStyleName("sectionBase");
		
		this.strName = strName;
		this.bolRequiredSection = bolRequiredSection;

		// The title panel's click is routed to HeaderBase.onClick, so subclasses can override the
		// toggle.
		pnlTitle = new SpiritCollabsiblePanel(strName, bolRequiredSection)
		{
			public void onClick(ClickEvent event)
			{
				HeaderBase.this.onClick(event);					
			}
		};
		this.add(pnlTitle);
				
		pnlSection = new SpiritSplittedInputPanel();
		// Starts hidden; onClick toggles it while the title stays visible.
		pnlSection.setVisible(false);
		this.add(pnlSection);
	}
	
	protected void initSectionStatus()
	{
		// Sets the status with no context menu items.
		setSectionStatus(null);
	}
	
	protected void initSectionStatus(CSDefinition objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition)
	{	
		// load ValueSet for the given CS definition and SS definition
		VSAccessClient.intance().accessSchemeSet(objCodeSystemDef, objSchemeSetDefinition, new VSAccessAsynch<SchemeSet>()
		{
			@Override
			public void loaded(SchemeSet obj)
			{
			    IteratorCOB<Code> codes   = new IteratorCOBImpl<Code>(obj.getChilds());

			    List<SpiritContextItem> objItemList = new ArrayList<SpiritContextItem>();
			    for(Code c: codes)
			    {
			    	// Each code of the loaded set becomes one context item built from its display
			    	// text and code, with null as first argument.
			    	objItemList.add(new SpiritContextItem(null, c.getDisplay(), c.getCode()));
			    }

				setSectionStatus(objItemList);	
			}

			@Override
			public void failed(Throwable loadingError)
			{
				Window.alert("FormsContextMenuVS - failed to load ValueSet :"+loadingError);
			}
		});		
	}
	
	private void setSectionStatus(List<SpiritContextItem> objItemList)
	{
		// Worked ranking: a required section starts as required and becomes complete once
		// hasContent is true, while an empty optional section stays optional.
		EnumSectionStatus enumSectionStatus = EnumSectionStatus.optional;
		if(isRequiredSection())
			enumSectionStatus = EnumSectionStatus.required;
		if(hasContent())
			enumSectionStatus = EnumSectionStatus.complete;
		
		MainForm.getInstance().logger.info("HeaderBase.setSectionStatus: starting -seetStatusContext...");
		
		pnlTitle.setStatusContext(enumSectionStatus, objItemList, this);
		
		MainForm.getInstance().logger.info("HeaderBase.setSectionStatus: finished -seetStatusContext!");
	}
	
	protected void changeSectionStatus()
	{
		// Same ranking as setSectionStatus, but only the status changes; the context menu items
		// are left as set.
		EnumSectionStatus enumSectionStatus = EnumSectionStatus.optional;
		if(isRequiredSection())
			enumSectionStatus = EnumSectionStatus.required;
		if(hasContent())
			enumSectionStatus = EnumSectionStatus.complete;
		
		pnlTitle.onStatusChange(enumSectionStatus);
	}
	
	public boolean isRequiredSection()
	{
		return bolRequiredSection;
	}	
	
	public boolean validateSection() throws Exception
	{
		// A required section without content fails and is marked incomplete; an optional section
		// always passes here.
		if(bolRequiredSection == true && hasContent() == false)
		{
			pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Every '0' in the template is replaced by one random hexadecimal digit, so the result keeps
	 * the template's length and layout.
	 */
	protected static native String randomUUID()
	/*-{
	    var GUID_template = "00000000-0000-3000-f000-000000000000";

	    // Return a pseudo-random string in UUID layout
	    function generate()
	    {      
	    	var template = GUID_template;
	    	var templateRand = template.replace(/0/g, function() { return Math.floor(Math.random()*16).toString(16); });
	    	
	    	return templateRand;
	    }

	    var random = generate();
	    
	    return random;
	}-*/;
	
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		// Only the title is translated here; subclasses add their own labels after calling this.
		pnlTitle.changeLanguage(objLanguageProperties);
	}
	
	//=================================================================================================================

	public void onClick(ClickEvent event)
	{
		if(pnlSection.isVisible())
			pnlSection.setVisible(false);
		else
			pnlSection.setVisible(true);
	}
}
