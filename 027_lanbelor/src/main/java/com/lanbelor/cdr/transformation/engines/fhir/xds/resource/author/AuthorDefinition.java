/*
 * Builds lists of XdsAuthor objects from two kinds of input: author classifications of a parsed
 * XDS object, or plain strings whose fields are separated by '|'. Each overload returns an empty
 * list for null input. Otherwise it creates one author per element in input order, calls
 * writeFhirAuthor on it and collects it, and an exception on any element aborts the whole list.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.author;

import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.Reader;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthor;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthorTypes;
import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class AuthorDefinition {

	
	
	/**
	 * Reads the classification's id and its five author slots through XdsObjectReader. The id is
	 * handed to the author, and the person slot may hold at most one value.
	 */
	protected List<XdsAuthor> _writeFhirAuthors(
			XdsObjBase xdsSource, List<XdsValueClassification> authorSourceList, XdsAuthorTypes type) throws Exception {

		ArrayList<XdsAuthor> list = new ArrayList<XdsAuthor>();
		if(authorSourceList == null){
			return list;
		}
		
		for(XdsValueClassification cl : authorSourceList){
			
			// The classification's XML reference must be a DOM Element or the cast throws. Under
			// the DOM API, a missing id attribute yields the empty string.
			String classifid = ((Element) cl.getXmlRef()).getAttribute("id");
			
			ArrayList<String> authorPersonXCN_L = XdsObjectReader.getAuthorSlotMultiValue(xdsSource, cl, "authorPerson");
			System.out.println("authorPerson:" + authorPersonXCN_L);
			ArrayList<String> authorInstitutionXON_L =  XdsObjectReader.getAuthorSlotMultiValue(xdsSource, cl, "authorInstitution");
			System.out.println("authorInstitution:" + authorInstitutionXON_L);
			ArrayList<String> authorSpecialty_L =  XdsObjectReader.getAuthorSlotMultiValue(xdsSource, cl, "authorSpecialty");
			System.out.println("authorSpecialty_L:" + authorSpecialty_L);
			ArrayList<String> authorRole_L =  XdsObjectReader.getAuthorSlotMultiValue(xdsSource, cl, "authorRole");
			System.out.println("authorRole_L:" + authorRole_L);
			ArrayList<String> authorTelecommunicationXTN_L = XdsObjectReader.getAuthorSlotMultiValue(xdsSource, cl, "authorTelecommunication");
			System.out.println("authorTelecommunicationXTN_L:" + authorTelecommunicationXTN_L);
			
			String authorPersonXCN = null;
			// Two or more person values, for example a list of size 2, fail the entire call
			// instead of one value being chosen.
			if(authorPersonXCN_L != null && authorPersonXCN_L.size() > 1){
				throw new Exception("More than one Author Name found " + authorPersonXCN_L);
			}
			// Authors without authorPerson keep a null name
			if(authorPersonXCN_L != null && authorPersonXCN_L.size() == 1){
				authorPersonXCN = authorPersonXCN_L.get(0);
			}

			XdsAuthor author = new XdsAuthor(authorPersonXCN, 
					  authorInstitutionXON_L, 
					  authorSpecialty_L, 
					  authorRole_L, 
					  authorTelecommunicationXTN_L,
					  type,
					  classifid
					  );
			author.writeFhirAuthor();
			list.add(author);
			System.out.println("----------------");
		}

		return list;
	}


	
	
	/**
	 * Maps the components of Reader.split on '|' by position. For "A|B|C", an IntendedRecipient
	 * gets address A, person B and telecom C, while a LegalAuthenticator gets person A, address A
	 * and telecom C. Missing trailing components, or a null split result, leave the matching
	 * fields null. Any type other than these two throws on the first element.
	 */
	protected List<XdsAuthor> _writeFhirAuthors(List<String> authorSourceList, XdsAuthorTypes type) throws Exception {

		ArrayList<XdsAuthor> list = new ArrayList<XdsAuthor>();
		if(authorSourceList == null){
			return list;
		}
		
		for(String value : authorSourceList){

			String[] comp = Reader.split(value, "|");
			String authorPersonXCN = (comp != null && comp.length >= 2 ?  comp[1] : null); 
			String telec = (comp != null && comp.length >= 3 ?  comp[2] : null); 
			String address = (comp != null && comp.length >= 1 ?  comp[0] : null); 
			
			if(type == XdsAuthorTypes.LegalAuthenticator){
				// the LegalAuthenticator has the person in the first component
				authorPersonXCN = (comp != null && comp.length >= 1 ?  comp[0] : null); 				
			} else
			if(type == XdsAuthorTypes.IntendedRecipient){
				address = (comp != null && comp.length >= 1 ?  comp[0] : null); 
				authorPersonXCN = (comp != null && comp.length >= 2 ?  comp[1] : null); 
				telec = (comp != null && comp.length >= 3 ?  comp[2] : null); 				
			} else {
				throw new Exception("Error _writeFhirAuthors unknown type:" + type);
			}
			System.out.println("author:" + value);
			System.out.println(" -> authorPersonXCN:" + authorPersonXCN);
			System.out.println(" -> address:" + address);
			System.out.println(" -> telec:" + telec);
			
			
 			XdsAuthor author = new XdsAuthor(authorPersonXCN, 
					  address, 
					  null, 
					  null, 
					  telec,
					  type,
					  null
					  );
 			// The raw input string is kept as the display text of the author's reference.
 			author.setAuthorReferenceDisplay(value);
			author.writeFhirAuthor();
			list.add(author);
		}

		return list;
	}
	
}
