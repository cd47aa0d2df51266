/*
 * Maps numeric verification codes, given as ints or strings, to statuses; an unknown code or a
 * null or blank string yields UNDEFINED.
 */
package com.lanbelor.mdr.handler.massscan.patient;

import java.util.stream.Stream;

public enum VerificationStatus{
	UNDEFINED(0),
	SKIPPED(1),
	PATIENT_CHECK_SUCCESS(2),
	DATA_CONFLICT(4),
	DATA_DUPLICATE(5),
	N0_LOCAL_MATCH(6),
	PATIENT_CHECK_ERROR(7),;
	
	public int code;
	VerificationStatus(int code){
		this.code = code;
	}
	
	static VerificationStatus forCode(int code){
		return Stream.of(VerificationStatus.values())
				.filter(x->x.code == code)
				.findAny()
				.orElse(VerificationStatus.UNDEFINED);
	}
	
	static VerificationStatus forCode(String codeValue){
		VerificationStatus ret = UNDEFINED;
		if(codeValue!=null && !codeValue.trim().isEmpty()){
			// A non-numeric string makes Integer.parseInt throw NumberFormatException.
			ret = forCode(Integer.parseInt(codeValue));
		}
		return ret;
	}
}
