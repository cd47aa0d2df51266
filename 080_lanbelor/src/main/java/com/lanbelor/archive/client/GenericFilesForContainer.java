package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.GetGenericFilesForContainerCreator;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class GenericFilesForContainer extends ArchiveClient {		

	public GenericFilesForContainer(WSE endPoint){
		super(endPoint);
	}
	
	public GenericFilesForContainer(WSE endPoint, boolean logsoap){
		super(endPoint, logsoap);
	}
	
	/**
	 * Retrieves the generic files of a generic container.
	 * @param containerId PrimaryKey of the GenericContainer that contains the generic files to be retrieved.
	 * @return the returned elements, or null if no containerId is given
	 */
	public List<Element>  findDocumentsPerContainer(String containerId, STLSoap stl) throws Exception {
		List<Element> ret = null;
		// A null id sends no request and returns null. So null here means only that no id was
		// given, not that the container is empty.
		if (containerId != null) {						
			stl.info(DateTimeUtils.currentTime() + ": Getting the Generic Files For Container: " + containerId);
			// Each "return" child of the response element is one generic file. Failures are not
			// wrapped in SException here, unlike the other clients.
			SOAPMessage rsp = createAndSend(new GetGenericFilesForContainerCreator(endpoint.url(), endpoint.userAuthentication().userName(),
					            endpoint.userAuthentication().password(), containerId), stl);
			Element result = XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "getGenericFilesForGenericContainerResponse");
			ret = XMLUtils.getChildElements(result, "return");
		}
		return ret;
	}
	
}
