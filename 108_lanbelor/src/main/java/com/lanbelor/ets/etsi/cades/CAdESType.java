/*
 * Lists four CAdES levels, where each higher level adds a requirement: a timestamp from T upward,
 * CRLs from LT upward, and an archive timestamp only at LTA.
 */
package com.lanbelor.ets.etsi.cades;

/** CAdES signature levels */
public enum CAdESType {
	  CAdES_Bes
	, CAdES_T
	, CAdES_LT
	, CAdES_LTA
	;

	  /** enthält TimeStamp */
	public boolean mustContainTimeStamp() {
		// CAdES_Bes is the only level that needs no timestamp.
		return (this==CAdES_T || this==CAdES_LT || this==CAdES_LTA);
		}

	  /** enthält CRLs */
	public boolean mustContainCRL() {
		return (this==CAdES_LT || this==CAdES_LTA);
		}

	  /** enthält ArchiveTimestampV3 */
	public boolean mustContainArchiveTimeStamp() {
		return (this==CAdES_LTA);
		}

}
