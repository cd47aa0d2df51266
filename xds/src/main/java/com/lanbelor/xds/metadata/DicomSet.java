package com.lanbelor.xds.metadata;

import java.io.Serializable;

/**
 * One DICOM instance to retrieve with Retrieve Imaging Document Set (RAD-69): the repository
 * (retrieveLocationUID) holding it, its study, series and SOP instance UIDs, the transfer syntaxes
 * asked for and the community it comes from.
 */
public class DicomSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String	retrieveLocationUID;
	private final String	studyInstanceUID;
	private final String	seriesInstanceUID;
	private final String	sopInstanceUID;
	private final String[]	transferSyntax;
	private final String	homeCommunityID;

	public DicomSet(String retrieveLocationUID, String studyInstanceUID, String seriesInstanceUID, String sopInstanceUID, String[] transferSyntax, String homeCommunityID)
	{
		this.retrieveLocationUID	= retrieveLocationUID;
		this.studyInstanceUID		= studyInstanceUID;
		this.seriesInstanceUID		= seriesInstanceUID;
		this.sopInstanceUID			= sopInstanceUID;
		this.transferSyntax			= transferSyntax;
		this.homeCommunityID		= homeCommunityID;
	}

	public String getRetrieveLocationUID()
	{
		return retrieveLocationUID;
	}

	public String getStudyInstanceUID()
	{
		return studyInstanceUID;
	}

	public String getSeriesInstanceUID()
	{
		return seriesInstanceUID;
	}

	public String getSopInstanceUID()
	{
		return sopInstanceUID;
	}

	public String[] getTransferSyntax()
	{
		return transferSyntax;
	}

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}
}
