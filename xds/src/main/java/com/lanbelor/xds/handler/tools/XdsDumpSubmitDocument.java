package com.lanbelor.xds.handler.tools;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;

/**
 * Dumps what an XDS source sends (the SOAP action, the first document and the submission set, the
 * document a submission or update relates to) into the transaction log: the values are logged and
 * the patient and document ids become ids the transaction can be found by.
 */
public class XdsDumpSubmitDocument
{
	public static final String ProvideAndRegisterDocumentSetSoapAction = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	public static final String UpdateDocumentSetSoapAction = "urn:ihe:iti:2010:UpdateDocumentSet";

	/**
	 * How the sent document relates to a registered one: the XDS association types (by their last
	 * part, for example "RPLC"), and the change of a registered document's availability status.
	 */
	public enum XdsDumpRelationTypEnum
	{
		Append("APND"), Replace("RPLC"), Transform("XFRM"), TransformReplace("XFRM_RPLC"), Signs("signs"), UpdateAvailabilityStatus("UpdateAvailabilityStatus");

		private final String code;

		private XdsDumpRelationTypEnum(String code)
		{
			this.code = code;
		}

		public String code()
		{
			return this.code;
		}
	}

	/**
	 * Dumps the submission set and the first document of a submission.
	 */
	public void dumpFirstParentDocument(SusiTransactionData data, STL stl, SubmissionSetMetadata ssm, DocumentMetadata[] dm)
	{
		if (ssm != null)
		{
			stl.info("XDS submission set: uniqueId=" + ssm.getUniqueID() + ", sourceId=" + ssm.getSourceID() + ", patientId=" + ssm.getPatientID());
			addIndexIDs(stl, ssm.getPatientID(), ssm.getUniqueID());
		}
		if (dm != null && dm.length > 0 && dm[0] != null)
		{
			stl.info("XDS document (1 of " + dm.length + "): uniqueId=" + dm[0].getUniqueID() + ", entryUUID=" + dm[0].getUUID() + ", patientId=" + dm[0].getPatientID());
			addIndexIDs(stl, dm[0].getPatientID(), dm[0].getUniqueID());
		}
	}

	/**
	 * Dumps the submission set and the document of a submission of one document.
	 */
	public void dumpParentDocument(SusiTransactionInstance trans, SubmissionSetMetadata ssm, DocumentMetadata dm)
	{
		dumpFirstParentDocument(trans.data(), trans.stl(), ssm, dm != null ? new DocumentMetadata[] { dm } : null);
	}

	/**
	 * Dumps the SOAP action of a provide and register document set with the documents it carries.
	 */
	public void dumpSoapAction(SusiTransactionInstance trans, SourceDocumentItem[] sdi)
	{
		trans.stl().addProp("soapAction", ProvideAndRegisterDocumentSetSoapAction);
		trans.stl().info("SOAP action " + ProvideAndRegisterDocumentSetSoapAction + " with " + (sdi != null ? sdi.length : 0) + " document(s)");
	}

	/**
	 * Dumps the SOAP action of a provide and register document set sent with the transaction data.
	 */
	public void dumpProvideAndRegisterDocumentSetSoapAction(SusiTransactionData data, STL stl)
	{
		stl.addProp("soapAction", ProvideAndRegisterDocumentSetSoapAction);
		stl.info("SOAP action " + ProvideAndRegisterDocumentSetSoapAction);
	}

	/**
	 * Dumps the SOAP action of an update document set.
	 */
	public void dumpUpdateDocumentSetSoapAction(SusiTransactionInstance trans)
	{
		trans.stl().addProp("soapAction", UpdateDocumentSetSoapAction);
		trans.stl().info("SOAP action " + UpdateDocumentSetSoapAction);
	}

	/**
	 * Dumps the registered document the sent one relates to, and the relation (none when null).
	 */
	public void dumpRelatedDocument(SusiTransactionInstance trans, DocumentItem doc, XdsDumpRelationTypEnum relation)
	{
		if (doc == null) return;
		trans.stl().info("XDS related document (" + (relation != null ? relation.code() : "no relation") + "): uniqueId=" + doc.getUniqueID()
				+ ", entryUUID=" + doc.getUUID() + ", patientId=" + doc.getPatientID());
		addIndexIDs(trans.stl(), doc.getPatientID(), doc.getUniqueID());
	}

	/**
	 * The relation of an association type, given in full ("urn:ihe:iti:2007:AssociationType:RPLC")
	 * or by its last part ("RPLC"); null when it is none of them.
	 */
	public XdsDumpRelationTypEnum getDumpRelationFor(String relation)
	{
		if (relation == null) return null;
		String code = relation.substring(relation.lastIndexOf(':') + 1);
		for (XdsDumpRelationTypEnum r : XdsDumpRelationTypEnum.values())
		{
			if (r.code().equalsIgnoreCase(code)) return r;
		}
		return null;
	}

	private static void addIndexIDs(STL stl, String patientId, String uniqueId)
	{
		if (patientId != null) stl.addPatID(patientId);
		if (uniqueId != null) stl.addIndexIDs(uniqueId);
	}
}
