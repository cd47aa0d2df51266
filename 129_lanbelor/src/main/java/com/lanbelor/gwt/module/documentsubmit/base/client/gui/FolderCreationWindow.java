/*
 * Builds a modal window where the user enters a new folder's name, description and class code,
 * then turns those entries into a FolderClientDto. The constructor opens the window, adds three
 * validated fields and a footer with OK and CANCEL. The caller's OK handler is registered before
 * the window's own handler, so it runs first and can call getFolder, which validates again and
 * returns null if any field fails. OK closes the window only when all three fields pass; CANCEL
 * always closes it.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialTextArea;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The window folder creation window.
 */
public class FolderCreationWindow extends MaterialWindow {

	/**
	 * Kept as a field so the OK handler and getFolder can validate and read the name after the
	 * constructor returns.
	 */
	private MaterialTextBox folderName = null;
	
	private MaterialTextArea folderDescription = null;
	
	/**
	 * Its value is a list of Code, but only the first entry is checked and used.
	 */
	private SpiritValueSetMaterialComboBox folderClassCode = null;
	
	/**
	 * The folder creation window.
	 * 
	 * @param language The language to use. 
	 * @param okClickHandler The click handler to communicate back the result. 
	 */
	public FolderCreationWindow(final LanguageEvent language, final ClickHandler okClickHandler) {
		setPadding(10);
		setOverlay (true);

		/// add an icon to the window toolbar
		MaterialIcon mi = new MaterialIcon(IconType.CREATE_NEW_FOLDER);
		mi.setMarginLeft(10);
		getToolbar().add(mi);
		
		setTitle(language.getLanguageProperties().getString("document.source.create.folder"));
		open ();
		
		
		// setup some basic control stuff
		folderName = new MaterialTextBox();
		folderName.setLabel(language.getLanguageProperties().getString ("document.source.subject"));
		folderName.setLength(60);
		folderName.addValidator(new AbstractValidator<String>("") {
			// Set by isValid so that getInvalidMessage, which receives only a key, can tell which
			// rule failed for the last value checked.
			private String value;
			public int getPriority() { return 0; }
			@Override
			public boolean isValid(String value) {
				this.value = value;
	            // Length is measured after trimming: "   " trims to 0 and gets the mandatory
	            // message, 61 non-blank characters get the too-long message, and exactly 60
	            // passes.
	            if (value == null || value.trim().length() == 0) return false;
	            if (value.trim().length() > 60) return false;
	            return true;
	        }

	        public String getInvalidMessage(String key) {
	        	if (value == null || value.trim().length() == 0) return language.getLanguageProperties().getString ("general.field.mandatory");
	            if (value.trim().length() > 60) return language.getLanguageProperties().getString("general.field.input.to.long");
	            return "";
	        }
		});
		
		folderDescription = new MaterialTextArea();
		folderDescription.setLabel(language.getLanguageProperties().getString ("document.source.description"));
		folderDescription.setLength(120);
		// Same two rules as the name field, with a limit of 120 trimmed characters.
		folderDescription.addValidator(new AbstractValidator<String>("") {
			private String value;
			public int getPriority() { return 0; }
			@Override
			public boolean isValid(String value) {
				this.value = value;
	            if (value == null || value.trim().length() == 0) return false;
	            if (value.trim().length() > 120) return false;
	            return true;
	        }

	        public String getInvalidMessage(String key) {
	        	if (value == null || value.trim().length() == 0) return language.getLanguageProperties().getString("general.field.mandatory");
	            if (value.trim().length() > 120) return language.getLanguageProperties().getString("general.field.input.to.long");
	            return "";
	        }
		});

		folderClassCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes);
		folderClassCode.setLabel(language.getLanguageProperties().getString ("document.source.folder.code"));
		// Code labels are requested in "en" whatever language was passed in.
		folderClassCode.changeLanguage("en");
		
