package com.lanbelor.hl7.v3.xpid.parser;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers that build acknowledgement documents for duplicates resolved messages. The
 * incoming sender and receiver are swapped, so the acknowledgement goes back to whoever sent the
 * original message.
 */
public final class DuplicatesResolvedACKCreator {

    /**
     * Not instantiable; only the static factory methods are used.
     */
    private DuplicatesResolvedACKCreator(){}
    
    /**
     * Root written onto the acknowledgement's own id after the creator has built the message,
     * replacing any root the creator assigned.
     */
    private static final String MESSAGE_ID_ROOT = "1.2.3.4.5";
    
    /**
     * Creates a response message to a duplicates resolved message.
     * (SENDER and RECEIVER are just swapped in the acknowledgement)
     * @return the acknowledgement document.
     * @throws ParserConfigurationException
     */
    public static Document createSuccessAcknowledgement(final Element incomingMessage) throws ParserConfigurationException{
        Message v3Message = null;
        try{
            // Any JAXB failure is rethrown as ParserConfigurationException, so callers handle one
            // checked exception. If the result is not a Message, the cast throws
            // ClassCastException, which is not converted.
            v3Message = (Message)MarshallerProvider.getPixManagerUnmarshaller().unmarshal(incomingMessage);
        }catch(JAXBException e){
            throw new ParserConfigurationException("An error happened when parsing the incoming v3 Message");
        }
        
        // The incoming receiver ids come first because they become the acknowledgement sender. The
        // incoming message id is the acknowledged target, and all error fields are null for a
        // success reply.
        return DuplicatesResolvedACKCreator.createBasicDocument(
                MessageExtractor.extractReceiverID(v3Message),
                MessageExtractor.extractReceiverOrganizationID(v3Message),
                MessageExtractor.extractSenderID(v3Message),
                MessageExtractor.extractSenderOrganizationID(v3Message),
                v3Message.getId(), false, null,null,null
        );
    }
    
    /**
     * Creates a response message to a duplicates resolved message.
     * (SENDER and RECEIVER are just swapped in the acknowledgement)
     * @return the acknowledgement document.
     * @throws ParserConfigurationException
     */
    public static Document createSuccessAcknowledgement(final IdHolder idh) throws ParserConfigurationException{
        // Same swap as above, using ids already copied by DuplicatesResolvedParser, so nothing is
        // unmarshalled here.
        return DuplicatesResolvedACKCreator.createBasicDocument(
                idh.getReceiverDeviceId(),
                idh.getReceiverOrgId(),
                idh.getSenderDeviceId(),
                idh.getSenderOrgId(),
                idh.getMessageId(), false, null, null, null
        );
    }
    
    /**
     * Creates an error response message to a duplicates resolved message.
     * (SENDER and RECEIVER are just swapped in the acknowledgement)
     * @return the error acknowledgement document.
     * @throws ParserConfigurationException
     */
    public static Document createErrorAcknowledgement(
            final Element incomingMessage, 
            final String errorCode, 
            final String errorMessage,
            final String errorLocation) throws ParserConfigurationException{
        
        Message v3Message = null;
        try{
            // Same unmarshalling rule as the success variant: JAXB errors become
            // ParserConfigurationException.
            v3Message = (Message)MarshallerProvider.getPixManagerUnmarshaller().unmarshal(incomingMessage);
        }catch(JAXBException e){
            throw new ParserConfigurationException("An error happened when parsing the incoming v3 Message");
        }
        
        // isError true passes the error code, text and location on to the acknowledgement.
        return DuplicatesResolvedACKCreator.createBasicDocument(
                MessageExtractor.extractReceiverID(v3Message),
                MessageExtractor.extractReceiverOrganizationID(v3Message),
                MessageExtractor.extractSenderID(v3Message),
                MessageExtractor.extractSenderOrganizationID(v3Message),
                v3Message.getId(), true, errorCode,errorMessage,errorLocation
        );
    }
    
    /**
     * Creates an error response message to a duplicates resolved message.
     * (SENDER and RECEIVER are just swapped in the acknowledgement)
     * @return the error acknowledgement document.
     * @throws ParserConfigurationException
     */
    public static Document createErrorAcknowledgement(
            final IdHolder idh, 
            final String errorCode, 
            final String errorMessage,
            final String errorLocation) throws ParserConfigurationException{
        // Error variant that uses pre-extracted ids instead of unmarshalling the request element.
        return DuplicatesResolvedACKCreator.createBasicDocument(
                idh.getReceiverDeviceId(),
                idh.getReceiverOrgId(),
                idh.getSenderDeviceId(),
                idh.getSenderOrgId(),
                idh.getMessageId(), true, errorCode, errorMessage, errorLocation
        );
    }
    
    /**
     * 
     * @param sendingDevice the device id of the acknowledgement sender (the original receiver)
     * @param sendingOrganization the organization id of the acknowledgement sender (the original receiver)
     * @param receivingDevice the device id of the acknowledgement receiver (the original sender)
     * @param receivingOrganization the organization id of the acknowledgement receiver (the original sender)
     * @param targetMessageId the id of the original message being acknowledged
     * @param isError true if this is an error response.
     * @param errorCode null if no errorCode is present
     * @param errorMessage null if no errorText is present.
     * @param errorLocation null if no error location is present
     * @return the marshalled acknowledgement document
     * @throws ParserConfigurationException
     */
    private static Document createBasicDocument(
            final II sendingDevice,
            final II sendingOrganization,
            final II receivingDevice,
            final II receivingOrganization,
            final II targetMessageId,
            final boolean isError,final String errorCode,final String errorMessage,final String errorLocation
    ) throws ParserConfigurationException{
        Document document = null;
        try{
            // A new creator is made on every call, so no message state is shared between
            // acknowledgements.
            AcknowledgementCreator  creator = new AcknowledgementCreator();
            creator.setSender(sendingDevice, sendingOrganization);
            creator.addReceiver(receivingDevice, receivingOrganization);
            // A null errorCode adds the error without a coded part. Otherwise the code string is
            // wrapped in a CE.
            if(isError){
                creator.addERRORAcknowledgement(
                        targetMessageId, 
                        errorMessage, 
                        (errorCode!=null ? (CE)CodeCreator.createCode(errorCode, CE.class):null), 
                        errorLocation
                );
            }
            else{
                // A success reply only references the acknowledged message id.
                creator.addINFOAcknowledgement(targetMessageId);
            }
            ((MCCIIN000002UV01)creator.getMessage()).getId().setRoot(MESSAGE_ID_ROOT);
            
            // Namespace awareness keeps the namespaces of the marshalled HL7 v3 elements in the
            // DOM.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            document = builder.newDocument();
            // Marshals into an empty document, so the acknowledgement becomes its document
            // element.
            MarshallerProvider.getPixManagerMarshaller().marshal(creator.getMessage(), document);
        }catch(Exception e){
            // Every failure while building or marshalling, runtime exceptions included, surfaces
            // as ParserConfigurationException.
            throw new ParserConfigurationException("An error happened when creating response message.");
        }
        return document;
    }
}
