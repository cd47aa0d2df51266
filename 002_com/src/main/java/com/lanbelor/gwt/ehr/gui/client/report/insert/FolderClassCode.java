/*
 * A one-cell widget that shows a folder classification code either as a read-only tooltip label or
 * as a value-set list box, switching between them with changeToEdit and changeToView. The
 * constructor builds the list box from the XDS folder code set and preselects the given code. Once
 * the list has loaded, it adds that code if the set lacks it and removes the excluded code. The
 * label and the selection field hold the committed value, which changeToView(true) copies from the
 * list box. The constructor places nothing in the cell, so one of the two switch methods must be
 * called before anything is shown.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.Collection;

public class FolderClassCode extends Grid implements LanguageChangeListener {
	
	private IHEClassificationClientDto folderClassCodeSelection = null;
	
	/**
	 * After the list loads this code is removed, using an item built with this one string as
	 * label, value and object.
	 */
	private String folderClassCodeExclusion = null;
	
	private SpiritTooltipLabel labelDataFolderCode = null;
	
	private SpiritValueSetListBox comboFolderTypeCode = null;
	
	/**
	 * Only the list box change handler sets this flag, and no method in this class sets it back to
	 * false.
	 */
	private boolean isDataModified = false; 
	
	public FolderClassCode(IHEClassificationClientDto folderClassCodeSelection,
			String folderClassCodeExclusion) {
		super(1, 1);
		
		setCellPadding(0);
		setCellSpacing(0);
		
		this.folderClassCodeSelection = folderClassCodeSelection;
		this.folderClassCodeExclusion = folderClassCodeExclusion;
		// On any exception the stack trace is printed and construction continues, so the fields
		// may stay null; the language methods check the list box for null for this reason.
		try {
			String selectedValue = null;
			if (folderClassCodeSelection != null) {
				selectedValue = folderClassCodeSelection.getNodeRepresentation();
			}
			this.comboFolderTypeCode = new SpiritValueSetListBox(
					CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes, null,
					selectedValue);
			
			this.comboFolderTypeCode.setWidth("300px");
			this.comboFolderTypeCode.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
				@Override
				public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
					// Runs after the items have loaded, so containsValue sees the full set; adding
					// a missing preselected code keeps a value from outside the set selectable.
					if (FolderClassCode.this.folderClassCodeSelection != null) {
						if (!FolderClassCode.this.comboFolderTypeCode.containsValue(FolderClassCode.this.folderClassCodeSelection.getNodeRepresentation())) {
							FolderClassCode.this.comboFolderTypeCode.addObject(FolderClassCode.this.folderClassCodeSelection.getValue(),
									FolderClassCode.this.folderClassCodeSelection.getNodeRepresentation(),
									FolderClassCode.this.folderClassCodeSelection);
						}
					}
					
					if (FolderClassCode.this.folderClassCodeExclusion != null) {
						FolderClassCode.this.comboFolderTypeCode.removeItem(new SpiritListBoxItem(FolderClassCode.this.folderClassCodeExclusion, FolderClassCode.this.folderClassCodeExclusion, FolderClassCode.this.folderClassCodeExclusion));
					}
				}
			});
			
			this.comboFolderTypeCode.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					isDataModified = true;
				}
			});
			
			// This overrides the 300px width set earlier.
			this.comboFolderTypeCode.setWidth("270px");
			
			this.labelDataFolderCode = new SpiritTooltipLabel("", "");
			this.labelDataFolderCode.setStyleName("label_normal");
			setTextToLabel(folderClassCodeSelection, this.labelDataFolderCode);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTextToLabel(IHEClassificationClientDto dto, SpiritTooltipLabel label) {
		if (dto == null) {
			label.setText("");
			label.setTooltipText(null);
		}
		else {
			setTextToLabel(dto.getValue(), label);
			// The tooltip is the node representation, a newline, then the first schema entry, so
			// getSchema must return at least one element; for code X and schema S it reads "X\nS".
			label.setTooltipText(dto.getNodeRepresentation() + "\n" + dto.getSchema()[0]);
		}
	}
	
	private void setTextToLabel(String text, Label label) {
		if (text == null) {
			label.setText("");
		}
		else {
			label.setText(text);
		}
	}
	
	public SpiritTooltipLabel getLabel() {
		return this.labelDataFolderCode;
	}
	
	public SpiritTranslatableListBox getListBox() {
		return this.comboFolderTypeCode;
	}
	
	public void changeToEdit() {
		// With no committed selection the list box is matched by the label text, which the
		// constructor sets to the empty string; otherwise it is matched by the stored code.
		if (this.folderClassCodeSelection == null) {
			this.comboFolderTypeCode.setSelectedLabel(this.labelDataFolderCode.getText());
		}
		else {
			String code = this.folderClassCodeSelection.getNodeRepresentation();
			this.comboFolderTypeCode.setSelectedValue(code);
		}
		setWidget(0, 0, this.comboFolderTypeCode);
	}
	
	/**
	 * With rewrite false the label and selection keep their earlier values and any choice made in
	 * the list box is only hidden; with true the selected object is cast to
	 * IHEClassificationClientDto, and a null selection clears the tooltip.
	 */
	public void changeToView(boolean rewrite) {
		if (rewrite) {
			this.labelDataFolderCode.setText(this.comboFolderTypeCode.getSelectedLabel());
			this.folderClassCodeSelection = (IHEClassificationClientDto)this.comboFolderTypeCode.getSelectedObject();
			this.labelDataFolderCode.setTooltipText(this.folderClassCodeSelection == null ? null
					: this.folderClassCodeSelection.getNodeRepresentation() + "\n" + this.folderClassCodeSelection.getSchema()[0]);
		}
		setWidget(0, 0, this.labelDataFolderCode);
	}
	
	/**
	 * Clear validation failed border around data entry field.
	 */
	public void clearValidationBorder() {
		this.comboFolderTypeCode.removeStyleName("validationFailedBorder");
	}
	
	/**
	 * Mark the field which need to be re-entered by the user. If this is
	 * used then {@link #clearValidationBorder()} should be called properly.
	 */
	public void setValidationFailed() {
		// addStyleName keeps the other style names, and clearValidationBorder removes only this
		// one.
		this.comboFolderTypeCode.addStyleName("validationFailedBorder");
	}
	
	public void setEnabled(boolean enabled) {
		this.comboFolderTypeCode.setEnabled(enabled);
	}
	
	public boolean isDataModified() {
		return this.isDataModified;
	}

	/**
	 * Only the language code reaches the list box; direction and properties are not used.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		if (this.comboFolderTypeCode != null)
			this.comboFolderTypeCode.changeLanguage(selectedLanguageCode);
	}

	/**
	 * Same as the initial-language call: the list box is relabelled for the new code only.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		if (this.comboFolderTypeCode != null)
			this.comboFolderTypeCode.changeLanguage(selectedLanguageCode);
	}
}
