package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentReference;
import org.w3c.dom.Element;

public class AssocHandler extends AssocDefinition
{		
	/**
	 * Write all relevant Association Information into a MyAssoc resource
	 * wrapped by an AssocResource.
	 * Additionally the ebXML will be written as byte array.
	 * @param assoc
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public AssocResource writeAssoc(XdsAssoc assoc,STL log) throws Exception
	{
		// Both urn:uuid: prefix checks happen here and throw before any resource is built.
		MyAssoc myextension=_writeAssoc(assoc);		
		AssocResource myfhir=new AssocResource(myextension, StoreMode.CREATE, log);
		// The AssocResource holds this same MyAssoc object, so the ebXML written afterwards is
		// visible through the returned resource.
		writeEbxmlElementAsByteA(assoc, myextension);
		return myfhir;
	}
	
	/**
	 * Convert the FHIR Code to the Ebxml Code
	 * @param code
	 * @param log
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static String getEbxmlAssocType(DocumentReference.DocumentRelationshipType code,STL log) throws Exception
	{
		// Any other value, including null, is logged and null is returned.
		if(code==DocumentReference.DocumentRelationshipType.REPLACES)return "RPLC";
		if(code==DocumentReference.DocumentRelationshipType.APPENDS)return "APND";
		if(code==DocumentReference.DocumentRelationshipType.TRANSFORMS)return "XFRM";
		if(code==DocumentReference.DocumentRelationshipType.SIGNS)return "SIGNS";
		
		
		log.warn("No translation for AssocType:"+code);
		return null;
	}
	/**
	 * Convert the Ebxml Code to the FHIR Code for DocumentRelationshipType
	 * @param extension
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public DocumentReference.DocumentRelationshipType getAssocType(MyAssoc extension,STL log) throws Exception
	{
		String code=extension.getEbxmlType();
		@SuppressWarnings("deprecation")
		DocumentReference.DocumentRelationshipType fhircode=getCodeForAssocType(code, log); 
	
		if(fhircode==null)log.warn("No translation for AssocType:"+code);
		return fhircode;
	}
	
	/**
	 * Convert the Ebxml Code to the FHIR Code
	 * @param code
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public static DocumentReference.DocumentRelationshipType getCodeForAssocType(String code,STL log) throws Exception
	{
		// Matching is by suffix, so both the bare code and a longer prefixed form are accepted.
		// code must not be null.
		if(code.toUpperCase().endsWith("RPLC"))return DocumentReference.DocumentRelationshipType.REPLACES;
		if(code.toUpperCase().endsWith("APND"))return DocumentReference.DocumentRelationshipType.APPENDS;
		if(code.toUpperCase().toUpperCase().endsWith("XFRM"))return DocumentReference.DocumentRelationshipType.TRANSFORMS;
		if(code.toUpperCase().endsWith("SIGNS"))return DocumentReference.DocumentRelationshipType.SIGNS;
		
		log.warn("No translation for AssocType to DocumentRelationshipTyp ("+code+")");
		return null;
	}
	
	
	
	/**
	 * The ebXML UUID of the association is the id part of the resource id
	 * @param extension
	 * @return
	 */
	public String getEbxmlUUID(MyAssoc extension)
	{		
		// Only the id part is returned. Any resource type or version in the id is dropped.
		return extension.getIdElement().getIdPart();
	}
	
	private HashMap<String,List<String>> _readSlots(XdsAssoc assoc)
	{
		HashMap<String,List<String>> map=new HashMap<String,List<String>>();
		//read the slot 
		XdsValueObj<List<XdsValueStringList>> o=XdsObjectReader.getAllSlots(assoc);
		// An association without slots gives an empty map, not null.
		if(o==null)return map;
		List<XdsValueStringList> slotL=o.value();
		for(XdsValueStringList slot:slotL)
		{
			Element slote=(Element)slot.getXmlRef();
			String name=slote.getAttribute("name");
			List<String> values=slot.value();
			// If two slots share a name, the later one replaces the earlier.
			map.put(name, values);
		}
		return map;
	}
	
	/**
	 * Get the source and target UUID, AssocType, slots and the ebXML Id
	 * and store them to a new MyAssoc object.
	 */
	private MyAssoc _writeAssoc(XdsAssoc assoc) throws Exception
	{
		MyAssoc myassoc=new MyAssoc();
		// Source and target must both be urn:uuid: references, otherwise a registry metadata error
		// is thrown.
		if(!assoc.sourceID().startsWith("urn:uuid:"))
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Associaction source Value must start with 'urn:uuid:'.");
		}
		if(!assoc.targetID().startsWith("urn:uuid:"))
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Associaction target Value must start with 'urn:uuid:'.");
		}

		myassoc.setSourceEbxmlUUID(assoc.sourceID());
		myassoc.setTargetEbxmlUUID(assoc.targetID());
		myassoc.setEbxmlAssocType((String)XdsAssoc.T_ASSOC_TYPE.getXValue(assoc).value());
		// The ebXML id becomes the resource id, which getEbxmlUUID reads back.
		myassoc.setId((String)assoc.getId().value());
		HashMap<String,List<String>> slotsH=this._readSlots(assoc);
		myassoc.setSlotsH(slotsH);
		return myassoc;
	}	
}
