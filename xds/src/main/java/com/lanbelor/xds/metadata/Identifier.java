package com.lanbelor.xds.metadata;

/**
 * Identifiers of the XDS metadata: the entry statuses and document entry types.
 */
public abstract class Identifier
{
	public static final String		Status_Approved		= "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	public static final String		Status_Deprecated	= "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";

	/**
	 * Every status an entry may have.
	 */
	public static final String[]	Status_All			= { Status_Approved, Status_Deprecated };

	public static final String		DocumentTypeStable	= "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	public static final String		DocumentTypeOnDemand	= "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248";

	/**
	 * Stable and on-demand document entries.
	 */
	public static final String[]	DocumentTypeAll		= { DocumentTypeStable, DocumentTypeOnDemand };

	/**
	 * The association types that relate a document to its parent document.
	 */
	public static final String[]	Relation_All		= { "urn:ihe:iti:2007:AssociationType:RPLC", "urn:ihe:iti:2007:AssociationType:APND",
			"urn:ihe:iti:2007:AssociationType:XFRM", "urn:ihe:iti:2007:AssociationType:XFRM_RPLC", "urn:ihe:iti:2007:AssociationType:signs" };
}
