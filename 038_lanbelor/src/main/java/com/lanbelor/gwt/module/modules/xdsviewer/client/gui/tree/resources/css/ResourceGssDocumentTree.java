/*
 * Maps the two CSS classes of the document tree GSS file to accessor methods whose generated
 * implementations return the class names to use in markup.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssDocumentTree extends CssResource
{
    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/xdsviewer/client/gui/tree/resources/css/DocumentTree.gss";
    
    /**
     * Names of the CSS-Classes defined in the .gss file
     */
    
    @ClassName("document-tree")
    String documentTree();
    
    @ClassName("document-tree-item-content")
    String documentTreeItemContent();
}
