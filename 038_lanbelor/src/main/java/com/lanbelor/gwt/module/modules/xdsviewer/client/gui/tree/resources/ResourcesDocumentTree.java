/*
 * Bundles the document tree's stylesheet and icon set behind one shared instance made by
 * GWT.create; gss() is built from the file whose path ResourceGssDocumentTree supplies, so moving
 * that file means changing only that constant.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.css.ResourceGssDocumentTree;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.images.ResourceImagesDocumentTree;

 public interface ResourcesDocumentTree extends ClientBundle
 {
	 // Singleton ClientBundleInstance
	 ResourcesDocumentTree INSTANCE = GWT.create(ResourcesDocumentTree.class);
	 
	 /**
	  * GSS
	  */
	 @Source(ResourceGssDocumentTree.DEFAULT_GSS_PATH)
	 ResourceGssDocumentTree gss();
	 
	 /**
	  * IMAGES
	  */
	 /**
	  * General-Icons
	  */
	 ResourceImagesDocumentTree images();
 }
