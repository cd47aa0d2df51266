/*
 * Carries the XML of one FHIR resource to delete plus, optionally, the XML of resources it
 * references; deleteResource consumes it. The test expects the main resource to be deleted first,
 * then each reference in list order, each by the id inside its XML.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * A FHIR directory resource (XML) and the resources it references (XML each).
 */
public class HpdDeleteRequest extends EhrRequestBase {

   private static final long serialVersionUID = 3104140232808L;

   private String xmlFhirObject = null;
   /**
    * Null unless the two-argument constructor supplies it, so readers must handle a missing list
    * as well as an empty one.
    */
   private List<String> referencedResources = null;

   public HpdDeleteRequest () {
      super();
   }

   public HpdDeleteRequest (String xmlFhirObject) {
      this.xmlFhirObject = xmlFhirObject;
   }

   public HpdDeleteRequest (String xmlFhirObject, List<String> referencedResources) {
      this.xmlFhirObject = xmlFhirObject;
      this.referencedResources = referencedResources;
   }

   public String getXmlFhirObject () {
      return this.xmlFhirObject;
   }

   public List<String> getReferencedResources () {
      return this.referencedResources;
   }

   @Override
   public String toString () {
      StringBuffer stb = toStringBaseRequest(this.getClass());
      stb.append("xmlFhirObject :" + this.xmlFhirObject + "\n");
      stb.append("referencedResources :" + this.referencedResources + "\n");
      return stb.toString();
   }

}
