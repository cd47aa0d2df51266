/*
 * A consent use-case window that puts the inherited consentCustomUseCasePanel into its body. It
 * routes adding and focusing to that panel. On open, it prepares the panel's HCP section in a
 * deferred command so that this runs after the opening call has returned. Language changes and
 * widget resets go straight to the base class.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.client.Scheduler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

public class WindowConsentCustomUseCase extends WindowConsentCustomUseCaseBase implements LanguageListener
{
	public WindowConsentCustomUseCase(boolean showHcpLogo)
	{
		super(showHcpLogo);

		// The panel is inherited, and the base constructor must have created it before this line.
		getBody().add(consentCustomUseCasePanel);
	}
	
	public void resetWidgets()
	{
		super.resetWidgets();
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) 
	{
		super.onLanguageChange(languageEvent);
	}

	@Override
	public void open()
	{
		super.open();

		// Deferred commands run after the current event-handling code finishes, so prepareHcpPanel
		// runs once open has completed.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
		{
			@Override
			public void execute()
			{
				consentCustomUseCasePanel.prepareHcpPanel(true);
			}
		});
	}
	
	@Override
	protected void addConsentUseCase()
	{
		// Delegates to the panel instead of the base implementation.
		consentCustomUseCasePanel.addConsentUseCase();
	}
	
	protected void focusWindow()
	{
		consentCustomUseCasePanel.focusPanel();
	}
}
