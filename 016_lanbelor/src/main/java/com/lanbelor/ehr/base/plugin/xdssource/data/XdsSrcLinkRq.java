package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * Request to link a source document to a target document by a relation, with a submission set
 * describing the link.
 */
public class XdsSrcLinkRq  extends XdsSrcBaseRq {

	private static final long serialVersionUID = -7111383123826231818L;

	private DocumentClientDto source = null;
	private DocumentClientDto target = null;
	
	/**
	 * Held as a free String rather than a Relation, so any value is accepted. Use
	 * Relation.RPLC.getRelation(), for example, to pass one of the URNs below.
	 */
	private String relation = null;
	
	private SubmissionSetClientDto linkSubmission = null;
	
	/**
	 * Association type URNs. toString returns the URN rather than the constant name, so "" +
	 * Relation.RPLC gives "urn:ihe:iti:2007:AssociationType:RPLC", not "RPLC".
	 */
	public enum Relation{
		APND("urn:ihe:iti:2007:AssociationType:APND"),
		RPLC("urn:ihe:iti:2007:AssociationType:RPLC"),
		XFRM("urn:ihe:iti:2007:AssociationType:XFRM"),
		XFRM_RPLC("urn:ihe:iti:2007:AssociationType:XFRM_RPLC"),
		/**
		 * The suffix is lowercase "signs", unlike the upper-case ones above. Compare the whole URN
		 * exactly.
		 */
		SIGNS("urn:ihe:iti:2007:AssociationType:signs");
	
		private String relation = null;
		
		private Relation(String relation) {
			this.relation = relation;
		}
		
		public String getRelation() {
			return relation;
		}
		
		@Override
		public String toString() {
			return getRelation();
		}
	}
	
	public XdsSrcLinkRq() {}
	
	/** Constructor
	 * @param patient to be used
	 * @param source document
	 * @param target document
	 * @param relation from source to target
	 * @param linkSubmission describing the link
	 */
	public XdsSrcLinkRq(EhrPatientClientDto patient, DocumentClientDto source, DocumentClientDto target, String relation, SubmissionSetClientDto linkSubmission) {
		// Every argument is stored as given, nulls included. Nothing here checks that source and
		// target differ.
		super(patient);
		
		setDocumentSource(source);
		setDocumentTarget(target);
		setRelation(relation);
		
		setSubmission(linkSubmission);
	}
	
	/** Set the source document.
	 * @param source document to be used
	 */
	public void setDocumentSource(DocumentClientDto source) {
		this.source = source;
	}
	
	/** Get the source document.
	 * @return Document as source
	 */
	public DocumentClientDto getDocumentSource() {
		return source;
	}
	
	/** Set the target document.
	 * @param target document to be used
	 */
	public void setDocumentTarget(DocumentClientDto target) {
		this.target = target;
	}
	
	/** Get the target document.
	 * @return Document as target
	 */
	public DocumentClientDto getDocumentTarget() {
		return target;
	}
	
	/** Set the submission describing the link.
	 * @param linkSubmission to be used
	 */
	public void setSubmission(SubmissionSetClientDto linkSubmission) {
		this.linkSubmission = linkSubmission;
	}
	
	/** Returns the submission that describes this link
	 * @return link
	 */
	public SubmissionSetClientDto getSubmission() {
		return linkSubmission;
	}
	
	/** The relation between source and target document as as specified in the specs
	 * @param relation to be used
	 */
	public void setRelation(String relation) {
		this.relation = relation;
	}
	
	/** Returns the relation of the source and target document.
	 * @return relation as specified in the specs
	 */
	public String getRelation() {
		return relation;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		StringBuffer sb = new StringBuffer();
		
		sb.append(s);
		
		// Only non-null parts are appended, each after its own header line.
		if(source != null)
			sb.append("\nSource Document:\n" + source);
		if(target != null)
			sb.append("\nTarget Document:\n" + target);
		if(relation != null)
			sb.append("\nRelation:\n" + relation);
		if(linkSubmission != null)
			sb.append("\nSubmission:\n" + linkSubmission);
		
		return sb.toString();
	}
	
}
