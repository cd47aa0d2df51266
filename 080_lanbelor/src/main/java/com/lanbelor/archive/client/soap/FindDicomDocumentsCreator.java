/*
 * Builds the findDicomDocuments request. Its body nests a dicomDocumentFuzzySearch that combines a
 * document search built from the date bounds, instance UID and unit names, a result limit, and a
 * patient search on the patient id. All criteria are stored in fields by the constructor and are
 * turned into elements again each time a message is built.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FindDicomDocumentsCreator extends ArchiveSoapMessageCreator {
   private static final String SOAP_ACTION = "urn:findDicomDocuments";
   
   private String patientId = null;
   private String instanceUid = null;
   private String createdFrom = null;
   private String createdTo = null;
   private String modifiedFrom = null;
   private String modifiedTo = null;   
   private String[] unitNames = null;
   /**
    * Written as decimal text; the constructor does not check its range, so 0 or a negative value
    * is sent as is.
    */
   private int maxResults = 0;
 
   public FindDicomDocumentsCreator(String endpoint, String user, String password, String patientId, String instanceUid, String createdFrom, String createdTo, String modifiedFrom, String modifiedTo, String[] unitNames, int maxResults) {
      

      super(SOAP_ACTION, endpoint, user, password);
      
      this.patientId = patientId;
      this.instanceUid = instanceUid;
      this.createdFrom = createdFrom;
      this.createdTo = createdTo;
      this.modifiedFrom = modifiedFrom;
      this.modifiedTo = modifiedTo;
      this.unitNames = unitNames;
      this.maxResults = maxResults;
   }
   
   @Override
   protected Element createBodyRootElement(Document parent) {
      
      Element root = parent.createElementNS("http://www.icoserve.com/types", "ns2:FindDicomDocumentsRequest");

      Element genericDocumentFuzzySearch = parent.createElementNS("http://www.icoserve.com/types", "ns2:dicomDocumentFuzzySearch");
      root.appendChild(genericDocumentFuzzySearch);
      
      // The study and visit sub-searches are always null elements, so values are carried only by
      // the document, limit and patient criteria.
      genericDocumentFuzzySearch.appendChild(XMLUtils.createNullElement(parent, "dicomStudyFuzzySearch"));
      // The child order is fixed: study, document, maximum results, patient, visit.
      genericDocumentFuzzySearch.appendChild(ArchiveSoapMessageCreator.createDocumentSearchElement(parent, createdFrom, createdTo, modifiedFrom, modifiedTo, instanceUid, unitNames));                     

      Element maximumResults = parent.createElementNS("http://www.icoserve.com/types", "ns2:maximumResults");
      maximumResults.setTextContent(Integer.toString(maxResults));
      genericDocumentFuzzySearch.appendChild(maximumResults);
      
      genericDocumentFuzzySearch.appendChild(ArchiveSoapMessageCreator.createPatientSearchElement(parent, patientId));
      
      genericDocumentFuzzySearch.appendChild(XMLUtils.createNullElement(parent, "visitFuzzySearch"));
      
      return root;
   }
}
