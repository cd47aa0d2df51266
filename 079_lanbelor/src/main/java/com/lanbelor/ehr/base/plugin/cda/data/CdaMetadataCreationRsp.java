package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

/**
 * Contains output for CDA and Metadata creation method. See
 * {@link EhrResponseBase} for more information
 *
 */
public class CdaMetadataCreationRsp extends EhrResponseBase
{
	/** Serial number */
	private static final long serialVersionUID = 5563756962534046665L;

	/** Source submission */
	private SourceSubmissionClientDto objSrcSubmission;



	/**
	 * Constructor of object
	 */
	public CdaMetadataCreationRsp()
	{
		// Callers must expect null from getSrcSubmission until a submission is passed to the other
		// constructor or set through the setter.
		this.objSrcSubmission = null;
	}



	/**
	 * Constructor of object
	 * @param objSrcSubmission Source submission
	 */
	public CdaMetadataCreationRsp(SourceSubmissionClientDto objSrcSubmission)
	{
		this.objSrcSubmission = objSrcSubmission;
	}



	/**
	 * Creates a string representation for output fields.
	 * @return String representation for this object
	 */
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// No trailing newline is appended, so this is the last line of the output. A null
		// submission prints as "null".
		sb.append("SrcSubmission :" + objSrcSubmission);
		return sb.toString();
	}



	/**
	 * Returns source submission
	 * @return Source submission
	 */
	public SourceSubmissionClientDto getSrcSubmission()
	{
		return objSrcSubmission;
	}



	/**
	 * Sets source submission
	 * @param objSrcSubmission Source submission
	 */
	public void setSrcSubmission(SourceSubmissionClientDto objSrcSubmission)
	{
		this.objSrcSubmission = objSrcSubmission;
	}
}
