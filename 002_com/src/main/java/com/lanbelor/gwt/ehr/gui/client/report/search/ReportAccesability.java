/*
 * Shows one icon cell that marks a document or a folder as local or remote. Each constructor fills
 * just one of the two image fields, choosing the style remote or local from the DTO's remote flag
 * and passing a tooltip key. changeLanguage later sets the translated tooltip for whichever field
 * is non-null. Both language callbacks simply forward to it.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public class ReportAccesability extends Grid implements LanguageChangeListener {

	private ReportAccesabilityImage 	documentLocality 	= null;
	private ReportAccesabilityImage 	folderLocality 		= null;
	
	public ReportAccesability(DocumentClientDto document) {
		
		super(1,1);
		
		setCellPadding(0);
		setCellSpacing(0);
		
		// A set remote flag gives the remote style and the not-local key; otherwise the local
		// style and the is-local key.
		if (document.isFlagRemoteDocSet()) {
			documentLocality = new ReportAccesabilityImage(true, "remote", "report.not.local");
		} else {
			documentLocality = new ReportAccesabilityImage(false, "local", "report.is.local");
		}

		setWidget(0, 0, documentLocality);
		// Fixed cell width for the single icon.
		getCellFormatter().setWidth(0, 0, "20");
	}
	
	public ReportAccesability(FolderClientDto folder) {
		
		super(1,1);
		
		setCellPadding(0);
		setCellSpacing(0);
		
		if (folder.isFlagRemoteFolderSet()) {
			folderLocality = new ReportAccesabilityImage(true, "remote", "folder.not.local");
		} else {
			folderLocality = new ReportAccesabilityImage(false, "local", "folder.is.local");
		}

		setWidget(0, 0, folderLocality);
		getCellFormatter().setWidth(0, 0, "20");
	}
	
	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {

		changeLanguage(main_language_properties);
	}

	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
		
		changeLanguage(main_language_properties);
	}	

	/**
	 * Each field is checked for null because only one of them is set, depending on the constructor
	 * used.
	 */
	public void changeLanguage(LanguageProperties language_properties) {

		if (documentLocality != null) {
			if (documentLocality.isRemoteDocument()) {
				documentLocality.setTooltipText(language_properties.getString("report.not.local"));
			} else {
				documentLocality.setTooltipText(language_properties.getString("report.is.local"));
			}
		}
		
		if (folderLocality != null) {
			// The folder image reuses the document-named flag; it holds the folder's remote state.
			if (folderLocality.isRemoteDocument()) {
				folderLocality.setTooltipText(language_properties.getString("folder.not.local"));
			} else {
				folderLocality.setTooltipText(language_properties.getString("folder.is.local"));
			}
		}
	}
	
	static class ReportAccesabilityImage extends SpiritTooltipGrid {

		/**
		 * Only the constructor sets this value, so the default of true is always overwritten.
		 */
		private boolean isRemoteDocument = true;
		
		/**
		 * The style name decides the icon's look; the key is handed to the tooltip grid until
		 * changeLanguage replaces it.
		 */
		public ReportAccesabilityImage(boolean isRemoteDocument, String style, String tooltip) {

			super(tooltip);

			setCellPadding(0);
			setCellSpacing(0);

			this.isRemoteDocument = isRemoteDocument;
			
			setStyleName(style);
		}

		public boolean isRemoteDocument() {
			return isRemoteDocument;
		}
	}
}
