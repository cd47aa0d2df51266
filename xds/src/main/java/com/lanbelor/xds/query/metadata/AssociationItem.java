package com.lanbelor.xds.query.metadata;

import java.io.Serializable;

/**
 * An ebRIM Association as the registry holds it: its id, status, type (HasMember, RPLC, APND, XFRM,
 * signs, ...), source and target object, the submission set it was submitted in and an association
 * that belongs with it (for example the one of the entry's previous version).
 */
public class AssociationItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String				status			= null;
	private String				id				= null;
	private String				source			= null;
	private String				target			= null;
	private String				associationType	= null;
	private SubmissionSetItem	submissionSet	= null;
	private AssociationItem		associationItem	= null;

	public AssociationItem(String status, String id, String source, String target, String associationType)
	{
		this.status				= status;
		this.id					= id;
		this.source				= source;
		this.target				= target;
		this.associationType	= associationType;
	}

	/**
	 * @return the availabilityStatus
	 */
	public String getAssociationStatus()
	{
		return status;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * @return the id of the sourceObject
	 */
	public String getSource()
	{
		return source;
	}

	/**
	 * @return the id of the targetObject
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * @return the associationType
	 */
	public String getAssociationType()
	{
		return associationType;
	}

	/**
	 * @return the submission set the association was submitted in
	 */
	public SubmissionSetItem getSubmissionSet()
	{
		return submissionSet;
	}

	public void setSubmissionSet(SubmissionSetItem submissionSet)
	{
		this.submissionSet = submissionSet;
	}

	/**
	 * @return the association that belongs with this one
	 */
	public AssociationItem getAssociationItem()
	{
		return associationItem;
	}

	public void setAssociationItem(AssociationItem associationItem)
	{
		this.associationItem = associationItem;
	}
}
