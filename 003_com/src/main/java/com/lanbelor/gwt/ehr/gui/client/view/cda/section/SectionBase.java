/*
 * Abstract base for a collapsible form section bound to a CDA section object S. The constructor
 * adds a title panel whose clicks are forwarded to the subclass onClick, and subclasses add their
 * body widgets below it. A subclass must call one of the initSectionStatus overloads once its
 * widgets exist, because the status is worked out from hasContent. The overload taking definitions
 * loads a scheme set asynchronously and turns its codes into status context items. Later edits go
 * through changeSectionStatus, and validateSection marks a required but empty section as
 * incomplete.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritStatusContextListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.DateTimeMapper;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritCollabsiblePanel;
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

public abstract class SectionBase<S extends Section> extends FlowPanel implements LanguageChangeListener, SpiritStatusContextListener {
	/**
	 * Data object passed to the constructor; subclasses' getSection write widget values into it
	 * before returning it.
	 */
	protected S objSection;
	protected SpiritCollabsiblePanel pnlTitle;
	protected boolean bolRequiredSection;
	protected boolean bolHasContent;
	/**
	 * Label key shown on the title panel; subclasses also use it to look up the translated section
	 * title.
	 */
	protected String strName;
	protected DateTimeMapper objDateTimeMapper;
	
	public abstract boolean hasContent();	
	public abstract void reset() throws Exception;
	public abstract void onClick(ClickEvent event);
	public abstract S getSection() throws Exception;
	public abstract void setSection(S objSection)  throws Exception;

	/**
	 * Returns the held section object as it is, without copying widget input into it, unlike
	 * getSection.
	 */
	public final S instanceOf() throws Exception{
		return this.objSection;
	}
	
	public SectionBase(String strName, boolean bolRequiredSection, S objSection) throws Exception {
		this.setStyleName("sectionBase");
		this.strName = strName;
		this.bolRequiredSection = bolRequiredSection;
		this.objSection = objSection;
		objDateTimeMapper = new DateTimeMapper();
		// The anonymous subclass routes title clicks to this section's abstract onClick, which
		// subclasses use to show or hide their body.
		pnlTitle = new SpiritCollabsiblePanel(strName, bolRequiredSection){
			@Override
			public void onClick(ClickEvent event) {
				SectionBase.this.onClick(event);
			}	
			
		};
		this.add(pnlTitle);
	}

	/**
	 * Sets the status with no context items; as with the other overload, call it only after
	 * subclass widgets exist, since hasContent reads them.
	 */
	protected void initSectionStatus(){
		this.setSectionStatus(null);
	}
	
	protected void initSectionStatus(CSDefinition objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition){
		// The scheme set loads asynchronously, so the status appears only in the callback; on
		// failure an alert is shown and no status is set.
		VSAccessClient.intance().accessSchemeSet(objCodeSystemDef, objSchemeSetDefinition, new VSAccessAsynch<SchemeSet>() {
			
			@Override
			public void loaded(SchemeSet obj) {
				IteratorCOB<Code> codes = new IteratorCOBImpl(obj.getChilds());
				List<SpiritContextItem> objItemList = new ArrayList<>();
				for(Code c : codes){
					// Each code becomes a context item built from its display text and its code
					// value.
					objItemList.add(new SpiritContextItem(null, c.getDisplay(), c.getCode()));
				}
				SectionBase.this.setSectionStatus(objItemList);
			}
			
			@Override
			public void failed(Throwable loadingError) {
				Window.alert("FormsContextMenuVS - failed to load ValueSet :" + loadingError);
			}
		});
	}
	
	private void setSectionStatus(List<SpiritContextItem> objItemList){
		// Precedence is complete if there is content, else required, else optional; for example a
		// required section with text is complete.
		EnumSectionStatus enumSectionStatus = EnumSectionStatus.optional;	
		if(this.isRequiredSection()){
			enumSectionStatus = EnumSectionStatus.required;
		}
		if(this.hasContent()){
			enumSectionStatus = EnumSectionStatus.complete;
		}
		// Passes this section as the status context listener together with the items.
		this.pnlTitle.setStatusContext(enumSectionStatus, objItemList, this);		
	}
	
	/**
	 * Same precedence as setSectionStatus, but it calls onStatusChange instead of setting context
	 * items; subclasses call it after reset or setSection.
	 */
	protected void changeSectionStatus(){
		EnumSectionStatus enumSectionStatus = EnumSectionStatus.optional;	
		if(this.isRequiredSection()){
			enumSectionStatus = EnumSectionStatus.required;
		}
		if(this.hasContent()){
			enumSectionStatus = EnumSectionStatus.complete;
		}
		this.pnlTitle.onStatusChange(enumSectionStatus);
	}
	
	public String getName(){
		return strName;
	}
	
	public boolean isRequiredSection(){
		return bolRequiredSection;
	}

	/**
	 * This methode check for a REQUIRED section, the section has data.
	 * <br> - If a REQUIRED section has no content, then a values of "false" returns.
	 * <br> - If a Section has CONTENT then a values of "true" returns
	 * <br> - If a section is OPTIONAL, then a values of "true" returns
	 */	
	public boolean validateSection() throws Exception{
		// Optional sections always pass; a required one passes only with content, and a failing
		// one also has its title marked incomplete as a side effect.
		if(this.bolRequiredSection){
			if(!this.hasContent()){
				this.pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	protected DateTimeMapper getDateTimeMapper(){
		return objDateTimeMapper;
	}
	
	/**
	 * JSNI call to a UUID function that must be defined on the host page's window.
	 */
	protected static native String randomUUID()/*-{
    	return $wnd.UUID();	
    }-*/;

    /**
     * Forwards language changes to the title panel only; subclasses relay their language callbacks
     * here.
     */
    protected void changeLanguage(LanguageProperties objLanguageProperties){
		this.pnlTitle.changeLanguage(objLanguageProperties);
    }
}
