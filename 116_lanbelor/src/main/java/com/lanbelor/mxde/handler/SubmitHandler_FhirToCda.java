/*
 * Handles an XDS submit request by parsing every SOAP attachment of the request message into an
 * XML DOM and passing each one to its own FhirToCdaBase for transformation. Before that, it reads
 * the first submitted document and, when an RPLC or APND association type is present, the target
 * id of the first association. It returns STOP_TRANSACTION when there are no attachments or any
 * step throws, and otherwise CONTINUE once the finally block has closed the 'execute' log part.
 */
package com.lanbelor.mxde.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.mxde.base.FhirToCdaBase;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import java.util.List;

import org.w3c.dom.Document;

public class SubmitHandler_FhirToCda extends XdsSubmitRqHandler
{

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
    {
        try
        {
            //start subprocess 'execute'
            trans.stl().startPart("SubmitHandler", "execute");

            XdsSubmitRqParser rqParser = trans.submitRequestParser();

            List<SoapAttachment> soapAttachmentList = trans.data()
                    .soapAttachements(trans.data().soapRqMessage(), trans.stl());

            // An empty document list makes get(0) throw, and the catch below turns that into
            // STOP_TRANSACTION.
            XdsDoc doc = (XdsDoc) rqParser.getDocs().get(0);

            XdsDoc.T_MimeType.getId();
            rqParser.getSourcePatientID();
            ((XdsDoc) rqParser.getDocs().get(0)).getUniqueId(true);
            ((XdsDoc) rqParser.getDocs().get(0)).getCreationTime(true);


            String targetUuid = null;
            String assocType = null;
            // RPLC is tested first, so a request that carries both types is treated as RPLC. In
            // either case the target comes from the first association in the list, which is not
            // necessarily the one of that type.
            if(rqParser.assocRelationTypeExists("urn:ihe:iti:2007:AssociationType:RPLC")){
                targetUuid = ((XdsAssoc) rqParser.getAssocs().get(0)).targetID();
                assocType = "RPLC";
            }
            else if(rqParser.assocRelationTypeExists("urn:ihe:iti:2007:AssociationType:APND")){
                targetUuid = ((XdsAssoc) rqParser.getAssocs().get(0)).targetID();
                assocType = "APND";
            }




            // A null or empty attachment list is logged as an error and stops the transaction
            // without any transformation. The finally block still closes the log part.
            if (soapAttachmentList == null || soapAttachmentList.size() <= 0)
            {

                trans.stl().error("No SoapAttachments found!");
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }
            trans.stl().debug("SoapAttachment List size: " + soapAttachmentList.size());
            // transform all AttachmentParts
            for (SoapAttachment soapAttachment : soapAttachmentList)
            {
                // Each attachment is parsed into its own DOM and given a new FhirToCdaBase, so no
                // transformer state carries over between attachments. An exception on one
                // attachment ends the loop and the transaction.
                Document xmlDoc = new XmlReader().read(soapAttachment.getAttachment().getInputStream()) ;
                FhirToCdaBase cdaToFhirBase = new FhirToCdaBase(trans,trans.stl());
                cdaToFhirBase.transform(xmlDoc);

            }
        }
        catch (Exception e)
        {
            // Only the exception message is logged here, whereas DeleteHandler records the whole
            // exception.
            trans.stl().error(e.getMessage());
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }
        finally
        {
            trans.stl().stopActPart();
        }

        // This is reached only when every attachment has been transformed without an exception.
        return HandlerTerminationCondition.CONTINUE;
    }

}
