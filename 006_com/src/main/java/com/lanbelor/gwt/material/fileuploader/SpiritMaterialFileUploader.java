package com.lanbelor.gwt.material.fileuploader;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.addins.client.fileuploader.MaterialFileUploader;

/**
 * The drop zone file uploader of gwt-material's addins, with its error message taken from the
 * application's language.
 */
public class SpiritMaterialFileUploader extends MaterialFileUploader implements LanguageListener {

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent != null && languageEvent.getLanguageProperties() != null) {
			setDictResponseError(languageEvent.getLanguageProperties().getStringOrDefault("file.upload.problem", "The server was not able to process your file."));
		}
	}
}
