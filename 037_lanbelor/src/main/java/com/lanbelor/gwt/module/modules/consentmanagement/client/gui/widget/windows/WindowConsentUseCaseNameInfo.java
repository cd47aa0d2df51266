/*
 * Shows an info window whose title and body text come from the current language properties. Each
 * language change rebuilds the body as an escaped, preformatted HTML panel that replaces the
 * previous one.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfoBase;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;

public class WindowConsentUseCaseNameInfo extends SpiritMaterialWindowInfoBase
{
    // Resources
    protected static ResourcesConsentWindow resourcesConsentWindow = GWT.create(ResourcesConsentWindow.class);

    // Widgets
    protected HTMLPanel panelHtml;

    // Constructors
    public WindowConsentUseCaseNameInfo()
    {
        super();
        resourcesConsentWindow.gss().ensureInjected();

        this.addStyleName(resourcesConsentWindow.gss().windowConsentUseCaseNameInfo());
    }

    /**
     * Left empty; the body is built in onLanguageChange instead.
     */
    protected void initContent() { }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        super.onLanguageChange(languageEvent);

        this.setTitle(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom.use.case.name.info.title"));

        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
        safeHtmlBuilder.appendHtmlConstant("<pre>");
        // The property text is escaped, so any markup in it shows as literal text, and the pre
        // tags keep its line breaks and spacing.
        safeHtmlBuilder.appendEscaped(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom.use.case.name.info"));
        safeHtmlBuilder.appendHtmlConstant("</pre>");

        // Removing the old panel first keeps repeated language changes from stacking several
        // bodies.
        if(panelHtml != null)
            panelHtml.removeFromParent();

        panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        // Applies the base info-panel style first, then this window's own panel style.
        panelHtml.addStyleName(resources.gss().spiritMaterialWindowInfoPanelHtml());
        panelHtml.addStyleName(resourcesConsentWindow.gss().windowConsentUseCaseNameInfoPanelHtml());
        this.getBody().add(panelHtml);
    }
}
