package com.lanbelor.ehr.shared.transfer.base;

/***
 * Kinds of the purpose of a transaction (what a query or load of documents or patients is done for).
 */
public enum PoTType
{
	FindPatients,
	FindDocuments,
	FindDocuments_XDW,
	FindDocuments_ToReferenceToXDW,
	LoadDocument,
	LoadDocument_PS,
	LoadDocument_XDW,
	LoadDocument_XDWReferenced,
	SubmitDocument_XDW,
	ReplaceDocument_XDW
}
