/*
 * Types the care-provider search stylesheet for GWT. Each method returns the class name a view
 * applies, and @ClassName ties it to the selector in the GSS file.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssCareProviderSearchView extends CssResource
{
    @ClassName("root-margin")
    String rootMargin();

    @ClassName("display-none")
    String displayNone();

    @ClassName("combobox")
    String combobox();

    @ClassName("clearfilter-button")
    String clearFilterButton();

    @ClassName("organization-table")
    String organizationTable();

    @ClassName("title")
    String title();

    /**
     * This selector is camel-case in the stylesheet, unlike the hyphenated others.
     */
    @ClassName("rowStyleDefault")
    String rowStyleDefault();
}
