package com.lanbelor.xds.metadata;

import com.lanbelor.xds.util.DateFormater;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The metadata of an XDS submission set (ebRIM RegistryPackage classified as SubmissionSet): its
 * name, comments, contentTypeCode, authors, intended recipients, sourceId, uniqueId, patientId and
 * submissionTime (XDS DTM in UTC).
 */
public class SubmissionSetMetadata implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String					uuid				= null;
	private String					uniqueID			= null;
	private String					patientID			= null;
	private String					sourceID			= null;
	private String					name				= null;
	private String					description			= null;
	private IHEClassification		contentTypeCode		= null;
	private List<AuthorMetadata>	author				= new ArrayList<AuthorMetadata>();
	private List<IntendedRecipient>	intendedRecipients	= null;
	private String					submissionTime		= null;

	public SubmissionSetMetadata()
	{
	}

	/**
	 * @return the entryUUID (the RegistryPackage's id)
	 */
	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	/**
	 * @return the patientId (CX)
	 */
	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	/**
	 * @return the sourceId (OID of the document source)
	 */
	public String getSourceID()
	{
		return sourceID;
	}

	public void setSourceID(String sourceID)
	{
		this.sourceID = sourceID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public IHEClassification getContentTypeCode()
	{
		return contentTypeCode;
	}

	public void setContentTypeCode(IHEClassification contentTypeCode)
	{
		this.contentTypeCode = contentTypeCode;
	}

	/**
	 * @return the authors, an empty list for a new submission set
	 */
	public List<AuthorMetadata> getAuthor()
	{
		return author;
	}

	public void setAuthor(List<AuthorMetadata> author)
	{
		this.author = author;
	}

	public List<IntendedRecipient> getIntendedRecipients()
	{
		return intendedRecipients;
	}

	public void setIntendedRecipients(List<IntendedRecipient> intendedRecipients)
	{
		this.intendedRecipients = intendedRecipients;
	}

	/**
	 * @return the submissionTime as XDS DTM
	 */
	public String getSubmissionTime()
	{
		return submissionTime;
	}

	/**
	 * @return the submissionTime, null when unset or no DTM
	 */
	public Calendar getSubmissionTimeCalendar()
	{
		return DocumentMetadata.toCalendar(submissionTime);
	}

	public void setSubmissionTime(String submissionTime)
	{
		this.submissionTime = submissionTime;
	}

	public void setSubmissionTime(Calendar submissionTime)
	{
		this.submissionTime = DocumentMetadata.toDTM(submissionTime);
	}

	/**
	 * @return a new uniqueId (see {@link DocumentMetadata#createUniqueID()})
	 */
	public String createUniqueID()
	{
		return DocumentMetadata.newUniqueID();
	}

	/**
	 * @return the current time as XDS DTM (UTC)
	 */
	public String createDateTime()
	{
		return DateFormater.formatDate(new Date());
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " [uuid=" + uuid + ", uniqueID=" + uniqueID + ", patientID=" + patientID + ", sourceID=" + sourceID
				+ ", name=" + name + ", contentTypeCode=" + contentTypeCode + ", submissionTime=" + submissionTime + ", author=" + author
				+ ", intendedRecipients=" + intendedRecipients + "]";
	}
}
