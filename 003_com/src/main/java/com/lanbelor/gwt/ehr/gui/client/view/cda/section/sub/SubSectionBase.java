package com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.DateTimeMapper;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * The basic class used for sub section within the application.
 */
public abstract class SubSectionBase extends FlowPanel implements LanguageChangeListener {

	/** The name holding the reference for the specific section. */
	protected String strName;
	/** The title of the current section. */
	private Label lblTitle;
	/** Flag to handle if a section is required or not. */
	protected boolean bolRequiredSection;
	/** Flag to handle if this {@link SubSectionBase} is filled or not. */
	protected boolean bolHasContent;
	/** The internally used date time mapper. */
	protected DateTimeMapper objDateTimeMapper;
	
	/**
	 * Abstract function to check if the current {@link SubSectionBase} has content.
	 * @return boolean				Flag to handle with the current state.
	 */
	public abstract boolean hasContent();
	/**
	 * Abstract function to clear all internal components. 
	 */
	public abstract void clearComponents() throws Exception;
	/**
	 * Abstract function to reset the section to its initial state.
	 */
	public abstract void reset() throws Exception;
	
	/**
	 * Abstract function to get the specific entry out of the internal widgets.
	 * @return Object				The specific entry handled inside the {@link SubSectionBase}.
	 */
	protected abstract Object getEntry() throws Exception;
	/**
	 * Abstract function to validate the specific entry for the current {@link SubSectionBase}.
	 * @param		Object object					The entry whose information has to be checked.
	 * @return boolean								Flag to handle with the correctness.
	 */
	protected abstract boolean validateEntry(Object object) throws Exception;
	/**
	 * Abstract function to add an entry on the {@link SubSectionBase}.
	 * @param		Object object					The entry that should be added to the internal state of {@link SubSectionBase}.
	 * @param		boolean bolIsUpdate				Flag to handle if an entry is added or only updated.
	 */
	protected abstract void addEntry(Object object, boolean bolIsUpdate) throws Exception;
	/**
	 * Abstract function to edit an entry from the {@link SubSectionBase}.
	 * @param		String strId					The identifier of the entry that has to be edited.
	 * @return boolean								Flag to handle if the entry was successfully be edited.
	 */
	protected abstract boolean editEntry(String strId) throws Exception;
	/**
	 * Abstract function to remove an entry from the {@link SubSectionBase}.
	 * @param		String strId					The identifier of the entry which should be removed.
	 * @return boolean								Flag to handle if the entry was successfully been removed.
	 */
	protected abstract boolean removeEntry(String strId) throws Exception;
	
	/**
	 * Constructor of {@link SubSectionBase}.
	 * @param		String strName					The title that should be displayed in front of the {@link SubSectionBase} sub structure.
	 */
	public SubSectionBase(String strName) throws Exception {
		// Initialize the panel
		super();
		// The style is set before the title is added, so the title is styled from the start.
		this.setStyleName("subSectionBase");
		
		// Initialize the internally members
		this.strName = strName;
		
		// The mapper is created here so it exists before a subclass constructor continues.
		// Subclasses reach the same instance through the field or getDateTimeMapper.
		this.objDateTimeMapper = new DateTimeMapper();
		
		// Set the initial title
		this.setTitle();
	}
	
	/**
	 * Function to set the title for the current section.
	 */
	private void setTitle() throws Exception {
		// Check if the title should be set
		if ((this.strName == null) || (this.strName.equals(""))) return;
		
		// Set the title
		this.lblTitle = ComponentUtilities.createHeader7Label(this.strName);
		// The title is added only for a non-empty name; otherwise lblTitle stays null and
		// changeLanguage skips it. It first shows strName as given, and changeLanguage later uses
		// strName as a translation key. It is added before any subclass widget, so it heads the
		// panel.
		this.add(this.lblTitle);
	}
	
	/**
	 * Function to check if a section is required or not.
	 * @return boolean				Flag to handle if an section is required or not.
	 */
	public boolean isRequiredSection() {
		// Nothing in this class assigns the flag, so it stays false unless a subclass sets it.
		// PersonSection reads it in validateEntry.
		return this.bolRequiredSection;
	}
	
	/**
	 * STATIC FUNCTION: Function to generate a new random UUID.
	 */
	protected static native String randomUUID() /*-{
	    function s4() {
	        return Math.floor((1 + Math.random()) * 0x10000)
	                   .toString(16)
	                   .substring(1);
	    }
	    return s4() + s4() + '-' + s4()
	           + '-' + s4()
	           + '-' + s4()
	           + '-' + s4() + s4() + s4();
	}-*/;
	
	/**
	 * Function to change the current language of the  {@link SubSectionBase}.
	 * @param		LanguageProperties objLanguageProperties					The language properties holding the specific translations for the current {@link SubSectionBase}.
	 */
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		// Only set the header label if it is different from null
		if (this.lblTitle != null) this.lblTitle.setText(objLanguageProperties.getString(this.strName));
	}

	/**
	 * Protected function to get the internal date time mapper.
	 * @return DateTimeMapper			The internal date time mapper.
	 */
	protected DateTimeMapper getDateTimeMapper() {
		// This returns the same instance held in the protected field.
		return this.objDateTimeMapper;
	}
}
