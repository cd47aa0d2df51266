package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.ws.common.CD;

/**
 * Creates coded values (CD and its subtypes).
 */
public class CodeCreator {

	/**
	 * A coded value of the given type holding the code.
	 */
	public static <T extends CD> T createCode(String code, Class<T> type) {
		try {
			T cd = type.getDeclaredConstructor().newInstance();
			cd.setCode(code);
			return cd;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("unable to create a " + type.getSimpleName(), e);
		}
	}
}
