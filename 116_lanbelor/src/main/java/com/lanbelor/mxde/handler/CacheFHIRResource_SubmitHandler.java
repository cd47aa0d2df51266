/*
 * Turns the CDA documents attached to an XDS provide-and-register request into a FHIR bundle and
 * caches it on the transaction for a later handler. executeSubmitRq reads the patient ID, unique
 * ID and creation time from the first document entry. It also picks a replace or append
 * association target if one exists. It then parses each SOAP attachment as XML and passes it, with
 * that metadata and the configured repository UID, to CdaToFhirBase. Any failure is logged and
 * stops the transaction; success lets it continue.
 */
package com.lanbelor.mxde.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.mxde.base.CdaToFhirBase;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

public class CacheFHIRResource_SubmitHandler extends XdsSubmitRqHandler
{
    /**
     * Read from the handler's "repositoryUid" attribute in classLoaded; stays null until then and
     * is passed unchanged to every transform.
     */
    private String           repositoryUid       = null;

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        this.repositoryUid = this.handler().getAttrVal("repositoryUid");
    }

    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
    {
        try
        {
            // Requests without attachments carry no CDA to convert; the SException thrown here
            // lands in the catch below and ends as STOP_TRANSACTION rather than propagating.
            if (!trans.isSubmitWithAttachment())
                throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, trans.actHandlerExecuted().buildCfgHierarchyInfo(), "Not an ProvideAndRegister XDS Transaction!");

            trans.stl().startPart(this.getClass(), "execute");

            // Parse SOAP Message and get XDS Relevant XML elements
            XdsSubmitRqParser rqParser = trans.submitRequestParser();
            List<SoapAttachment> soapAttachmentList = trans.data().soapAttachements(trans.data().soapRqMessage(), trans.stl());

            // Metadata comes only from the first document entry and is applied to every
            // attachment; an empty document list makes get(0) throw, which the catch turns into
            // STOP_TRANSACTION.
            String sourcePatientId = (String)XdsDoc.T_SourcePatientId.getXValue((XdsObjBase)rqParser.getDocs().get(0)).value();
            String uniqueId = (String)XdsDoc.T_UniqueID.getXValue((XdsObjBase)rqParser.getDocs().get(0)).value();
            Date creationTime = (Date)XdsDoc.T_CreationTime.getXValue((XdsObjBase)rqParser.getDocs().get(0)).value();
            trans.stl().trace("sourcePatientId = " + sourcePatientId + ", docUniqueId = " + uniqueId + ", creationTime = " + creationTime);

            String targetUuid = null;
            String assocType = null;
            // RPLC is checked before APND, so a request carrying both is treated as a replacement,
            // and only the first matching association's target is used; with neither, targetUuid
            // and assocType stay null and are passed to the transform as null.
            if (rqParser.assocRelationTypeExists("urn:ihe:iti:2007:AssociationType:RPLC"))
            {
                targetUuid = ((XdsAssoc)rqParser.getAssocWithType("urn:ihe:iti:2007:AssociationType:RPLC", null, null).get(0)).targetID();
                assocType = "RPLC";
            }
            else if (rqParser.assocRelationTypeExists("urn:ihe:iti:2007:AssociationType:APND"))
            {
                targetUuid = ((XdsAssoc)rqParser.getAssocWithType("urn:ihe:iti:2007:AssociationType:APND", null, null).get(0)).targetID();
                assocType = "APND";
            }
            if (targetUuid != null && assocType != null)
                trans.stl().trace("associatedRelation = " + assocType + ", targetUuid = " + targetUuid);

            // Get the Attachments from the SOAP Message
            if (soapAttachmentList != null && soapAttachmentList.size() > 0)
            {
                trans.stl().trace("SoapAttachment List size: " + soapAttachmentList.size());

                // For each attachment
                for (SoapAttachment soapAttachment : soapAttachmentList)
                {
                    // Each attachment is parsed as an XML DOM; an attachment that is not
                    // well-formed XML throws and stops the transaction through the catch.
                    Document doc = new XmlReader().read(soapAttachment.getAttachment().getInputStream());

                    CdaToFhirBase cdaToFhirBase = new CdaToFhirBase(trans);
                    // Cached under "FHIR_BUNDLE", the key SubmitHandler_CdaToFhir reads when
                    // publishing to the CDR.
                    trans.data().storeCachedObject("FHIR_BUNDLE", cdaToFhirBase.transform(doc, sourcePatientId, repositoryUid, uniqueId, targetUuid, assocType, creationTime));
                }

            }
            else
            {
                trans.stl().error("No SoapAttachments found!");
                // A null or empty attachment list stops the transaction here; the finally block
                // still closes the logging part.
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }

        }
        catch (Exception e)
        {
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }
        finally
        {
            trans.stl().stopActPart();
        }

        return HandlerTerminationCondition.CONTINUE;
    }

}
