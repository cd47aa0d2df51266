package com.lanbelor.cdr.transformation.engines;

import java.util.HashMap;

/**
 *All FHIR MyFHIRResource 
 *DocumentManifest  Submission Set 
 *ListResource      Folder
 *DocumentReference Document incl. all Assocs
 */ 
public class MyFHIRContainer extends HashMap<String,MyFHIRResource<?>>
{
  private static final long serialVersionUID = 1L;
  
  
  public MyFHIRContainer()
  {
    
  }
  /**
   * Keyed by getEbxmlUIID(); a resource with the same key replaces the earlier one.
   */
  public void add(MyFHIRResource<?> value)
  {
    super.put(value.getEbxmlUIID(),value);
    
  }
  

}
