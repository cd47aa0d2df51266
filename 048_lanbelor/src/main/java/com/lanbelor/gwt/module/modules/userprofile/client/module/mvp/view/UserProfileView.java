package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view;

import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter.UserProfilePresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * The view of the MVP User Profile module.
 */
public interface UserProfileView extends View<UserProfilePresenter>
{
	/**
	 * Set a SpiritUserClientDto to this view.
	 * @param user The user data
	 */
	void setUserData(final SpiritUserClientDto user);

	/**
	 * Set a PatientClientDto to this view.
	 * @param patient The patient data
	 */
	void setPatientData(final EhrPatientClientDto patient);
	
	/**
	 * Set a {@link KeycloakUserResponse} to the user.
	 * @param user The user
	 */
	void setUserData(final KeycloakUserResponse user);
}
