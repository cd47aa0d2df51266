/*
 * Wraps one DSTU3 resource with the XDS ebXML UUID it stands for, its classified ResourceType and
 * a StoreMode for how it is to be stored. Type-specific work is dispatched on rtype to shared
 * static converters for DocumentReference, ListResource and DocumentManifest, and to XdsAssoc2FHIR
 * for wrapped association Extensions. The status setters and update with a non-null source force
 * UPDATE. add and removeReferenceByAssocUUID only promote SELECT, so a resource still in CREATE
 * stays new. PractitionerRoles added here are kept beside the resource and encoded separately.
 */
package com.lanbelor.cdr.transformation.engines;

import com.lanbelor.cdr.transformation.engines.fhir.xds.assoc.XdsAssoc2FHIR;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.doc.XdsDoc2FHIR;
import com.lanbelor.cdr.transformation.engines.fhir.xds.folder.XdsFolder2FHIR;
import com.lanbelor.cdr.transformation.engines.fhir.xds.sub.XdsSubSet2FHIR;
import com.lanbelor.translog.log.msg.STL;

import java.util.Enumeration;
import java.util.Vector;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.ListResource;
import org.hl7.fhir.dstu3.model.PractitionerRole;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.instance.model.api.IIdType;

public class MyFHIRResource<T extends Resource>
{
  
  /**
   * One converter per handled type, shared by every instance and chosen by rtype.
   */
  private static final XdsSubSet2FHIR subsetReader   = new XdsSubSet2FHIR();
  private static final XdsDoc2FHIR    documentReader = new XdsDoc2FHIR();
  private static final XdsFolder2FHIR folderReader   = new XdsFolder2FHIR();
  private static final XdsAssoc2FHIR  assocReader    = new XdsAssoc2FHIR();
  
  private T  fhirValue = null;
  private String ebxmlUUID = null;
  private ResourceType   rtype = ResourceType.UNDEFINED;
  private StoreMode    mode  = StoreMode.CREATE;  // default
  
  /**
   * Roles collected by addPractitionerRole; getPractitionerRolesAsJSONString rebuilds
   * practitionerRoleVS from them on every call.
   */
  private Vector<PractitionerRole> practitionerRoleV = new Vector<PractitionerRole>();
  private Vector<String>  practitionerRoleVS = new Vector<String>();
  
  public MyFHIRResource( T fhirValue, StoreMode mode, STL log) throws Exception
  {
    super();
    this.fhirValue = fhirValue;
    // rtype must be set before getEbxmlUIID runs, since the UUID reader is chosen by it. A type
    // with no reader gives a null UUID, and startsWith then throws.
    this.rtype = ResourceType.getResourceType(fhirValue); 
    this.mode = mode;
    
    this.ebxmlUUID = getEbxmlUIID();
    String tmpEbxmlUUID = ebxmlUUID;
    if( tmpEbxmlUUID.startsWith("urn:uuid:") )
     tmpEbxmlUUID = tmpEbxmlUUID.substring(9); 
    String lid = null;
    if( this.getFhir().getId() != null && this.getFhir().getIdElement().getIdPart() != null )
      lid = this.getFhir().getIdElement().getIdPart();
    // A resource that already carries an id different from its UUID is treated as existing. UUID
    // urn:uuid:abc with id part 123 switches CREATE to UPDATE, while id part abc, no id or a
    // one-character id keeps CREATE. Other modes passed in are never changed here.
    if( !tmpEbxmlUUID.equals(lid) && lid != null && lid.length() > 1 && this.getStoreMode() == StoreMode.CREATE )
    {
      _setStoreMode(StoreMode.UPDATE, log);
    }
    
    log.trace("SM:" + this.getStoreMode() + " lid:" + lid + " ebxmlUUID:" + ebxmlUUID + " tmpEbxmlUUID:" + tmpEbxmlUUID  + " Type:" + rtype);
    
  }
  
  /**
   * Returns the ids of the added roles in insertion order; the result is empty when none were
   * added.
   */
  public Vector<IIdType> selectPractitionerRoleIDs()
  {
    Vector<IIdType> idsV = new Vector<IIdType>();
    Enumeration<PractitionerRole> roles = practitionerRoleV.elements();
    while( roles.hasMoreElements() )
    {
      PractitionerRole role = roles.nextElement();
      idsV.add(role.getIdElement());
    }
    return idsV;
  }
  