		folderClassCode.addValidator(new AbstractValidator<List<Code>>("") {
			private List<Code> value;
			public int getPriority() { return 0; }
			@Override
			public boolean isValid(List<Code> value) {
				this.value = value;
	            // An empty or null list, or a first code whose getCode is null, fails and shows
	            // the mandatory message.
	            if (value == null || value.size() == 0 ||value.get(0).getCode () == null) return false;
	            return true;
	        }

	        public String getInvalidMessage(String key) {
	        	if (value == null || value.size() == 0 ||value.get(0).getCode () == null) return language.getLanguageProperties().getString("general.field.mandatory"); 
	            return "";
	        }
		});
		
		add(folderName);
		add(folderDescription);
		add(folderClassCode);
		
		
		/// add the OK and CANCLE button
		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		
		MaterialButton buttonOk = new MaterialButton ("OK");
		buttonOk.setMargin(10);
		buttonOk.setBackgroundColor(Color.BLUE);
		buttonOk.setTextColor(Color.WHITE);
		buttonOk.setWaves(WavesType.LIGHT);
		// The caller's handler gets the same ClickEvent but no data, so it must call getFolder
		// itself and treat null as invalid input.
		buttonOk.addClickHandler (okClickHandler);
		buttonOk.addClickHandler (new ClickHandler () {
			@Override
			public void onClick(final ClickEvent event) {
				// Each validate call sits before the && so that all three fields are validated and
				// show their messages, even after an earlier field has failed.
				boolean valid = folderName.validate();
				valid = folderDescription.validate() && valid;
				valid = folderClassCode.validate() && valid;
				// On invalid input the window stays open so the user can correct the fields.
				if (valid) close();
			}
		});


		MaterialButton buttonCancel = new MaterialButton ("CANCEL");
		buttonCancel.setMargin(10);
		buttonCancel.setBackgroundColor(Color.WHITE);
		buttonCancel.setTextColor(Color.BLUE);
		buttonCancel.setWaves(WavesType.LIGHT);
		buttonCancel.addClickHandler (new ClickHandler () {
			@Override
			public void onClick(final ClickEvent event) {
				close();
			}
		});
		
		footer.add (buttonOk);
		footer.add (buttonCancel);
		
		add (footer);
	}

	
	/**
	 * The folder.
	 * 
	 * @return The new folder object.
	 */
	public FolderClientDto getFolder() {
		// Validation is repeated because getFolder can run from the caller's OK handler before the
		// window's own handler has checked the fields.
		boolean valid = folderName.validate();
		valid = folderDescription.validate() && valid;
		valid = folderClassCode.validate() && valid;
		if (!valid) return null;

		FolderClientDto folder = new FolderClientDto();
		// Marks the folder as one to be created rather than an existing folder.
		folder.setCreateFolder(true);
		folder.setName(folderName.getText());
		folder.setDescription(folderDescription.getText());
		ArrayList<IHEClassificationClientDto> folderClassification = new ArrayList<IHEClassificationClientDto>();
		// The code list always has exactly one entry, built from the combo box's single selected
		// value.
		folderClassification.add(getIHEClassification(folderClassCode.getSingleValue()));
		folder.setCodeList(folderClassification);

		return folder;
	}

	
	/**
	 * @private Create a IHEClassificationClientDto based on a given code.
	 *
	 * @param code The Code to use.
	 * @return The IHEClassificationClientDto.
	 */
	private IHEClassificationClientDto getIHEClassification(final Code code) {
		// Returns null for a missing code or one without a code value instead of building an empty
		// classification.
		if (code == null || code.getCode() == null) return null;

		IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
		iheClassification.setNodeRepresentation(code.getCode());
		iheClassification.setValue(code.getDisplay());
		// The scheme is wrapped in a one-element array: a code "X" with display "Y" and scheme "S"
		// gives node representation "X", value "Y" and schema {"S"}.
		iheClassification.setSchema(new String[] { code.getCodingScheme() });
		return iheClassification;
	}

}
