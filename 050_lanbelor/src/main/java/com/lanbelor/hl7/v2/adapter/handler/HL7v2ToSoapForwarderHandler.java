/*
 * Forwards an HL7 v2 request to a SOAP web service and turns the SOAP reply back into the v2
 * response. classLoaded reads a template file, the target endpoint, an XPath for the reply and
 * optional extra namespace prefixes. execute pipe-encodes the request, puts it into the template
 * in place of ${V2_MSG}, builds the SOAP message, sends it through handleSoapCommunication, checks
 * the reply for a fault, extracts the reply text with the XPath and parses it as the v2 response.
 * The prefix map is static, so all instances share it.
 */
package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.connection.URLConnectionSetup;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.text.StringSubstitutor;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HL7v2ToSoapForwarderHandler extends SusiHandlerExecutionCallBack<V2AdpTransactionInstance>
{
	/**
	 * Template text with all lines joined; Files.lines drops line terminators, so the lines are
	 * concatenated with nothing between them.
	 */
	private String soapTemplate;
	private WSE soapEndpoint = null;
	private String v2RspXpath = null;
	/**
	 * Placeholder name; with StringSubstitutor's default syntax the template must contain
	 * ${V2_MSG}.
	 */
	private static final String V2_MSG_KEY = "V2_MSG";
	
	/**
	 * Shared by every instance: each classLoaded adds its configured prefixes here, so a prefix
	 * set for one handler also applies to the others, and a later entry replaces an earlier one
	 * with the same key.
	 */
	private static Map<String, String> namespaceMap = new HashMap<String, String>();
	
	static
	{
		namespaceMap.put("soap", "http://schemas.xmlsoap.org/soap/envelope/");
		namespaceMap.put("env", "http://www.w3.org/2003/05/soap-envelope");
		namespaceMap.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		namespaceMap.put("xsd", "http://www.w3.org/2001/XMLSchema");
		namespaceMap.put("xml", "http://www.w3.org/XML/1998/namespace");
		
	}
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// templateFile is required and read as UTF-8, the default of Files.lines; a read error or
		// an empty file stops the handler from loading.
		final String soapTemplateFile = handler().getAttrValNotNull("templateFile");
		final StringBuilder sb = new StringBuilder();
		
		try (Stream<String> stream = Files.lines(Paths.get(soapTemplateFile)))
		{
			stream.forEach(sb::append);
		}
		catch (final IOException e)
		{
			throw new CodeSystemException(e.getMessage(), e);
		}

		if (sb.length() < 1)
		{
			throw new CodeSystemException("templateFile length is <1!");
		}

		this.soapTemplate = sb.toString();
		
		// The endpoint item must be a WSE, otherwise the cast fails at load time.
		this.soapEndpoint = (WSE) handler().getCINotNull("endpoint");
		
		// XPath that selects the v2 reply text inside the SOAP response; it is compiled anew for
		// each message.
		this.v2RspXpath = handler().getAttrValNotNull("xpath");
		
		final CodeObject namespaceCfgMap = handler().filter().resource("namespaceMap", false);
		if(namespaceCfgMap != null)
		{
			// Configured prefixes override the built-in ones with the same name.
			namespaceCfgMap.getChilds().stream().forEach(n -> namespaceMap.put(n.getKey(), n.getValue()));
		}		
		
	}	
	
	@Override
	/**
	 * performs the following steps:
	 * 
	 * 	get V2 message from incoming MLLP connection
	 * 	wrap V2 message into the SOAP template
	 * 	send SOAP message to endpoint
	 * 	extract V2 response message from SOAP response
	 * 	forward V2 response message to MLLP connection
	 * 	
	 */
	public HandlerTerminationCondition execute(final V2AdpTransactionInstance trans) throws SException
	{
		// The log part opened here is closed in the finally block on every exit.
		trans.stl().startPart(this.getClass(), "transform");
		try
		{
			final PipeParser pipeParser = new PipeParser();

			// PipeParser encodes the request in the pipe-delimited form, with segments separated
			// by carriage returns.
			final String msg = pipeParser.encode(trans.data().rqMsg()); 
			final Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put(V2_MSG_KEY, msg);
			trans.stl().debug("Added V2 message to valueMap key = " + V2_MSG_KEY);
			
			final StringSubstitutor substitutor = new StringSubstitutor(valueMap);
			// Example: a template <msg>${V2_MSG}</msg> becomes <msg>MSH|...</msg>, with the
			// encoded message in place of the placeholder.
			final String soapStr = substitutor.replace(soapTemplate);
			
			// Create a dynamic SOAP request
			
		    trans.stl().debug("Starting to build SOAPMessage");
			// getBytes without a charset uses the platform default encoding.
			final Document soapXml  = new XmlReader().read(soapStr.getBytes());
			
			final SoapMessageCreator messageCreator = new SoapMessageCreator();
		    
			// The endpoint is wrapped as a SOAP 1.1 endpoint, together with the fixed string
			// urn:hl7v2soapforwarding.
			final SoapParameter soapParameter = new SoapParameter(new SoapEndpoint(this.soapEndpoint, "SOAP 1.1 Protocol"), "urn:hl7v2soapforwarding");
			final SOAPMessage soapMessage = messageCreator.createSoap(soapParameter, soapXml);
			trans.stl().addContent(STLLevel.DEBUG, new STLSoapTxtContent(soapMessage, "processRq", true));
			
			// send soap
			SOAPMessage soapRsp = handleSoapCommunication(trans, soapMessage, trans.stl());
			trans.stl().addContent(STLLevel.DEBUG, new STLSoapTxtContent(soapRsp, "processRsp", false));
			
			// The reply is checked for a SOAP fault before anything is read from it.
			SusiSoapClient.parseForSoapFault(soapRsp.getSOAPBody().getOwnerDocument(),null, this.soapEndpoint, trans.stl());
			
			final Document soapBodyDoc = soapRsp.getSOAPBody().getOwnerDocument();
			final XPathFactory factory = XPathFactory.newInstance();
			final XPath xPath = factory.newXPath(); 
		    // Only getNamespaceURI is needed to resolve prefixes in the XPath; unknown prefixes
		    // map to the empty string, which stands for no namespace. Example: soap:Body resolves
		    // soap to the SOAP 1.1 envelope URI from the static map.
		    xPath.setNamespaceContext(new NamespaceContext()
            {		    	
            	@SuppressWarnings("unchecked")
				@Override
                /**
                 * We don't intend to process all namespace prefixes.
                 * Thus we can safely return null.
                 */
                public Iterator<String> getPrefixes(final String namespaceURI)
                {
                    return null;
                }

                @Override
                public String getPrefix(final String namespaceURI)
                {
                	return null;
                }

                @Override
                public String getNamespaceURI(final String prefix)
                {
                	String ret = null;
                	
                	ret = namespaceMap.getOrDefault(prefix, "");
                	trans.stl().trace("found namespace in map for xpath = " + ret);
                	
                	return ret;
                }
            });
		    
		    
			final XPathExpression xPathExpression = xPath.compile(this.v2RspXpath);
			trans.stl().debug("XPath Expressions: " + this.v2RspXpath);
			
			// Evaluated as a string, the result is the text content of the first matching node, or
			// an empty string when nothing matches.
			String rspV2Msg = (String) xPathExpression.evaluate(soapBodyDoc, XPathConstants.STRING);
		    trans.stl().debug("extracting V2 response from SOAPMessage");
		    
		    // replace new-line by \r
		    rspV2Msg = rspV2Msg.replace("\n", "\r");
		    trans.stl().addContent(STLLevel.DEBUG, new STLContentString(rspV2Msg, "xpath_rsp"));
		   
		    // Parsed with the same PipeParser; after the newline replacement above, a reply
		    // MSH|...\nMSA|... reads MSH|...\rMSA|..., the segment separator PipeParser expects.
		    trans.data().rspMsg((pipeParser.parse(rspV2Msg)));
		    trans.data().checkResponse(false);
		}
		catch (final HL7Exception | SAXException | IOException  | ParserConfigurationException | SOAPException | XPathExpressionException e)
		{
			// Only the checked exceptions listed above are wrapped as a generic processing error
			// after logging; an SException from the SOAP call passes through unchanged.
			trans.stl().error(e.getMessage(), e);
			throw new SException(SExceptionInfo.GenericProcessingException, e.getMessage(), trans.location());
		}
		finally
		{
			trans.stl().stopActPart();
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * handles the SOAP communication with the SOAP endpoint.
	 * 
	 * @param trans
	 * @param rq
	 * @param stl
	 * @return
	 * @throws SException
	 */
	private SOAPMessage handleSoapCommunication(final V2AdpTransactionInstance trans, final SOAPMessage rq, final STL stl) throws SException
	{
		// Opens its own communication log part with the endpoint URL, builds the target URL from
		// the endpoint and transaction data, and sends the request over a new SOAPConnection that
		// is closed whatever the outcome.
		final URLConnectionSetup connectionSetup = new URLConnectionSetup();
		final SusiTransactionData inputData = trans.data();

        stl.startPart(this.getClass().getSimpleName() + ":soapCommunication", this.soapEndpoint.url());

        SOAPMessage rsp = null;
        stl.getActPart().setIsCommunicationPart();
        try
        {
            //only real communication
            stl.addProp("messageID", trans.stl().contextID());
            stl.trace("using SOAPConnectionFactory/SOAPConnection - streamHandler is null");

            final URL urlObj = connectionSetup.setup(this.soapEndpoint, stl, inputData);
                        
            // Create SOAP Connection
            final SOAPConnectionFactory myFct = SOAPConnectionFactory.newInstance();
            final SOAPConnection myCon = myFct.createConnection();

            // Send SOAP Message to SOAP Server
            try
            {
                // A failed call is logged and reported as UnableToProcessSoapRq; the finally block
                // below still closes the connection, and a failing close is only traced.
                rsp = myCon.call(rq, urlObj);
            }
            catch (final Exception e)
            {
                stl.error(e.getMessage(), e);
                throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, e.getMessage(), trans.location());
            }
            finally
            {
                try
                {
                    myCon.close();
                }
                catch (final SOAPException e)
                {
                    stl.trace("closing SOAPConnection failed: " + e.getMessage(), e);
                }
            }

            //workaround: just try to read the body AND the header of the response. if it fails there is a java impl bug in regards multipart stuff..
            try
            {
                // Errors while reading body and header are only traced, so the response is
                // returned even then; a null response is logged and returned as null.
                if (rsp != null)
                {
                    rsp.getSOAPBody();
                    rsp.getSOAPHeader();
                }
                else
                {
                    stl.debug("handleSoapCommunication: soap response is null.");
                }
            }
            catch (final Exception e)
            {
                stl.trace("java impl bug reading multipart :" + e.getMessage(), e);
            }
        }
		catch (UnsupportedOperationException | SOAPException e1)
		{
			// Failures creating the connection factory or the connection are reported as SOAP
			// processing failures.
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e1.getMessage(), trans.location());
		}

        finally
        {
            stl.stopActPart();
        }

        return rsp;
	}
}
