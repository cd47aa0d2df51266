/*
 * Section whose content is a single narrative text, edited in a text area that is placed hidden
 * under the title and toggled by clicks on it. The constructor fills the area from the given
 * object and sets the initial status, and each change event re-evaluates the status. getSection
 * writes the trimmed text back into the held object, or returns null when the text is blank.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

public class TextSection extends SectionBase<NarrativeTextSection> 
{
	private TextArea txtDescription;
	
    public TextSection(String strName, boolean bolRequiredSection, NarrativeTextSection objSection) throws Exception
    {
    	super(strName, bolRequiredSection, objSection);
        txtDescription = new TextArea();
        txtDescription.setStyleName("section-TextArea");
        txtDescription.setVisible(false);
        // Set before initSectionStatus so the initial status already reflects any existing
        // narrative text.
        txtDescription.setText(objSection.getNarrativeText());
        this.add(txtDescription);
        txtDescription.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                try{
                    // Same precedence as the base class; for example, clearing the text of a
                    // required section changes its status from complete back to required.
                    if(hasContent()){
                        pnlTitle.onStatusChange(EnumSectionStatus.complete);
                    }else if(isRequiredSection()){
                        pnlTitle.onStatusChange(EnumSectionStatus.required);
                    }else{
                        pnlTitle.onStatusChange(EnumSectionStatus.optional);
                    }
                }catch(Exception e){
                    // Errors are only printed, so a failed update leaves the previous status
                    // shown.
                    e.printStackTrace(); 
                }
            }
        });
		initSectionStatus();
    }
    
    @Override
    public void onClick(ClickEvent event) {
        if(txtDescription.isVisible()){
            txtDescription.setVisible(false);
        }else{
            txtDescription.setVisible(true);
        }
    }    

	/**
	 * Handles the initial language the same way as a later change.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguageCode, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguageCode, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
	}

	@Override
	public void onStatusContextSelect(String strItemValue) {
		// This section offers no context items, so any selection only shows an error popup.
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");	
	}

	@Override
	public boolean hasContent() {
		// Text of only whitespace counts as empty, so "  " gives false.
		if(!txtDescription.getText().trim().equals("")){
			return true;
		}
		return false;
	}

	@Override
	public void reset() throws Exception {
		txtDescription.setText("");
		// Recomputes the status so the title matches the now empty text.
		this.changeSectionStatus();
	}

	@Override
	public NarrativeTextSection getSection() throws Exception {		
		String strText = txtDescription.getText();
		// The stored text is trimmed, so " note " is saved as "note"; blank input returns null
		// instead of the object.
		strText = strText != null ? strText.trim() : null;
		if(strText != null && !strText.equals("")){
			objSection.setNarrativeText(strText);
			
			// Looks the code up again in the section type codes by its current value, which must
			// already be set.
			objSection.setCode(
					FormsMapper.getCode(
							SchemeSetDefinition.SectionTypeCodes, 
							objSection.getCode().getCode()));
			
			objSection.setTitle(MainForm.getInstance().getLanguageProperties().getString(strName));
			return objSection;
		}else{
			return null;	
		}
	}

	@Override
	public void setSection(NarrativeTextSection objSection) throws Exception {
		// Replaces only the text and the shown status; the held objSection is kept, so getSection
		// still writes into the constructor's object.
		txtDescription.setText(objSection.getNarrativeText());
		this.changeSectionStatus();
	}
}
