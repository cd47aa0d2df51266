package com.lanbelor.hl7.v2.adapter.handler.identifier;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractSegment;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2ValueResolver;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Translates the patient identifier of the source domain in the PID segment into the identifier of the
 * target domain using the PIX V3 manager.
 * <pre>
 attributes:
 - keepSourceDomain => Configures the Handler to Remove the Source Identifier from the HL7 Message or not. Default: false.
 resources:
 - pixClient => Configures the WSE needed to call the PIX V3 Client.
 - sourceDomain => Configures the source Domain that the Handler expects to see in the Patient Identification.
 expressions:
 - targetDomainResolver => Configures the Expression Resolver used to read the target Domain for the patient ID.
 * </pre>
 */
public class SourceIdentifierSetterHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{

    //The Pix v3 Client that will be used to do the ID translation from the sourceDomain to the target Domain
    private PixV3ClientResource pixClient = null;
    //The target domain expression resolver
    private V2ValueResolver targetDomainResolver = null;
    //The source Domain whose identifier is translated into the target domain
    private Domain sourceDomain = null;
    //Flag to indicate whether to keep source domain in the HL7 message or not.
    private boolean keepSourceDomain = false;

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        this.pixClient = (PixV3ClientResource) this.handler().filter().resource("pixClient", true);
        this.targetDomainResolver = (V2ValueResolver) this.handler().getCPNotNull("targetDomainResolver");
        this.sourceDomain = (Domain) this.handler().filter().resource("sourceDomain", true);
        // When the attribute is absent, the source identifier is removed from PID-3.
        this.keepSourceDomain = this.handler().getAttrValBool("keepSourceDomain", false);
    }

    @Override
    public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException
    {
        try
        {
            trans.stl().info(CommandUtils.currentTime() + ": Reading HL7v2 Message");
            Message msg = trans.data().rqMsg();

            trans.stl().info(CommandUtils.currentTime() + ": Resolving the Target Domain");
            String targetDomain = targetDomainResolver.resolveValue(trans.data(), null, trans.stl());
            // The resolver may return null. Without a target domain, PIX is never queried.
            if (targetDomain == null)
            {
                throw new Exception("NO Target Domain Found!");
            }
            trans.stl().info(CommandUtils.currentTime() + ": Resolved Target Domain: " + targetDomain);
            trans.stl().info(CommandUtils.currentTime() + ": Extracting Patient Ids");
            List<PatIdImpl> patientIds = extractPatientIDs(msg);
            if (patientIds == null || patientIds.size() == 0)
            {
                throw new Exception("NO Patient Ids Provided in the HL7 message!");
            }
            trans.stl().info(CommandUtils.currentTime() + ": " + patientIds.size() + " Patient Ids Found");

            // Picks the identifier whose CX.4.2 root equals the source domain, ignoring case.
            // Entries with no root are skipped. If several entries match, findAny may return any
            // of them.
            II patientId = patientIds.stream().filter(x -> x.getRoot()!=null && x.getRoot().equalsIgnoreCase(sourceDomain.domain())).map(x ->
                    IdentifierCreator.createIdentifier(x.getRoot(), x.getExtension())).findAny().orElse(null);
            if (patientId == null)
            {
                throw new Exception("NO Patient Id Provided in the HL7 message!");
            }
            trans.stl().info(CommandUtils.currentTime() + ": Source Patient ID Found: " + toString(patientId));

            trans.stl().info(CommandUtils.currentTime() + ": Querying the PIX Manager");
            //Call the PIX V3 Identifiers.
            PixV3Consumer consumer = pixClient.createConsumer(trans);
            // The target domain is sent as an identifier with no extension, so PIX is asked for
            // this patient's identifier in that domain.
            PRPAIN201309UV02 outgoing = consumer.getIdentifiersQueryParse(patientId, Arrays.asList(IdentifierCreator.createIdentifier(targetDomain, null)));

            PRPAIN201310UV02 resp = consumer.getIdentifiersQuerySend(outgoing);
            trans.stl().info(CommandUtils.currentTime() + ": Parsing the PIX Manager Response");
            if (AcknowledgementExtractor.isSuccess(resp) == false)
            {
                throw new Exception("Failed PIX Manager Request: " + AcknowledgementExtractor.extractErrorDetails(resp.getAcknowledgement()));
            }
            trans.stl().info(CommandUtils.currentTime() + ": Extracting the PIX Manager Response Identifiers");
            List<II> rspPatientIDs = GetIdentifiersResponseExtractor.extractPatientIDs(resp);
            if (rspPatientIDs == null || rspPatientIDs.size() == 0)
            {
                throw new Exception("NO Patient Id Found in PIX for the Provided Identifier!");
            }
            // Exactly one identifier must come back. An ambiguous result fails rather than picking
            // one.
            if (rspPatientIDs.size() > 1)
            {
                throw new Exception("More Than One Patient Id Found in PIX for the Provided Identifier!");
            }

            // This removes every source-domain entry, not only the one sent to PIX, using the same
            // case-insensitive match.
            if(this.keepSourceDomain==false)
            {
                trans.stl().info(CommandUtils.currentTime() + ": Removing the source Identifier from the HL7 Message");
                //Remove the sourceDomain ID from the message so the HL7 message will have only target Domain ID + any previous IDs different than the source domain ID
                patientIds.removeIf(x -> x.getRoot()!=null && x.getRoot().equalsIgnoreCase(sourceDomain.domain()));
            }
            //Set the Returned Value into the HL7Message.
            List<PatIdImpl> finalPatientIdList = new ArrayList<>();
            // The PIX result goes first, so it lands in PID-3 repetition 0, with authority type
            // ISO and identifier type PI. The argument order matches extractPatientIDs: extension,
            // root, domain type, namespace, identifier type.
            finalPatientIdList.add(new PatIdImpl(rspPatientIDs.get(0).getExtension(), rspPatientIDs.get(0).getRoot(),
                    "ISO", rspPatientIDs.get(0).getAssigningAuthorityName(), "PI"));
            //This will ensure that in case the source ID is kept in the message body, it will not replace another domain ID.
            finalPatientIdList.addAll(patientIds);

            trans.stl().info(CommandUtils.currentTime() + ": Setting the Identifiers in the HL7 Message");
            // For each list entry i, repetition i of PID-3 is written, starting at 0.
            setPatientIDs(msg, finalPatientIdList);
            trans.data().rqMsg(msg);
        }
        catch (Exception e)
        {
            // Every failure, including the checks above, is reported as NOValidCXPatID with the
            // original message.
            throw new SException(SExceptionInfoHl7V2Adapters.NOValidCXPatID, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Populate the HL7 message PID segment with the patient Identifiers provided.
     * @param msg The Hl7 Message to set the Identifiers on
     * @param patientIds The Confirmed patient identifiers.
     * @throws HL7Exception In case the Message has any issues in parsing or updating the message.
     */
    private static void setPatientIDs(Message msg, List<PatIdImpl> patientIds) throws HL7Exception
    {
        if (msg != null && patientIds != null)
        {
            SegmentFinder finder = new SegmentFinder(msg);
            finder.reset();
            // Only the first PID segment is read or changed.
            Segment seg = finder.findSegment("PID", 0);
            for (int i = 0; i < patientIds.size(); i++)
            {
                PatIdImpl patientId = patientIds.get(i);
                // Field 3 is PID-3, and the next arguments are repetition, component and
                // subcomponent. CX.1 holds the id, CX.4.1, CX.4.2 and CX.4.3 hold the namespace,
                // universal id and universal id type, and CX.5 holds the identifier type.
                Terser.set(seg, 3, i, 1, 1, patientId.getExtension());
                Terser.set(seg, 3, i, 4, 2, patientId.getRoot());
                Terser.set(seg, 3, i, 4, 3, patientId.getDomainType());
                Terser.set(seg, 3, i, 4, 1, patientId.getNameSpace());
                Terser.set(seg, 3, i, 5, 1, patientId.getPatIDType());
            }
            // Repetitions beyond the new list are dropped, last first.
            while (seg.getField(3).length > patientIds.size())
            {
                ((AbstractSegment) seg).removeRepetition(3, seg.getField(3).length - 1);
            }
        }
    }

    /**
     * Read the List of Patient Identifiers in the Provided HL7 message.
     * @param msg The Hl7 Message to be read the Patient Identifiers from
     * @return The List of Identifiers inside the provided HL7 message
     * @throws HL7Exception In case the Message has any issues in parsing or updating the message. 
     */
    private static List<PatIdImpl> extractPatientIDs(Message msg) throws HL7Exception
    {
        // This stays null only when msg is null. execute treats null and an empty list alike.
        List<PatIdImpl> ret = null;
        if (msg != null)
        {
            ret = new ArrayList<>();
            SegmentFinder finder = new SegmentFinder(msg);
            finder.reset();
            Segment seg = finder.findSegment("PID", 0);
            // getField(3).length is the number of PID-3 repetitions present. Each one becomes one
            // list entry, in message order.
            for (int i = 0; i < seg.getField(3).length; i++)
            {
                ret.add(new PatIdImpl(Terser.get(seg, 3, i, 1, 1), Terser.get(seg, 3, i, 4, 2), Terser.get(seg, 3, i, 4, 3), Terser.get(seg, 3, i, 4, 1), Terser.get(seg, 3, i, 5, 1)));
            }
        }
        return ret;
    }

    /**
     * Convert the provided identifier into it's String representation
     * @param identifier The Identifier to be converted into String
     * @return The String Representation of the provided Identifier
     */
    private static String toString(II identifier)
    {
        // This is used only for log output. For extension 123 and root 1.2.3 it gives
        // 123^^^&1.2.3&ISO.
        return identifier.getExtension() + "^^^&" + identifier.getRoot() + "&ISO";
    }
}
