/*
 * Builds an IHE XDS.b RetrieveDocumentSetResponse DOM for a parsed retrieve request, fetching each
 * requested document's binary through the persistence engine. For every request item the
 * repository id must match the locally configured one, ignoring case, and the binary must exist;
 * otherwise the whole call aborts with an exception. Document bytes are not placed in the XML:
 * each becomes a SoapAttachment added to the caller's list and is referenced from the response by
 * an XOP Include whose href is the attachment's content id. The registry status is set to Success
 * only after every item has been handled.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.retrieve;

import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;

import java.util.List;

import javax.activation.DataHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.hl7.fhir.dstu3.model.Binary;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XDSRetrieve
{
	public XDSRetrieve()
	{
	}
	
	/**
	 * The attachments list must be mutable, since one attachment is appended per request item, in
	 * the same order as the DocumentResponse elements.
	 */
	public Document retrieve(PersistanceEngine fetcher,XdsRetrieveRqParser parser,String myLocalrepositoryUniqueID,List<SoapAttachment> attachments,STL log) throws Exception
	{
		Document responseDoc= null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		responseDoc = builder.newDocument();
		Element retrieveresp=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","RetrieveDocumentSetResponse");
		responseDoc.appendChild(retrieveresp);
		// Appended before the loop, so the RegistryResponse is always the first child, ahead of
		// every DocumentResponse.
		Element registryresp=responseDoc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","rs:RegistryResponse");
		retrieveresp.appendChild(registryresp);
		parser.parseAll();
		for(XdsRetrieveItem item:parser.items())
		{
			String uniqueID=item.docUid();
			String homeComUID=item.hcID();
			String repositotyUID=item.repoUid();
			
			// check if repositoryUniqueId equals my configured one !
			if(!myLocalrepositoryUniqueID.equalsIgnoreCase(repositotyUID)==true)
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId,"Wrong RepositoryUniqueId used:"+repositotyUID+" expected:"+myLocalrepositoryUniqueID+" !");
			// fetch the document from database
			Binary binary=fetcher.selectBinary(uniqueID,"1",log);
			// A null binary aborts the whole retrieve, so no partial response is returned for a
			// request with one unknown document.
			if(binary==null)
				throw new Exception("Can't find Document with ID:"+uniqueID);
			// CHECK if VERSION WAS REQ AND GIVEN !!!
			
			Element respdoc=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","DocumentResponse");
			retrieveresp.appendChild(respdoc);
			Element tmp=null;
			// HomeCommunityId is optional: the element is left out when the request item carried
			// none, and the remaining children keep their fixed order.
			if (homeComUID!=null)
			{
				tmp=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","HomeCommunityId");
				tmp.setTextContent(homeComUID);
				respdoc.appendChild(tmp);
			}
			tmp=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","RepositoryUniqueId");
			tmp.setTextContent(repositotyUID);
			respdoc.appendChild(tmp);
			tmp=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","DocumentUniqueId");
			tmp.setTextContent(uniqueID);
			respdoc.appendChild(tmp);

			tmp=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","mimeType");
			tmp.setTextContent(binary.getContentType());
			respdoc.appendChild(tmp);
			
			boolean useXOP=true;
			tmp=responseDoc.createElementNS("urn:ihe:iti:xds-b:2007","Document");
			if(useXOP==false)
			{
				// transfer dokument pure simple XML encoded (not recommended because of metsec)
				String buf=binary.getContentAsBase64();
				tmp.setTextContent(buf);
			}else
			{
				// use of XOP as in ITI specified
				DataHandler datahandl=new DataHandler(new ByteArrayDataSource(binary.getContent(),binary.getContentType()));
				SoapAttachment oneatt=new SoapAttachment(datahandl,binary.getContentType(),uniqueID);
				Element xope=responseDoc.createElementNS("http://www.w3.org/2004/08/xop/include","nsI:Include");
				// strip of the < and >
				String cid=oneatt.getContentId();
				cid=cid.replace("<","");
				cid=cid.replace(">","");
				xope.setAttribute("href","cid:"+cid);
				tmp.appendChild(xope);
				// The caller must send this list as MIME parts of the SOAP message so the XOP
				// reference resolves.
				attachments.add(oneatt);
			}
			respdoc.appendChild(tmp);
		}
		// Reached only when no item threw, so a Success status never sits beside a half-built
		// response.
		registryresp.setAttribute("status","urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
		return responseDoc;
	}
}
