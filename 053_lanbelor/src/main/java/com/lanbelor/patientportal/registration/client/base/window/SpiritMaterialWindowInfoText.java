/*
 * Info window with an overlay whose body is one HTMLPanel with a 15px margin. The constructor
 * fills the panel either with escaped plain text inside a paragraph or with markup inserted as
 * given.
 */
package com.lanbelor.patientportal.registration.client.base.window;

import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;

public class SpiritMaterialWindowInfoText extends SpiritMaterialWindowInfo
{

    //--ATTRIBUTES--\\
    protected HTMLPanel panelHtml;

    public SpiritMaterialWindowInfoText(String title, String text)
    {
        // Defaults to plain text, so any markup in the text is shown literally.
        this(title, text, false);
    }

    public SpiritMaterialWindowInfoText(String title, String text, boolean asHtml)
    {
        setOverlay(true);
        setTitle(title);

        // The panel already exists here, because the super constructor ran initContent before this
        // body.
        if(asHtml)
        {
            setHtml(text);
        }
        else
        {
            setText(text);
        }
    }


    //--POST_CONSTRUCT_METHODS--\\
    @Override
    protected void initContent()
    {
        panelHtml = new HTMLPanel("");
        panelHtml.getElement().getStyle().setMargin(15, Style.Unit.PX);

        getBody().add(panelHtml);
    }


    public void setText(String text)
    {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
        safeHtmlBuilder.appendHtmlConstant("<p>");
        // String.valueOf turns null into the text "null". Escaping makes a value like "<b>" appear
        // as visible characters.
        safeHtmlBuilder.appendEscaped(String.valueOf(text));
        safeHtmlBuilder.appendHtmlConstant("</p>");

        panelHtml.getElement().setInnerSafeHtml(safeHtmlBuilder.toSafeHtml());
    }

    public void setHtml(String html)
    {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
        // The string is inserted without escaping, so callers must pass the exact markup to
        // render.
        safeHtmlBuilder.appendHtmlConstant(html);

        panelHtml.getElement().setInnerSafeHtml(safeHtmlBuilder.toSafeHtml());
    }


}
