package com.lanbelor.cdr.transformation.engines;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.ResourceType;

public class BaseResource2JSONObject 
{ 
   /**
    * One shared DSTU3 context for every caller, since building a FhirContext is costly.
    */
   public final static FhirContext fhirContext       = FhirContext.forDstu3();
   
   
   public static JSONObject       toJSONObject (String bundleData) throws JSONException
   {
      return new JSONObject(bundleData);
   }
   
   
   /**
    * Builds a FHIR id for the given resource type. A missing id is replaced by a random UUID,
    * "urn:uuid:" and "urn:oid:" prefixes are stripped. A negative version leaves the version unset.
    */
   public static IdType createID (ResourceType resourceName, String ebxmlUUID, int version)
   {
      if (ebxmlUUID == null || ebxmlUUID.length() == 0)
         ebxmlUUID = new IDGeneratorRandomUUID().generate();
      
      // At most one prefix is removed: "urn:uuid:abc" becomes "abc", and "urn:oid:1.2" becomes
      // "1.2".
      if (ebxmlUUID.startsWith("urn:uuid:"))
         ebxmlUUID = ebxmlUUID.substring(9);
      else if (ebxmlUUID.startsWith("urn:oid:"))
               ebxmlUUID = ebxmlUUID.substring(8);
      
      // The base URL stays null, so createID(DocumentReference, "urn:uuid:abc", 2) renders as
      // "DocumentReference/abc/_history/2".
      return new IdType(
            null, 
            resourceName.toString(), 
            ebxmlUUID, 
            version>=0?Integer.toString(version):null);
   }
}
