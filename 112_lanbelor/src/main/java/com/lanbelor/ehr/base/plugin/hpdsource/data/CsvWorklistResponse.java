package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CsvWorklistResponse extends EhrResponseBase {
   
   private static final long serialVersionUID = -6135499551099930040L;

   /**
    * The CSV directory ID. 
    */
   private String directoryID = null;
   private String[] fileParts = null;
   
   public CsvWorklistResponse () {
      super();
   }
   
   /**
    * The array reference is stored without copying. Changes the caller makes to it later also show
    * through getFileParts.
    */
   public CsvWorklistResponse (String[] fileParts) {
      this.fileParts = fileParts;
   }
   
   public CsvWorklistResponse (String directoryID, String[] fileParts) {
      this.directoryID = directoryID;
      this.fileParts = fileParts;
   }
   
   /**
    * Gets the directory ID of the file list.
    * 
    * @return The directoryID.
    */
   public String getDirectoryID () {
      return this.directoryID;
   }
   
   /**
    * Gets the file parts.
    * 
    * @return The file part array of the file names.
    */
   public String[] getFileParts () {
      // This returns the stored array itself, which may be null, so changes to its elements alter
      // this response.
      return this.fileParts;
   }

   @Override
   public String toString () {
      return "";
   }

}
