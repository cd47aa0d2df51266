package com.melvitro.cldto.shared;

public interface DtoDictA2R2 {
	/**
	 * Entry 0 is reserved for the build version rather than a DTO.
	 */
	public final static int DtoBuildVersion = 0; // 0'ter Eintrag

	// Dto Anfang
	public final static short AuditEventDto = 0; // Dto Nr

	// Dto Ende
	public final static short DtosSize = 1;
}
