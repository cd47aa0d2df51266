/*
 * Shows a one-cell indicator of whether a patient is held locally or remotely, styled "local" or
 * "remote", with a tooltip. The constructor sets the state once from the patient. The language
 * callbacks only replace the tooltip with translated text for that state.
 */
package com.lanbelor.gwt.ehr.gui.client.patient;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class ReportAvailability extends Grid implements LanguageChangeListener
{
	private ReportAvailabilityImage localPatient = null;

	public ReportAvailability(EhrPatientClientDto ehrPatient)
	{
		super(1, 1);
		setCellPadding(0);
		setCellSpacing(0);

		// A null patient leaves the cell empty, and later language events then change nothing.
		if (ehrPatient == null) return;
		
		if (ehrPatient.isPatLocal())
		{
			// The English tooltips stay in place until a language event sets translated text.
			localPatient = new ReportAvailabilityImage(true, "local", "patient is local");
		}
		else
		{
			localPatient = new ReportAvailabilityImage(false, "remote", "patient is not local");
		}
		setWidget(0, 0, localPatient);
		getCellFormatter().setWidth(0, 0, "20");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
	}

	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
	{
		changeLanguage(main_language_properties);
	}

	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
	{
		changeLanguage(main_language_properties);
	}

	private void changeLanguage(LanguageProperties main_language_properties)
	{
		if (localPatient != null)
		{
			// The stored status, not the style, selects the translation key, so status and style
			// must stay in step.
			if (localPatient.getStatus())
			{
				localPatient.setTooltipText(main_language_properties.getString("patient.is.local"));
			}
			else
			{
				localPatient.setTooltipText(main_language_properties.getString("patient.not.local"));
			}
		}
	}

	static class ReportAvailabilityImage extends SpiritTooltipLabel
	{
		/**
		 * true means the patient is local.
		 */
		private boolean	status	= true;

		public ReportAvailabilityImage(boolean status, String style, String tooltip)
		{
			super("", tooltip);
			setStyleName(style);
			this.status = status;
		}

		public void setStatus(boolean status)
		{
			this.status = status;
		}

		public boolean getStatus()
		{
			return status;
		}
	}
}
