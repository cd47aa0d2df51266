/*
 * Base class for the archive SOAP clients. A subclass passes a message creator and a transaction
 * log to createAndSend. That method builds the request, checks it, optionally logs it, sends it
 * and returns the checked response. Sending goes through sendSoap, which gets the target URL from
 * URLConnectionSetup for the stored endpoint and opens a new SOAPConnection for each call, closing
 * it even when the call throws. The constructor fixes the endpoint and the logSoap switch, and
 * every call a subclass makes shares them.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.ArchiveSoapMessageCreator;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.susi.soap.connection.URLConnectionSetup;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

/**
 * Declares no abstract methods; subclasses build the operation-specific requests and response
 * parsing on top of createAndSend.
 */
public abstract class ArchiveClient {

    /**
     * Read on every request for its URL, and subclasses also read its user credentials from it, so
     * it must be non-null before any call is made.
     */
    protected WSE            endpoint;
    /**
     * When false, the full request and response messages are kept out of the transaction log; the
     * timestamped progress lines are written either way.
     */
    protected boolean        logSoap = true;

    /**************************************************************************************************************************************/
    /**************************************************************************************************************************************/

    public ArchiveClient(WSE pEndPoint) {
        // The one-argument form leaves SOAP message logging switched on.
        this(pEndPoint, true);
    }

    public ArchiveClient(WSE pEndPoint, boolean pLogSoap) {
        endpoint = pEndPoint;
        logSoap = pLogSoap;
    }

    /**************************************************************************************************************************************/

    protected SOAPMessage createAndSend(ArchiveSoapMessageCreator creator, STLSoap stl) throws Exception {

        // The steps run in a fixed order: build, null-check, log request, send, null-check, log
        // response. A null from the creator throws before any connection is opened. Log labels
        // come from the runtime subclass name, so a DicomDocumentFinder call logs
        // "DicomDocumentFinderSoapRq" and "DicomDocumentFinderSoapRsp".
        SOAPMessage rsp;

        stl.info(DateTimeUtils.currentTime() + ": Creating SOAP Request Message");
        SOAPMessage rq = creator.createSOAPMessage();
        if (rq == null) {
            throw new IllegalArgumentException("SOAP Request is NULL!");
        }

        stl.info(DateTimeUtils.currentTime() + ": SOAP Request Message created successfully");
        stl.info(DateTimeUtils.currentTime() + ": Calling the Archive");

        // The request is logged before sending, so it is on record even when the call then throws.
        if (logSoap)
            stl.addSoapRequest(rq, this.getClass().getSimpleName() + "SoapRq");

        // Send SOAP Message to SOAP Server
        rsp = sendSoap(rq, stl);

        // A null response becomes IllegalArgumentException; exceptions thrown by the SOAP call
        // itself pass through unchanged to the caller.
        if (rsp == null) {
            throw new IllegalArgumentException("SOAP Response is NULL!");
        }

        if (logSoap)
            stl.addSoapResponse(rsp, this.getClass().getSimpleName() + "SoapRsp");
        stl.info(DateTimeUtils.currentTime() + ": Archive Called successfully");
        return rsp;
    }

    /**************************************************************************************************************************************/

    private SOAPMessage sendSoap(SOAPMessage rq, STL stl) throws Exception {
        // The call below targets the URL object returned by URLConnectionSetup, not the
        // endpoint.url() string, which here is only written to the log.
        stl.info(DateTimeUtils.currentTime() + ": Setting up connection properties");
        URL urlObj = new URLConnectionSetup().setup(endpoint, stl, null);

        // Create SOAP Connection
        SOAPConnectionFactory myFct = SOAPConnectionFactory.newInstance();
        stl.info(DateTimeUtils.currentTime() + ": Creating SOAP Connection to :" + endpoint.url());
        SOAPConnection myCon = myFct.createConnection();

        // Send SOAP Message to SOAP Server
        stl.info(DateTimeUtils.currentTime() + ": Calling the Server");
        // rsp starts as null and is returned exactly as the call set it; the finally block closes
        // the connection on both success and failure, and a thrown exception still reaches
        // createAndSend's caller.
        SOAPMessage rsp = null;
        try {
            rsp = myCon.call(rq, urlObj);
            stl.info(DateTimeUtils.currentTime() + ": The Server called Succcessfully!");
        } finally {
            myCon.close();
        }

        return rsp;
    }

    // Common method handling both HTTP and HTTPS connections

    private SOAPMessage sendSoapRequest(String endpointUrl, SOAPMessage request) throws Exception {
        boolean isHttps = endpointUrl.toLowerCase().startsWith("https");

        HttpsURLConnection httpsConnection = null;

        if (isHttps) {
            // SSL Setup for HTTPS
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManager[] trustAll = new TrustManager[] { new TrustAllCertificates() };
            sslContext.init(null, trustAll, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            URL url = new URL(endpointUrl);
            httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setHostnameVerifier(new TrustAllHosts());
            httpsConnection.connect();
        }

        // Send the SOAP request over a basic SOAP connection

        SOAPConnection soapConnection = SOAPConnectionFactory.newInstance().createConnection();
        SOAPMessage response = soapConnection.call(request, endpointUrl);
        soapConnection.close();

        if (isHttps) {
            httpsConnection.disconnect();
        }

        return response;

    }

    // Custom X509TrustManager to bypass SSL validation
    private static class TrustAllCertificates implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            // Accepts every client certificate
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            // Accepts every server certificate
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    // Custom HostnameVerifier to allow all hosts
    private static class TrustAllHosts implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true; // Allow all hosts
        }
    }
}
