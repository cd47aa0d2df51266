/*
 * Bundles the unminified materialize and animation scripts as text resources. INSTANCE is created
 * through GWT.create, so callers share one generated bundle.
 */
package gwt.material.design.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

public interface MaterialDebugResources extends ClientBundle {

    MaterialDebugResources INSTANCE = GWT.create(MaterialDebugResources.class);

    @Source("js/materialize-0.97.5-spirit.js")
    TextResource materializeJsDebug();

    @Source("js/animation.js")
    TextResource animationJsDebug();
}
