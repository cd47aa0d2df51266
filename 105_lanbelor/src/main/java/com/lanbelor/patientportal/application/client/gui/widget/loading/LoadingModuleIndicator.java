package com.lanbelor.patientportal.application.client.gui.widget.loading;

import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;

/**
 * The loading indicator the patient portal shows in its module area while a module loads.
 */
public class LoadingModuleIndicator extends LoadingIndicator {
}
