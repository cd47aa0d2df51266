/*
 * Declares the contract the video-ident presenter uses to drive its view. init hands over the
 * client config, and the show methods switch between the loading, prepare, start, success,
 * post-ident and error screens. The handler setters give the presenter's handlers to the screens
 * that fire them; prepare and start handlers get a LoadingActionCallback so the presenter can
 * report load start, finish and result back to the trigger.
 */
package com.lanbelor.patientportal.registration.client.videoident;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.callback.LoadingActionCallback;

public interface IInsureeRegistrationVideoIdentView extends IsWidget {

	public void init(InsureeRegistrationClientConfigVideoIdent clientConfig) ;
	public void reset();
	public void showError(String text);
	public void showErrorState();
	public void showVideoIdentLoading();
	public void showVideoIdentPrepare();
	public void showVideoIdentStart();
	
	public void showPostIdent();
	
	public void setHandlerOnShowVideoIdentPrepare(ActionHandlerSimple handler);
	public void setHandlerOnShowVideoIdentStart(ActionHandlerSimple handler);
	
	public void setHandlerOnPrepareVideoIdent(ActionHandler<LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp>> handler);
	public void setHandlerOnStartVideoIdent(ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>> handler);

	public void loadingShow();
	public void loadingHide();	
	
	/**
	 * Stores the URL the start step uses, as returned by the server for a started or incomplete
	 * identification.
	 */
	public void setStartUrl(String url);
	public void showVideoIdentSuccess();
	/**
	 * The presenter checks this before a start request; false means no request is sent.
	 */
	public boolean validateStartVideoIdentData();
}
