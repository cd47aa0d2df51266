/*
 * Base for a section whose content is a list of subsections of type S, held in a data object of
 * the shared SectionWithSubSection type. The subsection editors live in a panel that is added
 * hidden below the title and toggled by title clicks. getSection rebuilds the data object's
 * subsection list from getSubSectionList, and setSection with the data object hands its list to
 * the abstract list overload.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritSplittedInputPanel;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.List;

public abstract class SectionWithSubSection<S extends Section> extends SectionBase<com.lanbelor.cda.base.data.section.base.SectionWithSubSection> {
	protected SpiritSplittedInputPanel pnlSection;

	public abstract void clearComponents() throws Exception;
	public abstract void setSection(List<S> lstSubSection) throws Exception;
	protected abstract List<S> getSubSectionList() throws Exception;

	public SectionWithSubSection(String strName, boolean bolRequiredSection, com.lanbelor.cda.base.data.section.base.SectionWithSubSection objSection) throws Exception {
		super(strName, bolRequiredSection, objSection);
		pnlSection = new SpiritSplittedInputPanel();
		// The body starts hidden; onClick toggles it.
		pnlSection.setVisible(false);
		this.add(pnlSection);
	}

	@Override
	public com.lanbelor.cda.base.data.section.base.SectionWithSubSection getSection() throws Exception{
		// Clearing before addAll replaces the stored list, so repeated calls do not collect
		// duplicates.
		objSection.getSubSectionList().clear();
		objSection.getSubSectionList().addAll(this.getSubSectionList());

		// An empty list yields null; otherwise the code is looked up again in the section type
		// codes by its current value, which must be set, and the title is translated from strName.
		if(!objSection.getSubSectionList().isEmpty()){
			objSection.setCode(
					FormsMapper.getCode(
							SchemeSetDefinition.SectionTypeCodes, 
							objSection.getCode().getCode()));
			
			objSection.setTitle(MainForm.getInstance().getLanguageProperties().getString(this.strName));
			return objSection;
		}else{
			return null;
		}
	}

	@Override
	public void setSection(com.lanbelor.cda.base.data.section.base.SectionWithSubSection objSection) throws Exception {
		// Only the subsection list is read from the given object; the held objSection is not
		// replaced.
		setSection(objSection.getSubSectionList());
	}

    @Override
    public void onClick(ClickEvent event) {
        if(this.pnlSection.isVisible()){
            this.pnlSection.setVisible(false);
        }else{
            this.pnlSection.setVisible(true);
        }
    }  
}
