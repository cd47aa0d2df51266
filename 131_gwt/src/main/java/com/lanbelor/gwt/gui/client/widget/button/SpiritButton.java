/*
 * Button built on a push-button element that always carries the s-btn class, with an optional
 * ButtonType adding one more class. Constructors chain: SafeHtml forms pass asString() to the
 * String forms, which run the no-argument constructor, then setHTML, then addClickHandler, then
 * setType. setType swaps the previous type's class for the new one, so s-btn itself is never
 * removed.
 */
package com.lanbelor.gwt.gui.client.widget.button;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.annotations.IsSafeHtml;
import com.google.gwt.user.client.ui.Button;

public class SpiritButton extends Button
{
    public enum ButtonType
    {
        /**
         * The empty class means RAISED adds nothing beyond s-btn.
         */
        RAISED(""),
        NAKED("s-btn-naked");

        private final String cssClass;

        private ButtonType(String cssClass)
        {
            this.cssClass = cssClass;
        }

        public String getCssName()
        {
            return cssClass;
        }
    }

    /**
     * Null until setType is called; the constructors without a type leave it null.
     */
    protected ButtonType type;

    public SpiritButton()
    {
        super(Document.get().createPushButtonElement());
        addStyleName("s-btn");
    }

    public SpiritButton(ButtonType type)
    {
        this();
        setType(type);
    }

    public SpiritButton(@IsSafeHtml String html)
    {
        this();
        setHTML(html);
    }

    public SpiritButton(@IsSafeHtml String html, ButtonType type)
    {
        this(html);
        setType(type);
    }

    public SpiritButton(SafeHtml html)
    {
        // asString() passes the already-safe markup unchanged into setHTML.
        this(html.asString());
    }

    public SpiritButton(SafeHtml html, ButtonType type)
    {
        this(html.asString(), type);
    }

    public SpiritButton(SafeHtml html, ClickHandler handler)
    {
        this(html.asString(), handler);
    }

    public SpiritButton(SafeHtml html, ClickHandler handler, ButtonType type)
    {
        this(html.asString(), handler, type);
    }

    public SpiritButton(@IsSafeHtml String html, ClickHandler handler)
    {
        this(html);
        addClickHandler(handler);
    }

    public SpiritButton(@IsSafeHtml String html, ClickHandler handler, ButtonType type)
    {
        this(html, handler);
        setType(type);
    }

    public ButtonType getType()
    {
        return type;
    }

    public void setType(ButtonType type)
    {
        // Remove the current cssClass
        if (this.type != null && this.type.getCssName().isEmpty() == false)
            removeStyleName(this.type.getCssName());

        this.type = type;

        // Add the new cssClass
        if (type != null && type.getCssName().isEmpty() == false)
            addStyleName(type.getCssName());
    }
}
