/*
 * Builds new ebXML HasMember associations. createXdsAssoc writes a one-association
 * RegistryObjectList XML with a fresh random urn:uuid id, parses it with XdsSubmitRqParser and
 * returns the parsed association; createAssociationResource converts that into an AssocResource
 * through one static AssocHandler. The logger given to the constructor is passed to both the
 * parser and the handler.
 */
package com.lanbelor.cdr.transformation.engines.fhir.util;

import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xml.creation.XmlCreator;

import java.util.UUID;

import org.w3c.dom.Element;

public class AssociactionCreator
{
	
	private STL log = null;

	
	public AssociactionCreator(STL logger)
	{
		this.log = logger;
	}
	
	
	/**
	 * Builds one association from the literal IDs "source" and "target" with a debug-level logger
	 * and discards the result.
	 */
	public static void main(String[] args)
	{
		try
		{
			AssociactionCreator cr = new AssociactionCreator(new STLSoapSysOut(new STLShouldLog(STLLevel.DEBUG)));
			cr.createAssociationResource("source", "target");	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public XdsAssoc createXdsAssoc(String sourceID, String targetID) throws Exception
	{
		// A new random UUID on each call, so two associations with the same endpoints still get
		// distinct ids.
		String id = "urn:uuid:"+UUID.randomUUID().toString();
		// The association type is fixed to HasMember, so every association made here is a
		// membership link from sourceID to targetID.
		String assoc = "<?xml version='1.0' encoding='UTF-8'?><rim:RegistryObjectList xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'><rim:Association xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember' id='"+id+"' objectType='urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:Association' sourceObject='"+sourceID+"' targetObject='"+targetID+"'></rim:Association></rim:RegistryObjectList>";
		assoc = assoc.replaceAll("'", "\"");
		
		System.out.println(assoc);
		
		// The XML is parsed from its UTF-8 bytes, and the root RegistryObjectList element is what
		// the parser reads.
		Element assoce = XmlCreator.createDocument(assoc.getBytes("UTF-8")).getDocumentElement();
		
		// the single association has no submission set to check against
		XdsSubmitRqParser parser = new XdsSubmitRqParser(assoce, log)
		{
			public void checkSubSetExists() throws SException
			{
			}
		};
		
		// The template holds exactly one association, so index 0 is the one just written.
		XdsAssocs assocs = parser.getAssocs();
		XdsAssoc xdsassoc = assocs.get(0);
		
		return xdsassoc;
	}
	
	/**
	 * creates a HasMember association resource from sourceID to targetID
	 * @param sourceID
	 * @param targetID
	 * @return
	 * @throws Exception
	 */
	public AssocResource createAssociationResource(String sourceID, String targetID) throws Exception
	{
		XdsAssoc assoc = createXdsAssoc(sourceID, targetID);
		
		AssocResource assocResource = assocReader.writeAssoc(assoc, log);
		
		return assocResource;
	}
	
	
	
	/**
	 * One handler instance is shared by every creator.
	 */
	private static final AssocHandler assocReader = new AssocHandler();
}
