/*
 * Gives response types a status property typed as some AdapterResponse subtype.
 */
package com.lanbelor.ipack.ws._4060.common;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

public interface IPackResponse< T extends AdapterResponse > {
	T getStatus();
	void setStatus(T value);
}
