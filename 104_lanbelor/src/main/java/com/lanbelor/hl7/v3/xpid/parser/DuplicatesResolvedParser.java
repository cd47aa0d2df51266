/*
 * Turns an incoming duplicates resolved message into an IdHolder. A DOM node is unmarshalled with
 * the PIX manager unmarshaller and must be a PRPAIN201304UV02. Its message, sender, receiver,
 * reason and patient ids are then read through the extractors. Each id is copied into a V3Id,
 * whose toString gives the CX text from Hl7IIUtil.
 */
package com.lanbelor.hl7.v3.xpid.parser;

import com.lanbelor.hl7v3.extractor.DuplicatesResolvedExtractor;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.susi.hl7.client.Hl7IIUtil;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Node;

public final class DuplicatesResolvedParser {

    /**
     * Three inputs all end as IllegalArgumentException: null, a node that does not unmarshal to
     * PRPAIN201304UV02, and any JAXBException. The type check's own exception is not caught by the
     * JAXB handler and passes through unchanged.
     */
    public static IdHolder parse(Node element){
        IdHolder ret = null;
        if(element == null)
            throw new IllegalArgumentException("The Element can not be null!");
        try{
            Object msg = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(element);
            if(!(msg instanceof PRPAIN201304UV02))
                throw new IllegalArgumentException("The Element is NOT a merge message!");
            ret  = parse((PRPAIN201304UV02)msg);
        }catch(JAXBException e){
            throw new IllegalArgumentException("An error Happened when trying to parse the Element!", e);
        }
        return ret;
    }
    
    public static IdHolder parse(PRPAIN201304UV02 v3Message){
        IdHolder ph = new IdHolder();
        // A null message yields an IdHolder with every field null, which isLinkChange reports as a
        // link change.
        if(v3Message != null){
            ph.setMessageId(toV3Id(v3Message.getId()));
            ph.setSenderDeviceId(toV3Id(MessageExtractor.extractSenderID(v3Message)));
            ph.setSenderOrgId(toV3Id(MessageExtractor.extractSenderOrganizationID(v3Message)));
            ph.setReceiverDeviceId(toV3Id(MessageExtractor.extractReceiverID(v3Message)));
            ph.setReceiverOrgId(toV3Id(MessageExtractor.extractReceiverOrganizationID(v3Message)));
            ph.setReasonCode(MessageExtractor.extractReasonCode(v3Message,0));
            // Only the first two patient ids are used: index 0 becomes newXPID, index 1 becomes
            // srcPatId, and any further ids are ignored.
            List<II> patIds = DuplicatesResolvedExtractor.extractPatient(v3Message).getId();
            if(patIds != null){
                if(patIds.size()>0)
                    ph.setNewXPID(toV3Id(patIds.get(0)));
                if(patIds.size()>1)
                    ph.setSrcPatId(toV3Id(patIds.get(1)));
            }
            
            // Replacement ids follow the same pattern. With just one entry, srcPatIdsubsumed stays
            // null and the holder counts as a link change.
            List<II> donorIds = DuplicatesResolvedExtractor.extractReplacementIDs(v3Message);
            if(donorIds != null){
                if(donorIds.size()>0)
                    ph.setPrevXPID(toV3Id(donorIds.get(0)));
                if(donorIds.size()>1)
                    ph.setSrcPatIdsubsumed(toV3Id(donorIds.get(1)));
            }
        }
        return ph;
    }
    
    /**
     * Null stays null, so absent ids remain null in the holder.
     */
    static V3Id toV3Id(final II id){
        V3Id ret = null;
        if(id != null){
            ret = new V3Id(id);
        }
        return ret;
    }
    
    static final class V3Id  extends  II{
        V3Id(II id){
            if(id != null){
                setExtension(id.getExtension());
                setRoot(id.getRoot());
                setAssigningAuthorityName(id.getAssigningAuthorityName());
                setDisplayable(id.isDisplayable());
                setValue(id.getValue());
                setNullFlavor(id.getNullFlavor());
            }
        }
        
        @Override
        public String toString(){
            return new Hl7IIUtil().toCX(this);
        }
    }
}
