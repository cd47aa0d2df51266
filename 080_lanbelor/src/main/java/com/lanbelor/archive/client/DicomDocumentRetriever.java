/*
 * Archive client that fetches one DICOM file by its key. It sends an export request through the
 * inherited createAndSend, reads "data" and "fileName" from the response's "return" element, and
 * turns the Base64 text into bytes held in a FileContainer. An SException passes through
 * unchanged, and any other failure is wrapped as DocumentRetrieveFailed.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.ExportDicomImageRequestCreator;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoapSysOut;

import javax.xml.soap.SOAPMessage;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;

public class DicomDocumentRetriever extends ArchiveClient {


/**************************************************************************************************************************************/
/**************************************************************************************************************************************/

    public DicomDocumentRetriever(WSE pEndPoint) {
        super(pEndPoint);
    }

    public DicomDocumentRetriever(WSE pEndPoint, boolean pLogSoap) {
        super(pEndPoint, pLogSoap);
    }

/**************************************************************************************************************************************/

    public FileContainer retrieveDocument(String filePK, STLSoapSysOut stl) throws SException {

        FileContainer ret = null;
        try {

            // Create SOAP Message
            stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");
            // Credentials and URL come from the endpoint on each call, and the file key is passed
            // through unchanged to the request creator.
            SOAPMessage rsp = createAndSend(
                                new ExportDicomImageRequestCreator(
                                        endpoint.url(),
                                        endpoint.userAuthentication().userName(),
                                        endpoint.userAuthentication().password(),
                                        filePK), stl);


            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            // Process XML Response
            Element returnElt = XMLUtils.getFirstChildElement(
                    XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "exportDicomImageResponse"), "return");
            // Reached when the lookup of exportDicomImageResponse and then "return" yields null;
            // this is reported as EmptyDocumentRetrieved instead of failing later.
            if (returnElt == null) {
                throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "DocumentRetrieve");
            }
            // If "data" or "fileName" is absent and the lookup yields null, the getTextContent
            // call below throws, and the catch block wraps that error as DocumentRetrieveFailed.
            Element    data     = XMLUtils.getFirstChildElement(returnElt, "data");
            Element    fileName = XMLUtils.getFirstChildElement(returnElt, "fileName");
            // Decoded eagerly with commons-codec, so the FileContainer holds raw bytes, not Base64
            // text; size and creation time are left at their defaults.
            ret = new FileContainer(Base64.decodeBase64(data.getTextContent()), fileName.getTextContent());

            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");

            return ret;

        } catch (Exception e) {
            // Keeps EmptyDocumentRetrieved as thrown; every other exception is wrapped, with its
            // message and cause kept.
            if (e instanceof SException) {
                throw (SException) e;
            } else {
                throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
            }
        }
    }
}
