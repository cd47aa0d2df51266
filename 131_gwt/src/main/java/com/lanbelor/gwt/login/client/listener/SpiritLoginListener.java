package com.lanbelor.gwt.login.client.listener;

import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Told by the login widget how a login ended.
 */
public interface SpiritLoginListener {

	/** The user logged in with an XUA assertion. */
	public void onXUALogin(SpiritUserClientDto user);

	/** The user logged in (organisation and role not chosen yet). */
	public void onUserLogin(SpiritUserClientDto user);

	/** The user logged in and chose the organisation and role. */
	public void onOrganisationRoleLogin(SpiritUserClientDto user);

	public void onLoginFailed();
}
