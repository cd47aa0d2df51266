package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.rpc.client.EhrCallback;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;

public class EhrFormsCallback extends EhrCallback
{

  public EhrFormsCallback(AsyncCallback callback)
  {
    super(callback);
  }

  public EhrFormsCallback(AsyncCallback callback, EhrCallbackListener listener)
  {
    super(callback);
    setEhrCallbackListener(listener);
  }

  /**
   * This method is called, when session is out of time and has to redirect to login application
   */
  public void redirectToLogin()
  {
    // A registered listener takes over session timeouts; without one, the main form starts the
    // login itself.
    if (getEhrCallbackListener() != null)
    {
      MainForm.getInstance().logger.fine("Call session timeout");
      getEhrCallbackListener().onSessionTimeout();
    } else
    {
      MainForm.getInstance().logger.fine("Perform login");
      MainForm.getInstance().performLogin();
    }
  }

  /**
   * This method is called, when  the patient consent has to be shown
   */
  public void redirectToPatientConsent(String message)
  {
    // TODO: implement redirection to PatientConsent
  }

  public void showAccessDenied()
  {
    // TODO: implement access denied window
  }

  /**
   * Always returns false.
   */
  public boolean showErrorMessageMapping(Throwable caught)
  {
    // TODO: implement error window
    return false;
  }

  public void showErrorMessage(Throwable caught)
  {
    // TODO: implement error window
  }

}
