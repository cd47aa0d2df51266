/*
 * Configures the inherited GetEntityCreator for the exportDicomImage action, passing the image key
 * along with the ExportDicomImageRequest root name and the dicomImagePk field name.
 */
package com.lanbelor.archive.client.soap;

public class ExportDicomImageRequestCreator  extends GetEntityCreator {
   private static final String    SOAP_ACTION = "urn:exportDicomImage";
   private static final String ROOT_ELEMENT = "ExportDicomImageRequest";
   private static final String    PK_FIELD = "dicomImagePk";
  
   public ExportDicomImageRequestCreator(String endpoint, String user, String password, String entityPK)  
   {
      super(SOAP_ACTION, endpoint, user, password, entityPK, ROOT_ELEMENT, PK_FIELD);

   }

}
