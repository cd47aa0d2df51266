/*
 * Client bundle that gives the simple login view its stylesheet; INSTANCE is one generated
 * instance.
 */
package com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple.resources.css.ResourceCssLoginSimple;

public interface ResourcesLoginSimple extends ClientBundle
{
    public ResourcesLoginSimple INSTANCE = GWT.<ResourcesLoginSimple>create(ResourcesLoginSimple.class);
    
    /**
     * The path is relative to this interface's package.
     */
    @Source("css/LoginSimple.css")
    ResourceCssLoginSimple css();

}
