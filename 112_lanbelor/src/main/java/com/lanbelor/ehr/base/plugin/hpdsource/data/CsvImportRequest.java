package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * A CSV part (file name in the parts directory) of the CSV import work directory of a directory id.
 */
public class CsvImportRequest extends EhrRequestBase {

   private static final long serialVersionUID = -4426905190357413075L;

   private String directoryID = null;
   private String csvFilePath = null;

   public CsvImportRequest () {
      super();
   }

   public CsvImportRequest (String directoryID, String csvFilePath) {
      this.directoryID = directoryID;
      this.csvFilePath = csvFilePath;
   }

   public String getDirectoryID () {
      return this.directoryID;
   }

   public String getCsvFilePath () {
      return this.csvFilePath;
   }

   @Override
   public String toString () {
      StringBuffer stb = toStringBaseRequest(this.getClass());
      stb.append("directoryID :" + this.directoryID + "\n");
      stb.append("csvFilePath :" + this.csvFilePath + "\n");
      return stb.toString();
   }

}
