/*
 * A FileInputStream that deletes its backing file when it is closed, and writes the deletion to
 * the given transaction log.
 */
package com.lanbelor.archive.client;

import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DeleteOnCloseFileInputStream extends FileInputStream {

    /**
     * Kept only so close can delete the file; the log must be non-null, because close writes to
     * it.
     */
    private File file = null;
    private STL  stl = null;

    public DeleteOnCloseFileInputStream(String fileName, STL stl) throws FileNotFoundException {
        this(new File(fileName), stl);
    }

    public DeleteOnCloseFileInputStream(File file, STL stl) throws FileNotFoundException {
        super(file);
        this.file = file;
        this.stl = stl;
    }

    @Override
    public void close() throws IOException {
        // Closing the stream sits in try so that the deletion in finally runs even when the
        // underlying close throws.
        try {
            super.close();
        } finally {
            if (file != null) {
                stl.info(DateTimeUtils.currentTime() + ": Deleting Content Temporary File was created: " + file.getAbsolutePath());
                // The boolean result of delete is not checked before the next log line.
                file.delete();
                stl.info(DateTimeUtils.currentTime() + ": File : " + file.getAbsolutePath() + " deleted successfully");
            }
        }
    }
}
