/*
 * Wraps a FHIR Extension as a Resource, so an association can be carried by MyFHIRResource like
 * documents and folders. copy and getResourceType both return null here.
 */
package com.lanbelor.cdr.transformation.engines;

import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.ResourceType;

public class MyFHIRExtensionResource extends Resource 
{

  private static final long serialVersionUID = 1L;
  
  private Extension extension=null;

  public MyFHIRExtensionResource(Extension extension)
  {
    super();
    this.extension = extension;
  }

 
  
  public Extension getMyExtension()
  {
    return this.extension;
  }

  @Override
  public Resource copy() {
    return null;
  }

  @Override
  public ResourceType getResourceType() {
    return null;
  }

  
}
