package com.melvitro.cldtoehr.pat;

/**
 * Protection indicator of a patient (the VIP code). The constant name is the value kept in the
 * patient dto and in HL7 v2; the v3 code is the HL7 v3 VeryImportantPersonType code.
 */
public enum ProtectionIndicator {
	BOARD_MEMBER( "BM" ),
	PHYSICIAN_FAMILY_MEMBER( "DFM" ),
	STAFF_PHYSICIAN( "DR" ),
	FINANCIAL_DONOR( "FD" ),
	FOREIGN_DIGNITARY( "FOR" ),
	GOVERNMENT_DIGNITARY( "GOVT" ),
	STAFF_FAMILY_MEMBER( "SFM" ),
	STAFF_MEMBER( "STF" ),
	VIP( "VIP" );

	private final String v3Code;

	private ProtectionIndicator( String v3Code ) {
		this.v3Code = v3Code;
	}

	public String getV3Code() {
		return v3Code;
	}

	/**
	 * The constant of a v3 code; an unknown code throws IllegalArgumentException, as valueOf does for
	 * an unknown name.
	 */
	public static ProtectionIndicator valueOfV3Code( String v3Code ) {
		for ( ProtectionIndicator pi : values() ) {
			if ( pi.v3Code.equals( v3Code ) ) {
				return pi;
			}
		}
		throw new IllegalArgumentException( "No ProtectionIndicator for v3 code " + v3Code );
	}
}
