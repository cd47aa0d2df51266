/*
 * Maps CSS class names from the practitioner-search stylesheet to Java accessors, each returning
 * the runtime class name GWT assigns to that selector.
 */
package com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

@SuppressWarnings({"InterfaceNeverImplemented", "SpellCheckingInspection"})
public interface HpdPractitionerSearchViewCssResource extends CssResource
{
    @ClassName("root-margin")
    String rootMargin();

    @ClassName("display-none")
    String displayNone();

    @ClassName("combobox")
    String combobox();

    // The annotation value must match the stylesheet selector exactly; the method name may differ,
    // as here.
    @ClassName("clearfilter-button")
    String clearFilterButton();

    @ClassName("organization-table")
    String organizationTable();

}
