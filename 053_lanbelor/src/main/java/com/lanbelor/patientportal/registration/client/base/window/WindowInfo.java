/*
 * Thin subclass of the library info window that passes its constructor arguments straight through
 * and, during content setup, adds the small-screen maximize styles and a 1rem font size on
 * preText.
 */
package com.lanbelor.patientportal.registration.client.base.window;

public class WindowInfo extends com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo
{
    public WindowInfo(String title, String text)
    {
        super(title, text);
    }

    public WindowInfo(String title, String text, boolean asHtml)
    {
        super(title, text, asHtml);
    }

    public WindowInfo(String title, String text, com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo.ContentType contentType)
    {
        super(title, text, contentType);
    }

    @Override
    protected void initContent()
    {
        // The inherited content setup runs first, and these style changes come after it.
        super.initContent();

        // register this window as a maximize on small only window
        addStyleName("window-maximize-on-small-only");
        iconButtonMaximize.addStyleName("hide-on-small-only");
        iconButtonMaximize.addStyleName("hide-on-small-height-only");

        preText.getElement().getStyle().setProperty("fontSize", "1rem");
    }
}
