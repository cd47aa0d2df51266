/*
 * Archive client for DICOM lookups. Each public method builds a request creator from the endpoint
 * URL, the user name, the password and its own arguments, then sends it through the inherited
 * createAndSend. findDicomStudies turns every "return" element of the response into a
 * DocumentMetadata. The series and image calls discard the response, so success means only that
 * sending returned without throwing. Every method rethrows an SException unchanged and wraps any
 * other exception as DocumentRetrieveFailed.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.extractor.ConversionUtils;
import com.lanbelor.archive.client.extractor.DocumentExtractor;
import com.lanbelor.archive.client.soap.FindDicomDocumentsCreator;
import com.lanbelor.archive.client.soap.GetDicomImagesForDicomSeriesCreator;
import com.lanbelor.archive.client.soap.GetDicomSeriesForDicomStudyCreator;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Adds no state of its own; the constructors only forward the endpoint and the logging switch to
 * ArchiveClient.
 */
public class DicomDocumentFinder extends ArchiveClient {

    /**************************************************************************************************************************************/
    /**************************************************************************************************************************************/

    public DicomDocumentFinder(WSE pEndPoint) {
        super(pEndPoint);
    }

    public DicomDocumentFinder(WSE pEndPoint, boolean pLogSoap) {
        super(pEndPoint, pLogSoap);
    }

    /**************************************************************************************************************************************/

    public List<DocumentMetadata> findDicomStudies(
            String patientId,
            String instanceUid,
            Temporal createdFrom,
            Temporal createdTo,
            Temporal modifiedFrom,
            Temporal modifiedTo,
            String[] unitNames,
            int maxResults, STLSoap stl) throws SException {

        // Filled only after the whole response is parsed; if any element fails, the exception
        // leaves the method and no partial list is returned.
        List<DocumentMetadata> ret = new ArrayList<DocumentMetadata>();
        try {

            stl.info(DateTimeUtils.currentTime() + ": Creating SOAP and Sending to Archive");
            // The four Temporal bounds are converted by ConversionUtils.toString, with true for
            // the two "from" bounds and false for the two "to" bounds. unitNames and maxResults
            // pass through unchanged. Credentials are read from the endpoint on each call.
            SOAPMessage rsp = createAndSend(
                    new FindDicomDocumentsCreator(endpoint.url(), endpoint.userAuthentication().userName(), endpoint.userAuthentication().password(),
                            patientId,
                            instanceUid,
                            ConversionUtils.toString(createdFrom, true),
                            ConversionUtils.toString(createdTo, false),
                            ConversionUtils.toString(modifiedFrom, true),
                            ConversionUtils.toString(modifiedTo, false),
                            unitNames,
                            maxResults), stl);

            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            // Path followed in the SOAP body: findDicomDocumentsResponse, then every "return"
            // child element under it.
            List<Element> returnElt = XMLUtils.getChildElements(
                    XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "findDicomDocumentsResponse"), "return");

            // Only a null lookup result counts as empty here; an empty list skips the loop and
            // returns an empty result.
            if (returnElt == null)
                throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "DocumentRetrieve");

            stl.info(DateTimeUtils.currentTime() + ": Parsing Response Documents");
            // Results keep the order of the "return" elements in the response, one
            // DocumentMetadata per element.
            for (Element elt : returnElt) {
                ret.add(DocumentExtractor.extractStudyDocumentMetadata(elt));
            }

            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");

            return ret;
        } catch (Exception e) {
            // An SException is rethrown as is, so an EmptyDocumentRetrieved error is not rewrapped
            // as DocumentRetrieveFailed; every other exception is wrapped, with its message and
            // cause kept.
            if (e instanceof SException) {
                throw (SException) e;
            } else {
                throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
            }
        }
    }


    /**
     * Sends the series request for the given study key and returns nothing. The response from
     * createAndSend is not read, and both "Parsing" log lines are written right after the send
     * succeeds.
     */
    public void getDicomSeries(String studyPk, STLSoapSysOut stl) throws SException {
        try {

            stl.info(DateTimeUtils.currentTime() + ": Creating SOAP and Sending to Archive");
            createAndSend(
                    new GetDicomSeriesForDicomStudyCreator(endpoint.url(), endpoint.userAuthentication().userName(), endpoint.userAuthentication().password(),
                            studyPk), stl);

            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");
        }catch (Exception e) {
            if (e instanceof SException) {
                throw (SException) e;
            } else {
                throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
            }
        }
    }

    /**
     * Same pattern as getDicomSeries, but keyed by the series key and using the image request
     * creator; again the response is not examined.
     */
    public void getDicomImages(String seriesPk, STLSoapSysOut stl) throws SException {
        try {
            stl.info(DateTimeUtils.currentTime() + ": Creating SOAP and Sending to Archive");
            createAndSend(
                    new GetDicomImagesForDicomSeriesCreator(endpoint.url(), endpoint.userAuthentication().userName(), endpoint.userAuthentication().password(),
                            seriesPk), stl);
            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");
        } catch (Exception e) {
            if (e instanceof SException) {
                throw (SException) e;
            } else {
                throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
            }
        }
    }
}
