/*
 * Bundles the stylesheet and icons that a folder table row draws, so GWT can compile them into the
 * client code and serve them from one generated object. Callers reach every resource through the
 * shared INSTANCE. The icons mark a folder as closed, open and empty, or open, plus a deprecated
 * status.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css.FolderTableRowGss;

public interface FolderTableRowResources extends ClientBundle {

    public final static FolderTableRowResources INSTANCE =  GWT.create(FolderTableRowResources.class); 

    /**
     * css
     */
    @Source("css/FolderTableRow.gss")
    public FolderTableRowGss gss();
    
    /**
     * icons for folder category
     */
    @Source("image/iconFolderClosedMonochrome.png")
    public ImageResource iconFolderClosed();
    
    @Source("image/iconFolderEmptyOpenMonochrome.png")
    public ImageResource iconFolderEmptyOpen();
    
    @Source("image/iconFolderOpenMonochrome.png")
    public ImageResource iconFolderOpen();
    
    /**
     * icon for folder status
     */
    @Source("image/statusDocumentDeprecated.png")
    public ImageResource statusFolderDeprecated();

}
