/*
 * Bundles the module's SVG icon behind a shared ACCESS instance that GWT.create builds, with the
 * file resolved relative to this package.
 */
package com.lanbelor.gwt.module.hpdpractitionersearch.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesHpdPractitionerSearch extends ClientBundle
{
    ResourceImagesHpdPractitionerSearch ACCESS = GWT.create(ResourceImagesHpdPractitionerSearch.class);

    @Source("iconHpdPractitionerSearch.svg")
    SVGResource moduleIcon();
}
