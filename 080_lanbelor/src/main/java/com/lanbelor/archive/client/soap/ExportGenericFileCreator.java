/*
 * Builds the exportGenericFile request. Its body is an ExportGenericFileRequest element whose
 * single genericFilePk child holds the file key as text, while the envelope and headers come from
 * ArchiveSoapMessageCreator.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportGenericFileCreator extends ArchiveSoapMessageCreator {
  
   private static final String SOAP_ACTION = "urn:exportGenericFile";
   
   private String filePK = null;
   
   public ExportGenericFileCreator(String endpoint, String user, String password, String filePK) {
      super(SOAP_ACTION, endpoint, user, password);
      this.filePK = filePK;
   }
   
   @Override
   protected Element createBodyRootElement(Document parent) {
      Element root = parent.createElementNS("http://www.icoserve.com/types", "ns2:ExportGenericFileRequest");
      Element filePKElement = parent.createElementNS("http://www.icoserve.com/types", "ns2:genericFilePk");
      filePKElement.setTextContent(filePK);
      root.appendChild(filePKElement);
      return root;
   }
      
}
