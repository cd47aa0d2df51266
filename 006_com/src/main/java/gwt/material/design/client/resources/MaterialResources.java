/*
 * Bundles the minified animation and materialize scripts as text resources. INSTANCE comes from
 * GWT.create, giving callers one shared generated implementation.
 */
package gwt.material.design.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

public interface MaterialResources extends ClientBundle {

    MaterialResources INSTANCE = GWT.create(MaterialResources.class);

    @Source("js/animation.min.js")
    TextResource animationJs();

    @Source("js/materialize-0.97.5-spirit.min.js")
    TextResource materializeJs();
}
