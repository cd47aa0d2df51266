/*
 * Holds the per-transaction state of an MDM payload extraction: the temp file being built, its
 * open output stream and any linked source file. The handler keeps one instance in the transaction
 * data and mutates it through the setters.
 */
package com.lanbelor.hl7.v2.adapter.handler.mdm;

import java.io.File;
import java.io.FileOutputStream;

public class MDMPropContainer {
    
    private File additionalDoc = null;
    private File linkedFile = null;
    private FileOutputStream outDoc = null;
    
    /**
     * Only drops the references and closes nothing, so any open stream must already be closed by
     * the caller.
     */
    protected void clearValues() {
        this.additionalDoc = null;
        this.outDoc = null;
        this.linkedFile = null;
    }

    public File getAdditionalDoc() {
        return additionalDoc;
    }

    public void setAdditionalDoc(File additionalDoc) {
        this.additionalDoc = additionalDoc;
    }

    public File getLinkedFile() {
        return linkedFile;
    }

    public void setLinkedFile(File linkedFile) {
        this.linkedFile = linkedFile;
    }

    public FileOutputStream getOutDoc() {
        return outDoc;
    }

    public void setOutDoc(FileOutputStream outDoc) {
        this.outDoc = outDoc;
    }    
}
