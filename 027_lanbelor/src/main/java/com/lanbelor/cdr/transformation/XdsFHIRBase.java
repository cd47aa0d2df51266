/*
 * Abstract base for resources that turn XDS transactions into FHIR content through an XdsFHIRObj.
 * It extends SusiResourceImpl, declares one abstract method per operation, each taking the
 * transaction and the FHIR target, and supplies xmlAttach4Doc so subclasses can read a document's
 * attachment as a DOM.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import org.w3c.dom.Document;

public abstract class XdsFHIRBase extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	public abstract void retrieve(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
					throws SException ;

	public abstract void query(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
			throws SException ;

        public abstract void update(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException;

        public abstract void delete(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException;

        public abstract void removeBinary(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException;

	public abstract void submit(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
					throws SException ;

	public abstract void submitAttachment(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
					throws SException ;

        // ----------------------------------------------------------------------------------------

    /** Reads the XDS attachment of the document as XML, cached per document id. */
    public Document xmlAttach4Doc(final XdsTransactionInstance trans, final XdsDoc doc) throws SException {
        try {
            // The cache key is xmlAttach4Doc followed by doc.getId() and is looked up in the
            // transaction's data; the anonymous handler reads the attachment from the SOAP request
            // message and parses it with XmlReader.
            return (Document)trans.data().getCachedObject("xmlAttach4Doc" + doc.getId(), new SusiCacheObjectHandler() {
                @Override public Object getObject4Chache(String key) throws Exception {
                    return new XmlReader().read(doc.attachmentForUUID(trans.data().soapRqMessage(), trans.stl()));
                }
            });
        } catch (Exception e) {
            // Any failure, from reading, parsing or the Document cast, becomes an SException
            // tagged UnableToCreateXmlFromAttach, with the handler's configuration hierarchy as
            // context and the cause kept.
            throw new SException(SExceptionInfoCDR.UnableToCreateXmlFromAttach, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
    }

    // ####################################################################################################
}//--------------------------------------------------------------------------------------------------------
