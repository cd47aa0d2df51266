/*
 * Base for sections whose content is a list of CDA entries, kept in the model section objSection
 * that SectionBase holds. Subclasses map widgets to entries through the abstract methods.
 * getSection copies their getEntryList into the model and returns it, or null when there are no
 * entries. setSection sends the model's entries back through setSectionEntries. The input panel
 * starts hidden, and onClick toggles it.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritSplittedInputPanel;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.List;

public abstract class EntrySection<E extends Entry> extends SectionBase<com.lanbelor.cda.base.data.section.base.EntrySection> {

	/**
	 * Subclasses lay out their input widgets in this panel.
	 */
	protected SpiritSplittedInputPanel pnlSection = new SpiritSplittedInputPanel();
	
	/********************************************************************************************/

	public EntrySection(String strName, boolean bolRequiredSection, com.lanbelor.cda.base.data.section.base.EntrySection objSection) throws Exception {
		super(strName, bolRequiredSection, objSection);

		// The panel stays hidden until the first click opens it.
		pnlSection.setVisible(false);

		add(pnlSection);
	}

	/********************************************************************************************/

	public abstract void setSectionEntries(List<E> objEntryList) throws Exception;

	protected abstract E getEntry() throws Exception;

	protected abstract List<Entry> getEntryList() throws Exception;
	
	protected abstract boolean validateEntry(E objEntry) throws Exception;

	protected abstract void addEntry(E objEntry, boolean bolIsUpdate, boolean bolIsEditable) throws Exception;

	protected abstract boolean editEntry(String strId) throws Exception;

	protected abstract boolean removeEntry(String strId) throws Exception;

	/********************************************************************************************/

	public abstract void clearComponents() throws Exception;
	
	/********************************************************************************************/
	
	public com.lanbelor.cda.base.data.section.base.EntrySection getSection() throws Exception {
		
		// The model's entries are replaced on every call, so a null or empty list from the
		// subclass leaves the section with no entries.
		List<Entry> objEntryList = getEntryList();
		
		// Held entries are always replaced by the subclass's current list. Null or empty
		// leaves none.
		objSection.getEntryList().clear();
		if (objEntryList != null) {
			objSection.getEntryList().addAll(objEntryList);
		}

		/********************************************************************************************/

		if (objSection.getEntryList().isEmpty() == false) {
			// The code is looked up again in the section type codes by its current code value, and
			// the title is set from the localized name. objSection.getCode() must be non-null
			// here.
			objSection.setCode(FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, objSection.getCode().getCode()));
			objSection.setTitle(MainForm.getInstance().getLanguageProperties().getString(strName));
			return objSection;
		}
		else {
			return null;
		}
		
	}

	public void setSection(com.lanbelor.cda.base.data.section.base.EntrySection objSection) throws Exception {
		// The list is passed on unchanged, so null or an empty list is handled by the subclass.
		setSectionEntries(objSection.getEntryList());
	}
	
	/**
	 * Each click flips the panel between hidden and shown.
	 */
	public void onClick(ClickEvent event) {
		
		if (pnlSection.isVisible()) {
			pnlSection.setVisible(false);
		}
		else {
			pnlSection.setVisible(true);
		}

	}

}
