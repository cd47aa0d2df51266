package com.lanbelor.gwt.material.filepreview;

import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileHandle;
import com.lanbelor.gwt.javascript.client.api.promise.Outcome;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.base.MaterialWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a SpiritMaterialFilePreview and hands the confirm handler FileSystemFileHandle objects
 * instead of File objects. Each selected File is matched to its handle by name.
 */
public class SpiritMaterialFsFilePreview
    extends MaterialWidget
{
    /**
     * Variable that contains the file preview.
     */
    protected SpiritMaterialFilePreview filePreview = new SpiritMaterialFilePreview();

    /**
     * Variable that contains the action to perform on confirm.
     */
    protected ActionHandler<List<FileSystemFileHandle>> actionHandlerOnConfirm;

    /**
     * Variable that contains the file handles.
     */
    protected Map<String, FileSystemFileHandle> mapFileHandles;

    /**
     * Constructor by default.
     */
    public SpiritMaterialFsFilePreview()
    {
        filePreview.setActionHandlerOnConfirm(new ActionHandler<List<File>>() {
            @Override
            public void onAction(List<File> selectedFiles) {
                if (actionHandlerOnConfirm != null) {
                    // mapFileHandles stays null until setFileHandles has loaded at least one file.
                    // Until then, or when nothing is selected, the handler receives null rather
                    // than an empty list.
                    List<FileSystemFileHandle> selectedFileHandles = getFilesHandlesFromFiles(mapFileHandles, selectedFiles);

                    actionHandlerOnConfirm.onAction(selectedFileHandles);
                }
            }
        });

        updateLabels(null);
    }

    /**
     * Method to set the file handles.
     *
     * @param fileHandles to set.
     */
    public void setFileHandles(List<FileSystemFileHandle> fileHandles) {
        // A null or empty list is ignored. The previous files and map stay in place.
        if (fileHandles != null && !fileHandles.isEmpty()) {
            List<Promise<File>> promises = new ArrayList<>(0);
            for (FileSystemFileHandle currentFileHandle : fileHandles) {
                promises.add(currentFileHandle.getFile());
            }

            // Fetch files
            Promise.allSettled(promises)
                .then(settled -> {
                    // Outcomes that carry no value, such as a handle whose getFile failed, are
                    // skipped. The preview then shows only the files that loaded.
                    Outcome<File>[] outcomes = (Outcome<File>[]) settled;
                    List<File> files = new ArrayList<>(0);

                    for (Outcome<File> outcome : outcomes) {
                        if (outcome.getValue() != null) {
                            files.add(outcome.getValue());
                        }
                    }

                    // The map and the preview are replaced only when at least one file loaded. If
                    // every getFile fails, the earlier state is kept.
                    if (files != null && !files.isEmpty()) {
                        // The map is built from every handle, including those whose file failed to
                        // load. Only the shown files can be selected, so the extra entries are
                        // never looked up.
                        mapFileHandles = createFileHandleMap(fileHandles);
                        filePreview.setFiles(files);
                    }

                return null;
            });
        }
    }

    /**
     * Method that obtain the file handles from the given files.
     *
     * @param fileHandles to process.
     * @param files to find.
     * @return to return.
     */
    protected List<FileSystemFileHandle> getFilesHandlesFromFiles(List<FileSystemFileHandle> fileHandles, List<File> files) {
        // Linear scan that takes the first handle whose name equals the file name. Returns null
        // when either input is null or empty.
        List<FileSystemFileHandle> filesHandlesToReturn = null;

        if (files != null && !files.isEmpty() && fileHandles != null && !fileHandles.isEmpty()) {
            filesHandlesToReturn = new ArrayList<>(files.size());

            for (File currentFile : files) {
                for (FileSystemFileHandle currentFileHandle : fileHandles) {
                    if (currentFileHandle.getName().equals(currentFile.getName())) {
                        filesHandlesToReturn.add(currentFileHandle);
                        break;
                    }
                }
            }
        }

        return filesHandlesToReturn;
    }

    /**
     * Method that obtain the file handles from the given files.
     *
     * @param fileHandles to process.
     * @param files to find.
     * @return to return.
     */
    protected List<FileSystemFileHandle> getFilesHandlesFromFiles(Map<String, FileSystemFileHandle> fileHandles, List<File> files) {
        List<FileSystemFileHandle> filesHandlesToReturn = null;

        if (files != null && !files.isEmpty() && fileHandles != null && !fileHandles.isEmpty()) {
            filesHandlesToReturn = new ArrayList<>(files.size());

            for (File currentFile : files) {
                // Files with no handle of the same name are dropped, so the result can be shorter
                // than the selection.
                FileSystemFileHandle currentFileHandle = getFileHandleFromFile(fileHandles, currentFile);
                if (currentFileHandle != null) {
                    filesHandlesToReturn.add(currentFileHandle);
                }
            }
        }

        return filesHandlesToReturn;
    }

    /**
     * Method that obtain the file handle from the given file.
     *
     * @param fileHandles to process.
     * @param file to find.
     * @return to return.
     */
    protected FileSystemFileHandle getFileHandleFromFile(Map<String, FileSystemFileHandle> fileHandles, File file) {
        FileSystemFileHandle fileHandleToReturn = null;

        if (file != null && fileHandles != null && !fileHandles.isEmpty()) {
            FileSystemFileHandle currentFileHandle = fileHandles.get(file.getName());

            if (currentFileHandle != null) {
                fileHandleToReturn = currentFileHandle;
            }
        }

        return fileHandleToReturn;
    }

    /**
     * Method that creates a map of the given file handles by name.
     *
     * @param fileHandles to process.
     * @return to return.
     */
    protected Map<String, FileSystemFileHandle> createFileHandleMap(List<FileSystemFileHandle> fileHandles) {
        Map<String, FileSystemFileHandle> mapFileHandlesToReturn = null;

        if (fileHandles != null && !fileHandles.isEmpty()) {
            mapFileHandlesToReturn = new HashMap<>(fileHandles.size());

            for (FileSystemFileHandle currentFileHandle : fileHandles) {
                // Handles sharing a name overwrite each other, so only the last one with that name
                // can be returned.
                mapFileHandlesToReturn.put(currentFileHandle.getName(), currentFileHandle);
            }
        }

        return mapFileHandlesToReturn;
    }

    /**
     * Method to set the action to perform on confirm.
     *
     * @param actionHandlerOnConfirm to set.
     */
    public void setActionHandlerOnConfirm(ActionHandler<List<FileSystemFileHandle>> actionHandlerOnConfirm) {
        this.actionHandlerOnConfirm = actionHandlerOnConfirm;
    }

    /**
     * Method to update the labels.
     *
     * @param languageProperties to use.
     */
    public void updateLabels(LanguageProperties languageProperties) {
        filePreview.updateLabels(languageProperties);
    }
}
