/*
 * Abstract table-row widget for a folder that can be sorted as a DtoSortableObject by its sort
 * date; subclasses supply selection, context-menu, opening and linked-folder behaviour, plus the
 * document rows the folder holds.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.HashMap;
import java.util.List;

public abstract class FolderTableRow extends Composite implements DtoSortableObject
{
    public abstract void setSelectionCheckBoxVisible(boolean visible);

    public abstract boolean isSelected();

    public abstract void removeContextMenu();

    public abstract void openFolderNode(boolean disableMaterial);

    public abstract void strictOpenFolderNode(boolean disableMaterial);

    public abstract List<DocumentTableRow> getDocumentTableRows();

    /**
     * FolderDocumentSorter compares this String, and it substitutes the last second of next year
     * when the value is null.
     */
    public abstract String getSortDate();

    public abstract boolean addLinkedFolder(DocumentSearchDestination documentSearchDestination, HashMap<String, FolderClientDto> linkedFoldersDuplicateChecker);
}
