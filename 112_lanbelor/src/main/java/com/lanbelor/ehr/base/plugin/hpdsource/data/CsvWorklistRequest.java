/*
 * Carries only a directory id to the CSV worklist and CSV delete operations, which share this
 * request type; toString appends that id to the base request's text on its own line.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * The CSV import work directory of a directory id.
 */
public class CsvWorklistRequest extends EhrRequestBase {

   private static final long serialVersionUID = 2203518170644415339L;

   /**
    * Null after the no-argument constructor; the getter returns whatever was stored.
    */
   private String directoryID = null;

   public CsvWorklistRequest () {
      super();
   }

   public CsvWorklistRequest (String directoryID) {
      this.directoryID = directoryID;
   }

   public String getDirectoryID () {
      return this.directoryID;
   }

   @Override
   public String toString () {
      StringBuffer stb = toStringBaseRequest(this.getClass());
      stb.append("directoryID :" + this.directoryID + "\n");
      return stb.toString();
   }

}
