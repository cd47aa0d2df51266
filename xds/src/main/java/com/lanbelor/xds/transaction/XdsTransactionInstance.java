package com.lanbelor.xds.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.parser.XdsDeleteRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One XDS SOAP transaction (Provide-and-Register, Register, metadata update, remove documents) as it
 * runs through an XDS service's handler chain: the SOAP transaction with the kind of XDS request it
 * carries and the parsers of its body. Built on the host's SOAP transaction (sharing its exceptions
 * and the handler executed), or on its own from request data (a transaction rebuilt for a worker).
 */
public class XdsTransactionInstance extends SusiSoapTransactionInstance
{
	public static final String ACTION_PNR = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	public static final String ACTION_REGISTER = "urn:ihe:iti:2007:RegisterDocumentSet-b";
	public static final String ACTION_UPDATE = "urn:ihe:iti:2010:UpdateDocumentSet";
	public static final String ACTION_REMOVE_DOCUMENTS = "urn:ihe:iti:2017:RemoveDocuments";
	public static final String ACTION_DELETE_DOCUMENT_SET = "urn:ihe:iti:2010:DeleteDocumentSet";
	public static final String ACTION_RETRIEVE = "urn:ihe:iti:2007:RetrieveDocumentSet";
	public static final String ACTION_QUERY = "urn:ihe:iti:2007:RegistryStoredQuery";

	private static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final SusiSoapTransactionInstance host;
	private final SusiService service;
	private XdsSubmitRqParser submitRqParser = null;
	private XdsRemoveDocumentsRqParser removeDocRqParser = null;
	private XdsDeleteRqParser deleteRqParser = null;
	private XdsRetrieveRqParser retrieveRqParser = null;
	private XdsRetrieveRspParser retrieveRspParser = null;

	/**
	 * A transaction of its own, from request data.
	 */
	public XdsTransactionInstance(SusiSoapTransactionData data, SusiTransaction transaction, STL stl, SusiService service)
	{
		super((STLSoap) stl, data);
		this.host = null;
		this.service = service;
		transaction(transaction);
	}

	/**
	 * The XDS view of the host's SOAP transaction: exceptions and the handler executed are the host's.
	 */
	public XdsTransactionInstance(SusiSoapTransactionInstance host)
	{
		super(host.stl(), host.data());
		this.host = host;
		this.service = null;
		transaction(host.transaction());
	}

	public SusiHttpService service()
	{
		return service instanceof SusiHttpService ? (SusiHttpService) service : null;
	}

	@Override
	public SusiHandler actHandlerExecuted()
	{
		return host != null ? host.actHandlerExecuted() : super.actHandlerExecuted();
	}

	@Override
	public String location()
	{
		return host != null ? host.location() : super.location();
	}

	@Override
	public List<SException> exceptions()
	{
		return host != null ? host.exceptions() : super.exceptions();
	}

	@Override
	public void addException(SException e)
	{
		if (host != null) host.addException(e);
		else super.addException(e);
	}

	@Override
	public List<SException> partialExceptions()
	{
		return host != null ? host.partialExceptions() : super.partialExceptions();
	}

	@Override
	public void addPartialException(SException e)
	{
		if (host != null) host.addPartialException(e);
		else super.addPartialException(e);
	}

	@Override
	public boolean hasExceptions()
	{
		return !exceptions().isEmpty();
	}

	private String action()
	{
		return data().soapActionRqStr();
	}

	/**
	 * A Provide-and-Register request (the documents come as attachments).
	 */
	public boolean isSubmitWithAttachment()
	{
		return ACTION_PNR.equals(action());
	}

	/**
	 * A metadata update request (Update Document Set).
	 */
	public boolean isUpdateAction()
	{
		return ACTION_UPDATE.equals(action());
	}

	/**
	 * A request removing documents (Remove Documents) or deleting metadata (Delete Document Set).
	 */
	public boolean isDeleteAction()
	{
		return ACTION_REMOVE_DOCUMENTS.equals(action()) || ACTION_DELETE_DOCUMENT_SET.equals(action());
	}

	/**
	 * A request removing documents from a repository (Remove Documents).
	 */
	public boolean isRemoveDocumentAction()
	{
		return ACTION_REMOVE_DOCUMENTS.equals(action());
	}

	/**
	 * A Retrieve Document Set request.
	 */
	public boolean isRetrieveAction()
	{
		return ACTION_RETRIEVE.equals(action());
	}

	/**
	 * A Registry Stored Query request.
	 */
	public boolean isQueryAction()
	{
		return ACTION_QUERY.equals(action());
	}

