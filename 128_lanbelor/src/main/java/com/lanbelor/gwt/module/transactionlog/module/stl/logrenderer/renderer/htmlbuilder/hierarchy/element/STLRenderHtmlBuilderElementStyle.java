/*
 * Builds inline CSS strings for element rows: a left margin from the element's depth, and a
 * coloured left border from a log level.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;

public class STLRenderHtmlBuilderElementStyle
{
    public int getDepthIndent( STLRenderElement renderElement )
    {
        // Gives 20 pixels per level, so depth 3 gives 60.
        return 20 * renderElement.getDepth();
    }

    public String getStyleDepthIndent( STLRenderElement renderElement )
    {
        String style = "margin-left: " + getDepthIndent( renderElement ) + "px;";
        return style;
    }

    public String getStyleLogColor( LogLevel logLevel )
    {
        // Sets border-color twice to the same value, around 3px padding and a solid left border.
        String style = "border-color:" + logLevel.getColor() + ";"
                + "padding-left: 3px;" 
                + "border-left-style: solid;"
                + "border-color: " + logLevel.getColor() + ";";
        return style;
    }
}
