package com.lanbelor.gwt.upload.server;

import java.io.File;

/**
 * The FileRenamePolicy interface is used for any file name
 * modifications that might be applied to files when uploaded. You need
 * to verify that the new file name is valid.
 * 
 * 
 * You do not have to rename the file if you do not wish to; simply return the
 * given file.
 * 
 * 
 */
public interface FileRenamePolicy {

  /**
   * Returns a file with a desired name.
   * 
   * @param file the file to rename.
   * @return a file with a desired name.
   */
  File rename(File file);
}