	/**
	 * The parser of the Retrieve Document Set request in the body.
	 */
	public XdsRetrieveRqParser retrieveRequestParser() throws SException
	{
		if (retrieveRqParser == null)
		{
			if (!isRetrieveAction())
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, location(), "no Retrieve Document Set request: " + action());
			retrieveRqParser = new XdsRetrieveRqParser(data().soapRqBodyRootElem());
		}
		return retrieveRqParser;
	}

	/**
	 * The parser of the Retrieve Document Set response in the response body.
	 */
	public XdsRetrieveRspParser retrieveResponseParser() throws SException
	{
		if (retrieveRspParser == null)
		{
			if (!isRetrieveAction() || data().soapRspBodyRootElem() == null)
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, location(), "no Retrieve Document Set response: " + action());
			retrieveRspParser = new XdsRetrieveRspParser(data().soapRspBodyRootElem(), stl());
		}
		return retrieveRspParser;
	}

	/**
	 * The parser of the submission in the request body (Provide-and-Register, Register or Update).
	 */
	public XdsSubmitRqParser submitRequestParser() throws SException
	{
		if (submitRqParser == null)
		{
			if (!isSubmitWithAttachment() && !isUpdateAction() && !ACTION_REGISTER.equals(action()))
				throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, location(), "no XDS submission: " + action());
			submitRqParser = new XdsSubmitRqParser(data().soapRqBodyRootElem());
		}
		return submitRqParser;
	}

	/**
	 * The parser of the Delete Document Set request in the body.
	 */
	public XdsDeleteRqParser deleteRequestParser() throws SException
	{
		if (deleteRqParser == null)
		{
			if (!ACTION_DELETE_DOCUMENT_SET.equals(action()))
				throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, location(), "no Delete Document Set request: " + action());
			deleteRqParser = new XdsDeleteRqParser(data().soapRqBodyRootElem());
		}
		return deleteRqParser;
	}

	/**
	 * The status of the registry response in the response body (of a submission, update or delete).
	 */
	public XdsStatusParser submitResponseParser() throws SException
	{
		if (data().soapRsp() == null)
			throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, location(), "no registry response: " + action());
		return new XdsStatusParser(data().soapBody(data().soapRsp()), stl());
	}

	/**
	 * A parser of a stored query response (the element holds the AdhocQueryResponse).
	 */
	public XdsQueryRspParser newQueryRspParser(Element queryRsp) throws SException
	{
		return new XdsQueryRspParser(queryRsp, stl());
	}

	/**
	 * The SAML assertions of the transaction to send to this endpoint.
	 */
	public Element[] assertionElements4WSE(com.lanbelor.config.interfaces.WSE wse)
	{
		return com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction.assertionElements4WSE(wse, this);
	}

	/**
	 * The parser of the Remove Documents request in the body.
	 */
	public XdsRemoveDocumentsRqParser removeDocRequestParser() throws SException
	{
		if (removeDocRqParser == null)
		{
			if (!isRemoveDocumentAction())
				throw new SException(SExceptionInfoXDS.DeleteDocumentException, location(), "no Remove Documents request: " + action());
			removeDocRqParser = new XdsRemoveDocumentsRqParser(data().soapRqBodyRootElem());
		}
		return removeDocRqParser;
	}

	/**
	 * The parser of the registry objects in the body, a submission or a query response.
	 */
	public XdsSubmitRqQueryRspParser queryRspOrSubmitRqParser() throws SException
	{
		if (submitRqParser != null) return submitRqParser;
		return new XdsSubmitRqQueryRspParser(data().soapRqBodyRootElem());
	}

	/**
	 * The SAML assertions of the request's security header; when it holds none: an exception when
	 * mandatory, else null.
	 */
	public SAMLAssertionContainer assertionContainer(boolean mandatory) throws SException
	{
		List<WrappedSAMLAssertion> list = new ArrayList<WrappedSAMLAssertion>();
		try
		{
			SOAPHeader header = data().soapRqMessage() != null ? data().soapRqMessage().getSOAPHeader() : null;
			if (header != null)
			{
				NodeList nl = header.getElementsByTagNameNS(SAML2_NS, "Assertion");
				for (int i = 0; i < nl.getLength(); i++)
					list.add(new WrappedSAMLAssertion((Element) nl.item(i)));
			}
		}
		catch (SOAPException e)
		{
			stl().warn("unable to read the request header for assertions: " + e.getMessage());
		}
		if (list.isEmpty())
		{
			if (mandatory) throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, location(), "no SAML assertion in the request");
			return null;
		}
		return new SAMLAssertionContainer(list);
	}
}
