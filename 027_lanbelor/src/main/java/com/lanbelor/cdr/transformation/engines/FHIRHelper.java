/*
 * Converts between JSON text, the custom JSONObject and HAPI DSTU3 resources, and builds typed
 * IdDt values. The shared DSTU3 FhirContext held here is also used for encoding by MyFHIRResource.
 */
package com.lanbelor.cdr.transformation.engines;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.model.primitive.IdDt;

import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

import java.io.StringWriter;

import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.ResourceType;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class FHIRHelper
{
  public static final boolean CREATE_PRIVATE_SLOTS_EXTENSION = true;
  public static final boolean CREATE_PRIVATE_ASSOC_EXTENSION = true;
  /**
   * One FhirContext serves the whole process; each call builds a new parser from it.
   */
  public static final FhirContext fhirContext = FhirContext.forDstu3();
  
  public static JSONObject toJSONObject(String bundleData) throws JSONException
  {
    return new JSONObject( bundleData);
  }
  public static JSONObject toJSONObject(MyFHIRResource<?> value) throws JSONException
  {
    String data = value.toJsonString();
    return new JSONObject( data);
  }
  
  public static Resource toFHIRObject(JSONObject value) throws JSONException
  {
    Object tmp = value.get("resourceType",false);
    // An OperationOutcome yields null instead of a resource, so callers must check for null.
    if ( tmp != null && ("OperationOutcome".equals((String) tmp)) )
      return null;
    StringWriter sw = new StringWriter();
    value.write(sw);
    String data = sw.getBuffer().toString();
    IBaseResource resource =  fhirContext.newJsonParser().parseResource(data ); 
    return (Resource) resource;
  }
  
  
  public static IdDt createID(ResourceType resourceName, String id, int version)
  {
    if (id == null)
    {
      id = new IDGeneratorRandomUUID().generate() ;
    }
    if (id.startsWith("urn:uuid:"))
      id = id.substring(9);
    // The 9-character "urn:uuid:" prefix is removed, a negative version means no version, and a
    // null id gets a random UUID. Example: createID(DocumentReference, "urn:uuid:abc", -1) gives
    // type DocumentReference, id abc and no version.
    return new IdDt(resourceName.toString(),id,version >= 0 ? Integer.toString(version) : null);
  }
}
