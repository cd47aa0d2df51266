package com.lanbelor.gwt.gui.client.cell;

import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A button cell showing the cell value as the button text, with the same markup as
 * SpiritActionCell: class "s-btn" plus the given CSS classes, out of the tab order.
 */
public class SpiritButtonCell extends ButtonCell
{
    protected String cssClassNames;

    public SpiritButtonCell(List<String> cssClasses)
    {
        super();
        cssClassNames = (cssClasses != null) ? cssClasses.stream().collect(Collectors.joining(" ")) : "";
    }

    @Override
    public void render(Cell.Context context, SafeHtml data, SafeHtmlBuilder sb)
    {
        sb.appendHtmlConstant("<button type=\"button\" class=\"s-btn ");
        sb.appendEscaped(cssClassNames);
        sb.appendHtmlConstant("\" tabindex=\"-1\">");
        if (data != null)
        {
            sb.append(data);
        }
        sb.appendHtmlConstant("</button>");
    }
}
