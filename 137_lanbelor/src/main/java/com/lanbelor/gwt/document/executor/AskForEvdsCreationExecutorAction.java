/*
 * Handles the ASK_FOR_EVDS_CREATION executor action. When it is given a patient while the module
 * status is INACTIVE, it fires an AskForEvdsCreationEvent on the shared event bus and leaves the
 * actual creation to whichever handler listens for that event. The reply only reaches a callback
 * that logs success or failure, so the action itself produces no result.
 */
package com.lanbelor.gwt.document.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.executor.ModuleStatusExecutorActionBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorActions;
import com.lanbelor.gwt.executor.ModuleStatusExecutorStatus;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;

public class AskForEvdsCreationExecutorAction extends ModuleStatusExecutorActionBase<Object> {

    /**
     * The action id is the enum constant's name, so it stays in step with
     * ModuleStatusExecutorActions.ASK_FOR_EVDS_CREATION.
     */
    public String getId() {
        return ModuleStatusExecutorActions.ASK_FOR_EVDS_CREATION.name();
    }

    public void doAction(Object input, final HashMap<String,String> properties,final ModuleStatusExecutorStatus status) {
        clientFactory.getLogger().debug("AskForEvdsCreationExecutorAction-doAction");
        // A null input, any other input type, or a status other than INACTIVE makes the call a
        // no-op, with no logging and no callback.
        if ((input != null) && (input instanceof EhrPatientClientDto) && (status == ModuleStatusExecutorStatus.INACTIVE)) {
            EhrPatientClientDto patientClientDto = (EhrPatientClientDto) input;
            boolean isPatientLocal = patientClientDto.isPatLocal();
            clientFactory.getLogger().debug("AskForEvdsCreationExecutorAction-isPatientLocal: " + isPatientLocal);
            clientFactory.getEventBus().fireEvent(new AskForEvdsCreationEvent(
                    patientClientDto,
                    true,
                    true,
                    new EhrPortalCallback<Boolean>(new AsyncCallback<Boolean>() {

                        @Override public void onSuccess(Boolean result) {
                            clientFactory.getLogger().debug("AskForEvdsCreationExecutorAction-onSuccess");
                        }

                        @Override public void onFailure(Throwable caught) {
                            clientFactory.getLogger().debug("AskForEvdsCreationExecutorAction-onFailure");
                        }
                    })
            ));
        }
    }
}
