/*
 * Builds the page header as a dock panel sized in percentages, with a language chooser docked on
 * its east edge; the getter returns that same chooser after construction.
 */
package com.lanbelor.gwt.ehr.gui.client.view.main;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;

public class Header extends DockLayoutPanel {

	private SpiritLanguageChooser objLanguageChooser = null;

	/**
	 * Constructor
	 */
	public Header(String strTheme, String strSelectedLanguage, String strSelectedCountry) {
		super(Style.Unit.PCT);

		setStyleName("header");

		// A country is obligatory only when a non-empty country was passed in, so both null and ""
		// make it optional.
		final boolean blObligatoryCountry = (strSelectedCountry != null) && !strSelectedCountry.equals("");

		// Country is passed before language here, which is the reverse of the constructor's
		// parameter order.
		objLanguageChooser = SpiritLanguageChooser.getInstance(blObligatoryCountry, "SolvoVik", "language.application", "SolvoVik", strSelectedCountry,
				strSelectedLanguage);

		// Because the panel uses percentage units, 35 gives the chooser 35% of the header's width.
		addEast(objLanguageChooser, 35);

	}

	public SpiritLanguageChooser getLanguageChooser() {
		return objLanguageChooser;
	}

}
