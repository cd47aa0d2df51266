package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * A FHIR directory resource (XML) and the resources it references (XML each).
 */
public class HpdSourceRequest extends EhrRequestBase {

   private static final long serialVersionUID = 106351273328580L;

   private String xmlFhirObject = null;
   private List<String> referencedResources = null;
   private boolean versioningIgnored = false;

   public HpdSourceRequest () {
      super();
   }

   public HpdSourceRequest (String xmlFhirObject) {
      this.xmlFhirObject = xmlFhirObject;
   }

   public HpdSourceRequest (String xmlFhirObject, List<String> referencedResources) {
      this.xmlFhirObject = xmlFhirObject;
      this.referencedResources = referencedResources;
   }

   public String getXmlFhirObject () {
      return this.xmlFhirObject;
   }

   public List<String> getReferencedResources () {
      return this.referencedResources;
   }

   /**
    * Whether the resource is written without a version check.
    */
   public boolean isVersioningIgnored () {
      return this.versioningIgnored;
   }

   /**
    * Sets whether the resource is written without a version check.
    */
   public void setVersioningIgnored (boolean versioningIgnored) {
      this.versioningIgnored = versioningIgnored;
   }

   @Override
   public String toString () {
      StringBuffer stb = toStringBaseRequest(this.getClass());
      stb.append("xmlFhirObject :" + this.xmlFhirObject + "\n");
      stb.append("referencedResources :" + this.referencedResources + "\n");
      return stb.toString();
   }

}