  /**
   * Author ids come from the document or submission-set converter. Every other type gives null,
   * not an empty vector.
   */
  public Vector<IIdType> selectPractitionerIDs()
  {
     Vector<IIdType> idsV = null;
    if( this.getResourceType() == ResourceType.DocumentReference)
    {
      // The cast through the raw type only changes the generic parameter, so the converter's
      // signature accepts this.
      idsV = documentReader.getAuthorID((MyFHIRResource<DocumentReference> ) (MyFHIRResource) this); 
    }
    if( this.getResourceType() == ResourceType.DocumentManifest)
    {
      idsV = subsetReader.getAuthorID((MyFHIRResource<DocumentManifest> ) (MyFHIRResource) this); 
    }
    return idsV; 
  }
  
  

  /**
   * Chooses the UUID reader by rtype. Associations read the UUID from the wrapped Extension
   * through a static method, and any other type gives null.
   */
  public String getEbxmlUIID()
  {
    if( rtype == ResourceType.DocumentReference )
      return documentReader.getEbxmlUUID((DocumentReference) getFhir());
    if( rtype == ResourceType.ListResource )
      return folderReader.getEbxmlUUID((ListResource) getFhir());
    if( rtype == ResourceType.DocumentManifest )
      return subsetReader.getEbxmlUUID((DocumentManifest) getFhir());
    if( rtype == ResourceType.ExtensionDt )
      return XdsAssoc2FHIR.getEbxmlUUID(((MyFHIRExtensionResource) getFhir()).getMyExtension());
    return null; 
  }

  
  
  public T getFhir()
  {
    return fhirValue;
  }
  
  public ResourceType getResourceType()
  {
    return rtype;
  }
  
  public void addPractitionerRole( PractitionerRole pracRole)
  {
    this.practitionerRoleV.addElement(pracRole);
  }

  
  /**
   * Re-encodes every role on each call, keeping ids and stripping versions from references. Each
   * call returns an enumeration over a new vector, so earlier results are left alone.
   */
  public Enumeration<String> getPractitionerRolesAsJSONString()
  {
    practitionerRoleVS  = new Vector<String>();
    
    Enumeration<PractitionerRole> roles = practitionerRoleV.elements();
    while( roles.hasMoreElements() )
    {
      PractitionerRole role = roles.nextElement();
      String s = FHIRHelper.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(true).encodeResourceToString(role);
      practitionerRoleVS.add(s);
    }
    return practitionerRoleVS.elements();
  }


  /**
   * The mode is forced to UPDATE for every type, but the status text is only written for
   * documents, folders and submission sets.
   */
  public void setApprovedStaus(STL log)
  {
    _setStoreMode(StoreMode.UPDATE, log);
    if( rtype == ResourceType.DocumentReference )
      documentReader.setStatus((DocumentReference) getFhir(),"Approved");
    else  if( rtype == ResourceType.ListResource )
      folderReader.setStatus((ListResource) getFhir(),"Approved");
    else   if( rtype == ResourceType.DocumentManifest )
      subsetReader.setStatus((DocumentManifest) getFhir(),"Approved");
  }
  
  /**
   * The same pattern as setApprovedStaus, but it writes the status Deprecated.
   */
  public void setDeprecatedStaus(STL log)
  {
    _setStoreMode(StoreMode.UPDATE, log);
    if( rtype == ResourceType.DocumentReference )
      documentReader.setStatus((DocumentReference) getFhir(),"Deprecated");
    else  if( rtype == ResourceType.ListResource )
      folderReader.setStatus((ListResource) getFhir(),"Deprecated");
    else   if( rtype == ResourceType.DocumentManifest )
      subsetReader.setStatus((DocumentManifest) getFhir(),"Deprecated");
  }

  
  /**
   * A null source changes nothing. Otherwise the mode becomes UPDATE before dispatch, so a
   * submission set, where no content is copied, and an unsupported type that throws are both left
   * in UPDATE.
   */
  public void update( MyFHIRResource<?> source, STL log  ) throws Exception
  {
    if( source == null )
      return;
    _setStoreMode(StoreMode.UPDATE, log);
    switch( rtype )
    {
      case DocumentReference: 
          documentReader.updateDoc( (DocumentReference) source.getFhir(),(DocumentReference) getFhir(), log );
          break;
      case ListResource: 
          folderReader.updateFolder( (ListResource) source.getFhir(),(ListResource) getFhir() , log);
          break;
      case DocumentManifest: 
          break;
      default: throw new Exception("Can't update FHIR Resource with UUID:" + toString() + " " +  source.toString());
    }
  }
  
