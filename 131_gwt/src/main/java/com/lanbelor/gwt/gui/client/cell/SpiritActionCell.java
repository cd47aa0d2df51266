/*
 * Action cell that renders the same button markup in every row, built once in the constructor
 * instead of from the row value. Clicks still reach the delegate through the ActionCell base
 * class. The String constructors escape their text with SafeHtmlUtils.fromString before building
 * the markup.
 */
package com.lanbelor.gwt.gui.client.cell;

import com.google.gwt.cell.client.ActionCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.List;
import java.util.stream.Collectors;

public class SpiritActionCell<C> extends ActionCell<C>
{
    protected SafeHtml html;

    public SpiritActionCell(SafeHtml message, Delegate<C> delegate)
    {
        super(message, delegate);
        // tabindex -1 keeps these buttons out of the keyboard tab order. The class is always
        // s-btn.
        html = new SafeHtmlBuilder().appendHtmlConstant("<button type=\"button\" class=\"s-btn\" tabindex=\"-1\">").append(message).appendHtmlConstant("</button>")
                .toSafeHtml();
    }

    public SpiritActionCell(SafeHtml message, Delegate<C> delegate, List<String> cssClasses)
    {
        super(message, delegate);

        //@formatter:off
        SafeHtmlBuilder sb = 
        new SafeHtmlBuilder()
        .appendHtmlConstant("<button type=\"button\" class=\"s-btn ");
        //@formatter:on

        if (cssClasses != null && cssClasses.isEmpty() == false)
            sb.appendEscaped(cssClasses.stream().collect(Collectors.joining(" ")));

        sb.appendHtmlConstant("\" tabindex=\"-1\">").append(message).appendHtmlConstant("</button>");

        html = sb.toSafeHtml();
    }

    public SpiritActionCell(String text, Delegate<C> delegate, List<String> cssClasses)
    {
        this(SafeHtmlUtils.fromString(text), delegate, cssClasses);
    }

    public SpiritActionCell(String text, Delegate<C> delegate)
    {
        this(SafeHtmlUtils.fromString(text), delegate);
    }

    @Override
    public void render(Cell.Context context, C value, SafeHtmlBuilder sb)
    {
        // Context and value are ignored, so every row shows the prebuilt html.
        sb.append(html);
    }
}
