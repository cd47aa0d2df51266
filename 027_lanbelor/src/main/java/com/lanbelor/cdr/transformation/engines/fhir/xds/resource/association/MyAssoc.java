/*
 * Holds an association as a FHIR DomainResource: source and target ebXML UUIDs, the ebXML
 * association type, ebXML slots by name, and an optional reference to a List resource that holds
 * the association. The id and the ebXML extension come from the inherited resource.
 * getReferenceResourceType and getReferenceResourceID parse the reference string with IdDt.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association;

import ca.uhn.fhir.model.primitive.IdDt;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.ResourceType;

public class MyAssoc extends DomainResource
{
	
	private static final long serialVersionUID = 1L;
	
	
	private String sourceEbxmlUUID=null;
	private String targetEbxmlUUID=null;
	private String ebxmlType=null;
	private String reference=null;
	private HashMap<String,List<String>> slotsH=new HashMap<String,List<String>>();
	
	public String getSourceEbxmlUUID() 
	{
		return sourceEbxmlUUID;
	}
	public String getTargetEbxmlUUID() 
	{
		return targetEbxmlUUID;
	}
	public String getEbxmlType() {
		return ebxmlType;
	}	
	public String getFirstSlotValue(String name)
	{
		List<String> l=slotsH.get(name );
		// A missing or empty slot gives an empty string rather than null, so callers can use the
		// result without a null check.
		if(l==null || l.size()==0)return "";
		return l.get(0);
	}
	public HashMap<String, List<String>> getSlotsH()
	{
		return slotsH;
	}
	public void setSlotsH(HashMap<String, List<String>> slotsH)
	{
		this.slotsH = slotsH;
	}
	
	
	/**
	 * In case we do not store the association within same document
	 * but referenced by a list with extension and url attributes we need to store the
	 * given relative Url (List?identifier=uuid)
	 */
	public String getReference()
	{
		return this.reference;
	}
	
	
	/**
	 * The prefix has no '=', which is why the stripping below skips one extra character.
	 */
	public static final String Assoc2AssocReferencePrefix="List?identifier";
	
	
	  /**
	   * Prints how IdDt and URL parse a sample List reference; any exception from the parsing is
	   * caught and printed.
	   */
	  public static void main(String[] args)
	  {
		  try
		  {
			  IdDt id=new IdDt("List?identifier=urn:uuid:1ff74fb9-2c64-4424-9942-9d871e3f5eec");
			  System.out.println(id.getResourceType());
			  URL u=new URL("List?identifier=urn:uuid:1ff74fb9-2c64-4424-9942-9d871e3f5eec");
			  System.out.println(u.getPath());
			  
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }
	  }
	  
	  
	/**
	 * In case the association is not part of the same file
	 * we return the resourcetype , in our case List
	 * @return
	 */
	public String getReferenceResourceType()
	{
		IdDt id=new IdDt(reference);	
		return id.getResourceType();
	}
	public String getReferenceResourceID()
	{
		// A prefixed reference loses 25 leading characters: 15 for the prefix, 9 for urn:uuid: and
		// 1 for '='. So List?identifier=urn:uuid:abc becomes abc before IdDt takes the id part.
		// Other references go to IdDt unchanged, and a null reference throws.
		String tmp=reference;
		//strip the 'List?identifier=urn:uuid:' prefix
		if(tmp.startsWith(Assoc2AssocReferencePrefix))tmp=tmp.substring(Assoc2AssocReferencePrefix.length()+"urn:uuid:".length()+1);  
		IdDt id=new IdDt(tmp);	
		return id.getIdPart();
	}
	
	public void setReference(String reference) 
	{
		this.reference = reference;
	}	
	public void setEbxmlAssocType(String ebxmlType) 
	{
		this.ebxmlType = ebxmlType;
	}
	public void setTargetEbxmlUUID(String uuid)
	{
		targetEbxmlUUID=uuid;
	}
	public void setSourceEbxmlUUID(String uuid)
	{
		sourceEbxmlUUID=uuid;
	}
	
	public Extension readEbxmlExtension() throws Exception
	{		
		List<Extension> list=this.getExtensionsByUrl("urn.spirit.xds.md");		
		if(list==null || list.isEmpty())return null;		
		Extension ext=list.get(0);	
		return ext;
	}
	@Override
	public DomainResource copy()
	{
		return null;
	}
	@Override
	public ResourceType getResourceType()
	{
		return null;
	}	
}
