/*
 * An information window that shows localized password-rule text inside a pre block. The content is
 * built only in onLanguageChange, not in the constructor, so the body stays empty until a language
 * event arrives. Each event replaces the previous panel with a freshly built one.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfoBase;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.resources.ResourcesUserProfileWindow;

public class WindowPasswordInfo extends SpiritMaterialWindowInfoBase {
    protected static ResourcesUserProfileWindow resourcesUserProfileWindow = GWT.create(ResourcesUserProfileWindow.class);

    protected HTMLPanel panelHtml;

    public WindowPasswordInfo() {
        super();
        addStyleName(resourcesUserProfileWindow.gss().windowPasswordInfo());
    }

    protected void initContent() {

    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // The base class handles its own language texts first. The title and body are then set for
        // this window.
        super.onLanguageChange(languageEvent);
        setTitle(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.info.title"));
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
        // The pre element keeps the line breaks and spacing of the property text. appendEscaped
        // turns that text into literal characters rather than markup.
        safeHtmlBuilder.appendHtmlConstant("<pre>");
        safeHtmlBuilder.appendEscaped(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.info"));
        safeHtmlBuilder.appendHtmlConstant("</pre>");
        // Removing the earlier panel keeps repeated language changes from stacking several copies
        // of the text in the body.
        if(panelHtml != null){
            panelHtml.removeFromParent();
        }
        panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        // Applies the base class's info-panel style together with this module's password-info
        // style.
        panelHtml.addStyleName(resources.gss().spiritMaterialWindowInfoPanelHtml());
        panelHtml.addStyleName(resourcesUserProfileWindow.gss().windowPasswordInfoPanelHtml());
        getBody().add(panelHtml);
    }
}
