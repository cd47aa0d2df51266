package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CsvImportResponse extends EhrResponseBase {
   
   private static final long serialVersionUID = -6135499551099930040L;

   /**
    * The CSV directory ID. 
    */
   private String directoryID = null;
   private String logFile = null;
   private String failedCSV = null;
   
   /**
    * All three fields stay null when this constructor is used.
    */
   public CsvImportResponse () {
      super();
   }
   
   /**
    * This form leaves failedCSV null. A null failed CSV therefore means no file of failed entries
    * was named, not an empty one.
    */
   public CsvImportResponse (String directoryID, String logFile) {
      this (directoryID, logFile, null);
   }
   
   public CsvImportResponse (String directoryID, String logFile, String failedCSV) {
      this.directoryID = directoryID;
      this.logFile = logFile;
      this.failedCSV = failedCSV;
   }
   
   /**
    * Gets the directory ID of the imported files.
    * 
    * @return The directoryID.
    */
   public String getDirectoryID () {
      return this.directoryID;
   }
   
   /**
    * Gets the log file of the import.
    * 
    * @return The log file name.
    */
   public String getLogFile () {
      return this.logFile;
   }
   
   /**
    * Gets the CSV of the failed entries.
    * 
    * @return The failed CSV file name.
    */
   public String getFailedCSV () {
      return this.failedCSV;
   }

   @Override
   public String toString () {
      // The string form is always empty, whatever the fields hold.
      return "";
   }

}
