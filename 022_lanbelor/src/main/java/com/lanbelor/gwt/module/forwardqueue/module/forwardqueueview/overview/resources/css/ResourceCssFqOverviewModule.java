package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssFqOverviewModule extends ClientBundle
{
    /**
     * Shared bundle instance from deferred binding; use ACCESS instead of calling GWT.create
     * again.
     */
    ResourceCssFqOverviewModule ACCESS = GWT.create(ResourceCssFqOverviewModule.class); //Delegate to make our java code a facade

    /**
     * The @Source path defines which CSS files should be brought in to
     * the first method.
     * <p/>
     * GWT Will aggregate, optimize and inject the CSS contents into the DOM.
     */
    @Source({"com/lanbelor/gwt/resources/css/Definitions.css", "FqOverviewModule.css"})
    CssFqOverviewModule cssFqOverviewModule();
}
