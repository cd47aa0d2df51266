/*
 * Builds the header bar: a one-cell grid holding the language chooser in an inner grid aligned to
 * the top right. When it is built, the header asks the license service for the license status. A
 * non-null answer marks the header as having an invalid license and shows that text as a tooltip.
 * A null answer or a failed call leaves the header unchanged.
 */
package com.lanbelor.gwt.ehr.gui.client.main;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.LicenseRequestService;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;

public class Header extends SpiritTooltipGrid {
	private SpiritLanguageChooser languageChooser = null;

	public Header(BasicConfiguration basicConfiguration) {
		super(1, 1, null);

		setBorderWidth(0);
		setStyleName("bg_header");
		setCellSpacing(0);
		setCellPadding(0);

		// The fade-in time is passed to the tooltip grid and governs how the license tooltip
		// appears.
		setFadeInTime(2000);

		// The chooser comes from the shared getInstance factory, configured with the
		// country-language flag and the default country and language from the basic configuration.
		languageChooser = SpiritLanguageChooser.getInstance(
				basicConfiguration.isCountryLanguage(),
				"EllaLin", "language.application",
				"EllaLin",
				basicConfiguration.getDefaultCountry(),
				basicConfiguration.getDefaultLanguage());

		Grid languageChooserWrapper = new Grid(1, 1);
		languageChooserWrapper.setStyleName("headerLanguageChooser");
		languageChooserWrapper.setWidget(0, 0, languageChooser);
		languageChooserWrapper.getCellFormatter().setVerticalAlignment(0, 0,
				HasVerticalAlignment.ALIGN_TOP);
		languageChooserWrapper.getCellFormatter().setHorizontalAlignment(0, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		setWidget(0, 0, languageChooserWrapper);

		// The license check starts at construction; its answer arrives later and restyles the
		// header then.
		LicenseRequestService.Util.getInstance().requestLicense(
				new LicenseRequest());
	}

	public SpiritLanguageChooser getLanguageChooser() {
		return languageChooser;
	}

	private class LicenseRequest implements AsyncCallback<String> {

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(String result) {
			// A null answer means there is nothing to report, so the normal bg_header style is
			// kept.
			if (result == null)
				return;

			// This replaces the bg_header style rather than adding to it.
			setStyleName("invalidLicense");
			setTooltipText(result);
		}

	}
}
