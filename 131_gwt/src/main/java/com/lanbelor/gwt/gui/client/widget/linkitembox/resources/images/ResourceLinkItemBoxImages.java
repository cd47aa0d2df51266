package com.lanbelor.gwt.gui.client.widget.linkitembox.resources.images;

import com.google.gwt.resources.client.ClientBundle;

/**
 * The images of the LinkItemBox.
 */
public interface ResourceLinkItemBoxImages extends ClientBundle {

}
