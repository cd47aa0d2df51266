package com.lanbelor.mdr.handler.massscan.xds;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.MassScanUtils;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.InternalHttpRq;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLInitHost;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.handler.tools.XdsDumpSubmitDocument;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.source.io.RequestDocumentV3;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sends submission
 * 
 * 
 */
public class XDSSubmissionSender {

    /**
     * The same action string is used for the SOAP parameter and for the transaction data, so the
     * two must stay equal.
     */
    private final static String ProvideAndRegisterDocumentSet = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";

    private WSE endpoint;
    private STLSoap stl;
    private Element[] assertions;
    private boolean addHash = false;

    public XDSSubmissionSender(WSE endpoint, STLSoap stl, WrappedSAMLAssertion assertion, boolean addHash) throws Exception {
        this.endpoint = endpoint;
        this.stl = stl;
        // The assertion is re-serialized once and reused for every request this sender builds. If
        // that fails, the constructor throws.
        this.assertions = MassScanUtils.reSerializeAssertion(assertion);
        this.addHash = addHash;
    }

    /**
     * Sends the {@param soapRq} to the XDS store
     * 
     * @param soapRq
     * @return
     * @throws Exception
     */
    public SOAPMessage sendSoapRequest(SOAPMessage soapRq) throws Exception {
        //Sending the request
        stl.info(CommandUtils.currentTime() + ": Calling the XDS Server");
        SOAPMessage soapRsp = null;
        // The start time is taken before the call so that the finally block logs the duration for
        // both success and failure.
        long start = System.currentTimeMillis();

        try {
            // Any Throwable, including Errors, is wrapped into a plain Exception carrying the
            // original as its cause.
            soapRsp = new SusiSoapClient(endpoint, assertions, stl).processSoap(soapRq);
        } catch (Throwable e) {
            //XDS Failed
            stl.info(CommandUtils.currentTime() + ": XDS Server Call Failed!");
            throw new Exception("Submission to XDS Server failed!", e);
        } finally {
            stl.info(CommandUtils.currentTime() + ": XDS Server Call Took " + (System.currentTimeMillis() - start) + " ms");
        }
        stl.info(CommandUtils.currentTime() + ": XDS Server Called Successfully");

        //Checking the response
        if (!new XdsStatusParser(STLSoapUtil.getBodyRootElem(soapRsp), stl).success()) {
            throw new Exception("Submission to XDS Server failed!");
        }

        return soapRsp;
    }

    /**
     * Creates the SOAP transaction data for the XDS store from the {@param metadataCreator} and the {@param content}.
     * 
     * @param metadataCreator
     * @param content
     * @return
     * @throws Exception
     */
    public SusiSoapTransactionData createSOAPContext(MetadataCreator metadataCreator, InputStream content) throws Exception {
        InputStream inputStream = content;
        // create soap message for xds store request
        //Adding the file hash
        if (addHash) {
            stl.info(CommandUtils.currentTime() + ": Including File Hash into the Submission");
            //Read the input stream into memory so it can be used again after hashing
            stl.info(CommandUtils.currentTime() + ": Dumping incoming InputStream");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            stl.info(CommandUtils.currentTime() + ": Generating File Hash");
            // The hash is the SHA-1 digest as hex text, 40 characters for any input, including an
            // empty document.
            String hash = generateFileHash(bytes);
            stl.info(CommandUtils.currentTime() + ": Adding Hash Slot to the Submission");
            // The hash slot goes only on the first document entry. It must be added before
            // metadataCreator.create() below, or it is missing from the metadata.
            metadataCreator.getDocumentMetadata()[0].addCustomSlot("hash", hash);
            inputStream = new ByteArrayInputStream(bytes);
        }


        // prepare soap envelope to xds store
        Document metadata = createV3Document(metadataCreator.create());


        // The stream here is either the caller's untouched stream or the buffered copy made for
        // hashing.
        SourceDocumentItem item = new SourceDocument(inputStream, metadataCreator.getDocumentMetadata()[0]);
        List<SoapAttachment> attachments = new XdsSourceRequest().createSoapAttachment(new SourceDocumentItem[] { item }, "urn:ihe:iti:xds-b:2007", "Document");

        final SoapParameter soapParameter = new SoapParameter(new XdsB12Endpoint(this.endpoint, this.assertions), ProvideAndRegisterDocumentSet, null, null);
        // The same "uuid:"-prefixed upper-case ID is used as the SOAP message ID and in the
        // transaction data, so request and response can be correlated.
        String msgID = "uuid:" + UUID.randomUUID().toString().toUpperCase();
        soapParameter.setMessageID(msgID);
        SOAPMessage soapMsg = new SoapMessageCreator(new STLSoapMsgCreatorCallBack(stl, true, null))
                        .createSoapAttachment(soapParameter, metadata, attachments == null ? new SoapAttachment[0] : attachments.toArray(new SoapAttachment[attachments.size()]));

        // create susi http request for the xds store
        URL url = endpoint.URL();
        final InternalHttpRq httpRq = new InternalHttpRq("HTTP", url.toExternalForm(), url.toURI().toString(), url.getQuery(), "POST", url.getPath(), url.getHost(), null);
        SusiSoapTransactionData data = new SusiSoapTransactionData(SusiHttpTransactionData.SusiHttpSoapVersion.SOAP1_2,
                        SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, httpRq, null, ProvideAndRegisterDocumentSet,
                        "http://www.w3.org/2005/08/addressing/anonymous", soapMsg, msgID);

        // This runs after the SOAP message is built, so its MIME headers can be copied into the
        // HTTP request.
        setRequestProps(httpRq, soapMsg, endpoint, stl, data);

        _dumpDocumentMetadata(metadataCreator, data);

        return data;
    }