  /**
   * Only SELECT is promoted to UPDATE, so a resource still in CREATE keeps CREATE. Types other
   * than the three handled ones throw.
   */
  public void removeReferenceByAssocUUID( String assocUUID, STL log ) throws Exception
  {
    if(this.getStoreMode() == StoreMode.SELECT )
      _setStoreMode(StoreMode.UPDATE, log);
    switch( rtype )
    {
      case DocumentReference: 
          DocumentReference doc =  (DocumentReference) getFhir();
          documentReader.removeReferenceByAssocUUID(doc, assocUUID, log);
          break;
      case ListResource: 
          ListResource folder = (ListResource) getFhir(); 
          folderReader.removeReferenceByAssocUUID(folder, assocUUID,log);
          break; 
      case DocumentManifest:  
          DocumentManifest manifest = (DocumentManifest) getFhir(); 
          subsetReader.removeReferenceByAssocUUID(manifest, assocUUID,log);
          break; 
      default: throw new Exception("Can't add Reference to an Undefined FHIR Resource with UUID:" + getEbxmlUIID() + " " + getFhir());
    }
  }
  
  /**
   * this is the source side of the association. The target's id and the association Extension go
   * to the converter for this type. For a submission set, the target's type picks a folder,
   * document or association link, and any other target type adds nothing.
   */
  public void add( MyFHIRResource<?> target, MyFHIRResource<MyFHIRExtensionResource> fhirassoc, String  assocType, STL log ) throws Exception
  {
    log.trace("add: " + this.getStoreMode() + " targetType:" + target.getResourceType() + " source:" + this.getResourceType());
    if(this.getStoreMode() == StoreMode.SELECT )
      _setStoreMode(StoreMode.UPDATE, log);
    
    switch( rtype )
    {
       case DocumentReference: 
           MyFHIRResource<DocumentReference> mydoc =  (MyFHIRResource<DocumentReference>) target;
         // assocType is mapped to a relation code before the document-to-document link is written.
         documentReader.addDocRelatesToDoc( (DocumentReference) getFhir(), mydoc, fhirassoc.getFhir().getMyExtension(),assocReader.getCodeForAssocType(assocType), log);
           break;
       case ListResource: 
           folderReader.addDocRelatesToFolder( (ListResource) getFhir(),  target.getFhir().getIdElement()  ,fhirassoc.getFhir().getMyExtension(),log);
           break; 
       case DocumentManifest:   
           if( target.getResourceType() == ResourceType.ListResource )
             subsetReader.addFolderRelatesToSubmission((DocumentManifest) getFhir(),  target.getFhir().getIdElement()  ,fhirassoc.getFhir().getMyExtension(),log);
           else if( target.getResourceType() == ResourceType.DocumentReference )
             subsetReader.addDocRelatesToSubmission((DocumentManifest) getFhir(),  target.getFhir().getIdElement()  ,fhirassoc.getFhir().getMyExtension(),log);
           else if( target.getResourceType() == ResourceType.ExtensionDt )
           {
             log.trace("found Assoc to Assoc Relation ! (Doc - Folder - Sub Assoc)");
             subsetReader.addAssocRelatesToAssoc((DocumentManifest) getFhir(), fhirassoc.getEbxmlUIID(), target.getEbxmlUIID(), log);
           }
             
           break; 
       default: throw new Exception("Can't add Reference to an Undefined FHIR Resource with UUID:" + getEbxmlUIID() + " " + getFhir());
                
    }
  }
  
  /**
   * Every mode change goes through here, so the old and new modes are traced.
   */
  private void _setStoreMode( StoreMode smode, STL log  )
  {
    log.trace("_setStoreMode: old:" + mode + " -> new:" + smode);        
    this.mode = smode;
  }
  
  public StoreMode getStoreMode()
  {
    return this.mode;
  }
  
  /**
   * Joins UUID, mode, type and JSON; for associations the JSON part is empty.
   */
  public String toString()
  {
    String value = toJsonString();
    StringBuffer sb = new StringBuffer();
    sb.append("\n**********************************\n");
    sb.append("ebxmlUUID:" + getEbxmlUIID() + "\n" );
    sb.append("StoreMode:" + getStoreMode() + "\n" );
    sb.append("ResourceType:" + getResourceType() );
    sb.append(value + "\n" );
    return  sb.toString();
  }
  
  
  /**
   * True only for wrapped association Extensions.
   */
  public boolean isPrivateResource() 
  { 
    return rtype == ResourceType.ExtensionDt;
  }
  
  /**
   * Associations give an empty string. Submission sets keep versions in references, and every
   * other type has them stripped.
   */
  public String toJsonString()
  {
    String value = "";
    boolean stripVersion = true; 
    if( rtype ==  ResourceType.DocumentManifest ) 
      stripVersion = false; 
    if( rtype !=  ResourceType.ExtensionDt )
      value = FHIRHelper.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(stripVersion).encodeResourceToString( getFhir() ) ;
    return value;
  }

}
