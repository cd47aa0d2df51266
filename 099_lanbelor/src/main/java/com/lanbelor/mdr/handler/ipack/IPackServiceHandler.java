/*
 * Shared SOAP flow for ipack services. Each call unmarshals the body root element into a request
 * and lets the subclass fill a response. The response is then marked as success or failure and
 * marshalled back as the SOAP response. Processing errors become an ERROR result inside a normal
 * SOAP response. Only a failure to build that response is thrown as an SException.
 */
package com.lanbelor.mdr.handler.ipack;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.ipack.ws.common.IPackResponse;
import com.lanbelor.ipack.ws.shared.AdapterResponseSeverity;
import com.lanbelor.ipack.ws.util.MarshallerUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class IPackServiceHandler<T, W extends IPackResponse<?>> extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

    /**
     * Set in classLoaded and shared with subclasses, which may only use it after calling
     * super.classLoaded().
     */
    protected SusiBaseCacheProvider sessionCacheProvider = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // Looked up by name through the filter's configuration hierarchy. A provider of another
        // type fails with ClassCastException.
        this.sessionCacheProvider = (SusiBaseCacheProvider) handler().filter().resolveHierarchical("sessionCacheProvider");
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
        // Created before the try block, so that the finally block always has a response to
        // marshal, even if unmarshalling fails.
        W response = createResponse();
        try {
            trans.stl().info(DateTimeUtils.currentTime() + ": Parsing Incoming Message");
            Object obj = getUnmarshaller().unmarshal(trans.data().soapRqBodyRootElem());
            // An unmarshaller can return either a JAXBElement wrapper or the bound object, so the
            // wrapper is unwrapped first. The cast is unchecked; a wrong type only fails where the
            // subclass uses it.
            T request = (T) (obj instanceof JAXBElement ? ((JAXBElement) obj).getValue() : obj);
            trans.stl().info(DateTimeUtils.currentTime() + ": Checking Incoming Values");

            // A null request becomes a MISSING_PARAM error result.
            if (request == null) {
                throw new com.lanbelor.mdr.handler.ipack.common.IPackException("No Request Provided", null, trans.location(), com.lanbelor.mdr.handler.ipack.common.ErrorCode.MISSING_PARAM);
            }
            // Success and INFO are only set if processRequest returns normally.
            processRequest(request, response, trans);
            response.getResult().setSuccess(true);
            response.getResult().setSeverity(AdapterResponseSeverity.INFO);

        } catch (Exception e) {
            // Any Exception is caught and not rethrown. It is logged and recorded as an error
            // message on the result.
            trans.stl().error(DateTimeUtils.currentTime() + ": Error thrown when Creating Assertion", e);
            response.getResult().setSuccess(false);
            response.getResult().setSeverity(AdapterResponseSeverity.ERROR);
            response.getResult().getMessageList().add(ResponseMessageCreator.createErrorMessage(e));
        } finally {
            try {
                trans.stl().info(DateTimeUtils.currentTime() + ": Creating Outgoing Message");
                // Runs in every case, so the error result from the catch block is still sent back.
                trans.data().createSetSoapRsp(MarshallerUtil.marshal(response, getMarshaller()).getDocumentElement(), trans.stl());
                disableAddressingMustUnderstand(trans.data().soapRspMessage());
            } catch (Exception e) {
                trans.stl().error(DateTimeUtils.currentTime() + ": Error when Creating Response Message", e);
                // A marshalling failure throws from finally, so it replaces any Error that was
                // propagating from the try block.
                throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp, "Unable to create response message", handler().buildCfgHierarchyInfo(), e);
            }
        }
        return HandlerTerminationCondition.CONTINUE;
    }


    /**
     * Strips mustUnderstand from direct header children before sending.
     */
    private static void disableAddressingMustUnderstand(SOAPMessage msg) throws Exception {


        if (msg != null && msg.getSOAPHeader() != null) {
            for (int i = 0; i < msg.getSOAPHeader().getChildNodes().getLength(); i++) {
                Node node = msg.getSOAPHeader().getChildNodes().item(i);
                if (node instanceof Element) {
                    Element headerElement = (Element) node;
                    // Only attributes in the SOAP header's own namespace are matched.
                    Attr attribute = headerElement.getAttributeNodeNS(msg.getSOAPHeader().getNamespaceURI(), "mustUnderstand");
                    // Removing an attribute does not change the header's child list, so the index
                    // loop stays valid.
                    if (attribute != null)
                        headerElement.removeAttributeNode(attribute);
                }
            }
            // saveChanges runs once after the loop, so the removals take effect in the message.
            msg.saveChanges();
        }
    }
    /**
     * Must return a response whose getResult() is non-null, because execute writes to it on both
     * success and failure.
     */
    protected abstract W createResponse();

    /**
     * Throwing here yields an error result, not a fault.
     */
    protected abstract void processRequest(T request, W response, SusiSoapTransactionInstance trans) throws Exception;

    protected abstract Marshaller getMarshaller() throws JAXBException;

    protected abstract Unmarshaller getUnmarshaller() throws JAXBException;

}