    /**
     * method to dump document metadata
     */
    private void _dumpDocumentMetadata(MetadataCreator metadataCreator, SusiSoapTransactionData data) {
        try {
            XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
            DocumentMetadata[] dm = metadataCreator.getDocumentMetadata();
            SubmissionSetMetadata sm = metadataCreator.getSubmissionSetMetadata();
            // dump soap action
            dumper.dumpProvideAndRegisterDocumentSetSoapAction(data, stl);
            // dump first parent document
            dumper.dumpFirstParentDocument(data, stl, sm, dm);
        } catch (Exception e) {
            stl.error("Can't dump Values!");
        }
    }

    /**
     * Wraps the v3 form of the metadata into a ProvideAndRegisterDocumentSetRequest document
     */
    private static Document createV3Document(Document metadata) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();

        // create empty document for outgoing v3 request
        Document ret = factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "ProvideAndRegisterDocumentSetRequest", null);
        Element root = ret.getDocumentElement();
        // Sets the default namespace explicitly on the root as an attribute as well.
        root.setAttribute("xmlns", "urn:ihe:iti:xds-b:2007");

        // create v3 document from metadata
        Document v3 = new RequestDocumentV3().createDocument(metadata);

        // import document root from created v3 document
        Node v3_import = ret.importNode(v3.getDocumentElement(), true);
        root.appendChild(v3_import);
        return ret;
    }

    /**
     * Sets the HTTP request headers from the STL, the endpoint configuration and the soap request
     * 
     * @param request
     * @param soapRequest
     * @param wse
     * @param stl
     * @param inputData
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void setRequestProps(InternalHttpRq request, SOAPMessage soapRequest, WSE wse, STL stl, SusiTransactionData inputData) throws IOException {

        // copy stl contextID
        if (stl.contextID() != null && wse.connectionProperties().propActive("contextID")) {
            // Each context header is sent only when the endpoint marks that property active.
            request.addHeader("contextID", stl.contextID());
        }

        String msgID = (String) stl.getProp("messageID");
        if (msgID != null && wse.connectionProperties().propActive("messageID")) {
            request.addHeader("messageID", msgID);
        }
        // copy STLID
        if (wse.connectionProperties().propActive("STLID")) {
            request.addHeader("STLID", (String) stl.getID().value());
        }

        // add forwarding information
        if (wse.connectionProperties().propActive("x-forwarded-for") && stl.getInitHosts().size() > 0) {
            // don't add forwarding information if the only initiator host is the local host
            boolean doNotAdd = stl.getInitHosts().size() == 1 && stl.getInitHosts().get(0).getHostName().equals(STLInitHost.InitHost_local.getHostName());

            if (!doNotAdd) {
                // add forwarding information
                String initHosts = null;
                // Produces a comma-separated list, e.g. "hostA, hostB".
                for (STLInitHost host : stl.getInitHosts()) {
                    if (initHosts == null) {
                        initHosts = host.getHostName().trim();
                    } else {
                        initHosts += ", " + host.getHostName().trim();
                    }
                }
                request.addHeader("x-forwarded-for", initHosts);
            }
        }

        // add all other properties as specified in configuration
        Map<String, WSEConnectProperty> configProps = wse.connectionProperties().connectProperties();
        Iterator<Map.Entry<String, WSEConnectProperty>> itConfigProps = configProps.entrySet().iterator();
        while (itConfigProps.hasNext()) {
            Map.Entry<String, WSEConnectProperty> entry = itConfigProps.next();
            // Headers set above take precedence, and configured properties never overwrite them.
            if (request.getHeader(entry.getKey()) != null) { // header already set
                continue;
            }
            if (!entry.getValue().active()) { // not active
                continue;
            }
            if (entry.getValue().isPayload()) { // not a header
                continue;
            }
            String value;
            try {
                value = entry.getValue().value(inputData, stl);
            } catch (Exception e) {
                // A failing property evaluation aborts request creation as an IOException.
                throw new IOException(e);
            }
            if (value != null) {
                request.addHeader(entry.getKey(), value);
            }
        }

        // add all properties defined in the soap request
        if (soapRequest.getMimeHeaders() != null) {
            Iterator<MimeHeader> headers = soapRequest.getMimeHeaders().getAllHeaders();
            while (headers.hasNext()) {
                MimeHeader header = headers.next();
                if (header != null && header.getValue() != null) {
                    // MIME headers come last and never overwrite a header set earlier. For a
                    // repeated name, only the first value is used.
                    if (request.getHeader(header.getName()) == null) {
                        request.addHeader(header.getName(), header.getValue());
                    }
                }
            }
        }
    }

    /**
     * This method calculates SHA1 hash from the provided data
     * 
     * @param content
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    private static String generateFileHash(byte[] content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        //creating message digest
        MessageDigest mdsha1 = MessageDigest.getInstance("SHA1");
        //transform byte array and creating message digest
        byte hash[] = mdsha1.digest(content);
        //returning hash as hex
        return new String(Hex.encode(hash), "UTF-8");
    }

}
