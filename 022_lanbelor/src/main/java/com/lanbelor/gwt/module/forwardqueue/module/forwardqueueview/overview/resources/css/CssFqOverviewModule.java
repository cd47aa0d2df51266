package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CssFqOverviewModule extends CssResource
{
    /**
     * Space around the item boxes on mouse over/hover
     */
    @ClassName("fqOverviewItemMouseOver")
    String fqOverviewItemMouseOver();

    /**
     * Group Header Style
     */
    @ClassName("fqGroupHeader")
    String fqGroupHeader();

    /**
     * Style for FQ fields
     */
    @ClassName("fqField")
    String fqField();

    /**
     * Style for FQ field values
     */
    @ClassName("fqFieldValue")
    String fqFieldValue();


    /**
     * Style for the FQ Content Image container.
     */
    @ClassName("fqImageDiv")
    String fqImageDiv();

    /**
     * Style for the FQ Content Image
     */
    @ClassName("fqImage")
    String fqImage();


}
