/*
 * Converts every document of an XDS submit request from its CDA attachment to FHIR through
 * CDRConverter. For each document it reads the patient id and document UUID from the metadata and
 * takes the parent UUID from a replace (RPLC) association if there is one. It then parses the
 * attachment via xmlAttach4Doc and hands all of this, with two boolean options from the handler's
 * configuration, to the converter.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

public class XdsFHIRCdaAll extends XdsFHIRCda {

        private static final long serialVersionUID = 1L;

        @Override
        public void submitAttachment(XdsTransactionInstance objTrans, XdsFHIRObj objFHIRBase) throws SException {
            XdsSubmitRqParser parser = objTrans.submitRequestParser();

            objTrans.stl().debug("execute submitAttachment for :" + buildCfgHierarchyInfo());

            for(XdsDoc doc : parser.getDocs()) {
                // The options are read inside the loop, once per document; the enableAllery key is
                // used as spelled.
                boolean bolEnableAllergy=getAttrValBool("enableAllery", false);
                boolean bolCreatePatientResource = getAttrValBool("createPatientResource", false);
                String strPatientID=(String)XdsDoc.T_PatId.read(doc, true).value();

                String strDocUUID = (String)XdsDoc.T_ID.read(doc, true).value();

                String strParentUUID = null;

	        ArrayList<XdsAssoc>  objRplcAssocs =objTrans.submitRequestParser().getAssocWithType("RPLC", (String)doc.getId().value(), null);

		// Only the first RPLC association is used; with none, the parent UUID stays null and is
		// passed to the converter as null.
		if(objRplcAssocs.size()>0)
		{
		    Iterator iterator = objRplcAssocs.iterator();
	      	    if(iterator.hasNext()) {
			XdsAssoc objAssoc = (XdsAssoc)iterator.next();
			try {
			     strParentUUID = objAssoc.targetID();
			} catch (Exception e){
                            // A failure reading the target becomes an SException without the
                            // original exception attached as its cause.
                            throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "targetID from assoc - " + e.getMessage(), buildCfgHierarchyInfo());
                	}
		    }
	        }

                Document xmlCDADocument = xmlAttach4Doc(objTrans, doc);

                try {

		    objTrans.stl().info("CDR.XdsFHIRCdaAll: Patient=" + strPatientID + ", Doc UUID=" + strDocUUID + ", Parent UUID=" + strParentUUID);

                    // The conversion runs in the CDRConverter constructor and the new object is
                    // not kept; any exception stops the loop, so later documents of the request
                    // are not converted.
                    new CDRConverter(objTrans,xmlCDADocument
                                    ,objFHIRBase
                                    ,bolCreatePatientResource
                                    ,strPatientID
                                    ,strDocUUID
				    ,strParentUUID
                                    ,bolEnableAllergy
                    );

                } catch (Exception e) {
                    throw new SException(SExceptionInfoCDR.UnableToConvertCDAToFHIR, e.getMessage(), buildCfgHierarchyInfo(), e);
                }

            }//-- for documents

        }

}  //------------------------------------------------------
