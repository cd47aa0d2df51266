/*
 * BoardParameterRequest carries the filter parameters for the board list calls: a board type key,
 * a document unique ID, a list of XDS patient IDs, an organisation ID and a user ID. Each is null
 * when not given. It extends the common request base and appends its own fields to the base
 * toString text.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

public class BoardParameterRequest extends EhrRequestBase 
{
	private static final long serialVersionUID = 4211844182266650103L;

	private Float boardTypePK = null;

	private String documentUniqueID = null;
	
	/**
	 * Unlike the lists in the board data classes, this list starts null, so callers must check it
	 * before iterating.
	 */
	private List<String> xdsPatientIDList = null;
	
	private String organisationID = null;
	private String userID = null;
	
	
	public Float getBoardTypePK()
	{
		return this.boardTypePK;
	}

	public BoardParameterRequest setBoardTypePK(Float boardTypePK)
	{
		this.boardTypePK = boardTypePK;
		return this;
	}
	
	public String getDocumentUniqueID()
	{
		return this.documentUniqueID;
	}

	public BoardParameterRequest setDocumentUniqueID(String documentUniqueID)
	{
		this.documentUniqueID = documentUniqueID;
		return this;
	}

	
	public List<String> getXdsPatientIDList()
	{
		return this.xdsPatientIDList;
	}

	public BoardParameterRequest setXdsPatientIDList(List<String> xdsPatientIDList)
	{
		this.xdsPatientIDList = xdsPatientIDList;
		return this;
	}
	
	
	public String getOrganisationID()
	{
		return this.organisationID;
	}

	public BoardParameterRequest setOrganisationID(String organisationID)
	{
		this.organisationID = organisationID;
		return this;
	}

	public String getUserID()
	{
		return this.userID;
	}

	public BoardParameterRequest setUserID(String userID)
	{
		this.userID = userID;
		return this;
	}

	
	/* *****************************************************************************************
	 * Serialisierung
	 ******************************************************************************************/
	@Override
    public String toString()
    {
		// The dump starts from the base request text for this class and adds one padded line per
		// field. The patient list prints through List.toString, for example [p1, p2], or as null.
		StringBuffer buffer = this.toStringBaseRequest(BoardParameterRequest.class);
		
		buffer.append("\nboardTypePK     : " + this.boardTypePK);
		buffer.append("\ndocumentUniqueID: " + this.documentUniqueID);
		buffer.append("\nxdsPatientIDList: " + this.xdsPatientIDList);
		buffer.append("\norganisationID  : " + this.organisationID);
		buffer.append("\nuserID          : " + this.userID);
		
		return buffer.toString();
    }

}//BoardParameterRequest
