/*
 * Lets code read or replace any response's result, typed as an AdapterResponseCT subtype.
 */
package com.lanbelor.ipack.ws.common;

public interface IPackResponse<T extends AdapterResponseCT> {

	T getResult();
			
	void setResult(T value);

}
