/*
 * A worklist request that also carries a CSV file name. The name is set only by the two-argument
 * constructor and cannot be changed afterwards; the other constructors leave it null.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.data;

public class CsvExportListRequest extends CsvWorklistRequest {

   private static final long serialVersionUID = 5733156081874133254L;
   
   /**
    * The CSV file. 
    */
   private String file = null;
   
   public CsvExportListRequest () {
      super();
   }
   
   public CsvExportListRequest (String directoryID) {
      super(directoryID);
   }
   
   public CsvExportListRequest (String directoryID, String file) {
      super(directoryID);
      this.file = file;
   }
   
   public String getFile () {
      return this.file;
   }
   
}
