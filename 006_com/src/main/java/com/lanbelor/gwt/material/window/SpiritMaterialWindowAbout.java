/*
 * Shows an About window with a header and read-only version, build number and build date fields,
 * or an error label when the version data cannot be fetched. The constructor builds every widget,
 * asks VersionRequestService for version data in the current language, and applies the language
 * strings straight away. The asynchronous callback later fills the fields and calls showVersion or
 * showErrorLabel. Each of those rebuilds rowPanelTop inside the inherited panelTop.
 */
package com.lanbelor.gwt.material.window;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.buildversion.client.VersionRequestService;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;

import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;

public class SpiritMaterialWindowAbout extends SpiritMaterialWindowIFrame implements LanguageListener {

	protected LanguageEvent language;
	
	/**
	 * These stay null until the version request succeeds.
	 */
	protected String version = null;
	protected String buildNumber = null;
	protected String buildDate = null;
	protected String project = null;

	/**
	 * Holds either the version columns or the error column. It stays empty until a reply arrives,
	 * because the constructor only attaches it.
	 */
	protected MaterialRow rowPanelTop = new MaterialRow(); 
	
	protected MaterialLabel labelError;
	protected MaterialColumn columnError;

	protected SpiritMaterialTextBox textBoxVersion;
	protected SpiritMaterialTextBox textBoxBuildNumber;
	protected SpiritMaterialTextBox textBoxBuildDate;

	protected MaterialLabel labelHeaderVersion;
	protected MaterialColumn columnHeaderVersion;
	
	protected MaterialColumn columnVersion;
	
	protected MaterialColumn columnBuildNumber;
	protected MaterialColumn columnBuildDate;
	
	public SpiritMaterialWindowAbout() {
		rowPanelTop.setMarginBottom(5.0);
		rowPanelTop.setMarginTop(5.0);
		
		this.panelTop.add(rowPanelTop);

		labelError = new MaterialLabel();
		columnError = new MaterialColumn(12, 12, 12);
		columnError.add(labelError);

		labelHeaderVersion = new MaterialLabel();
		labelHeaderVersion.getElement().getStyle().setProperty("fontSize", "1.5rem");
		labelHeaderVersion.addStyleName("themeColorB");
		columnHeaderVersion = new MaterialColumn(12, 12, 12);
		columnHeaderVersion.add(labelHeaderVersion);

		textBoxVersion = new SpiritMaterialTextBox();
		textBoxVersion.setReadOnly(true);
		
		textBoxBuildNumber = new SpiritMaterialTextBox();
		textBoxBuildNumber.setReadOnly(true);

		textBoxBuildDate = new SpiritMaterialTextBox();
		textBoxBuildDate.setReadOnly(true);

		// Spans are given for small, medium and large screens. On small screens 8+4 fill one
		// 12-wide row and the date takes the next row. On medium screens 4+2+6 fill a row, and on
		// large screens 3+2+7 do.
		columnVersion = new MaterialColumn(8, 4, 3);
		columnVersion.add(textBoxVersion);
		
		columnBuildNumber = new MaterialColumn(4, 2, 2);
		columnBuildNumber.add(textBoxBuildNumber);
		
		columnBuildDate = new MaterialColumn(12, 6, 7);
		columnBuildDate.add(textBoxBuildDate);

		language = LanguageManager.getInstance().getLanguageAsEvent();
		final String locale = language.getLanguageCode();
		// The reply is read by position: 0 is the version, 1 the build number, 2 the build date
		// and 3 the project, so it needs at least four entries.
		VersionRequestService.Util.getInstance().requestVersion(locale, new AsyncCallback<String[]>() {
			@Override
			public void onSuccess(String[] versionInformation) {
				version = versionInformation[0];
				buildNumber = versionInformation[1];
				buildDate = versionInformation[2];
				project = versionInformation[3];

				textBoxVersion.setText(version);
				textBoxBuildNumber.setText(buildNumber);
				textBoxBuildDate.setText(buildDate);

				SpiritMaterialWindowAbout.this.showVersion();
			}

			@Override
			public void onFailure(Throwable caught) {
				SpiritMaterialWindowAbout.this.showErrorLabel();
			}
		});
		// The labels are set right after the request is sent, which is before either callback can
		// run.
		onLanguageChange(language);
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Unlike ContextPanel, this method makes no null check, so callers must pass a non-null
		// event.
		language = languageEvent;

		labelError.setText(languageEvent.getLanguageProperties().getString("general.version.information.not.available"));
		labelHeaderVersion.setText(languageEvent.getLanguageProperties().getString("general.version.information.title"));
		textBoxVersion.setLabel(language.getLanguageProperties().getString("general.version.information.version"));
		textBoxBuildNumber.setLabel(language.getLanguageProperties().getString("general.version.information.build.number"));
		textBoxBuildDate.setLabel(language.getLanguageProperties().getString("general.version.information.build.date"));
	}
	
	protected void showErrorLabel() {
		// Clearing first keeps repeated replies from stacking duplicate columns.
		rowPanelTop.clear();
		rowPanelTop.add(columnHeaderVersion);
		rowPanelTop.add(columnError);
	}

	protected void showVersion() {
		rowPanelTop.clear();
		rowPanelTop.add(columnHeaderVersion);
		rowPanelTop.add(columnVersion);
		rowPanelTop.add(columnBuildNumber);
		rowPanelTop.add(columnBuildDate);
	}
	
}
