/*
 * Client bundle that exposes the dialog's stylesheet as a typed CSS resource, loaded from the path
 * constant declared on that resource interface.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal.resources.css.ResourceGssDialogRegisterPatient;

public interface ResourcesDialogRegisterPatient extends ClientBundle {

    @Source(ResourceGssDialogRegisterPatient.DEFAULT_GSS_PATH)
    public ResourceGssDialogRegisterPatient gss();
}
