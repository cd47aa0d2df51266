/*
 * Builds the EvdsStatusExecutor registered under the EvdsStatusExecutor id and equips it with the
 * action that asks for EVDS creation. It also links EVDS state changes to a refresh of the patient
 * status flags.
 */
package com.lanbelor.gwt.document.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;
import com.lanbelor.gwt.module.intercommunication.client.events.document.EvdsStateChangedEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.EvdsStateChangedEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.UpdatePatientStatusFlagsEvent;

import java.util.HashMap;

public class EvdsStatusExecutorCreator extends ModuleStatusExecutorCreatorBase<ModuleStatusExecutor<Object,HashMap<String,Boolean>>> {

    /**
     * This field is static, so the executor stored through setExecutor is shared by every instance
     * of this creator. setExecutor casts its argument, so it accepts only an EvdsStatusExecutor or
     * null.
     */
    protected static EvdsStatusExecutor executor = null;

    public EvdsStatusExecutorCreator() {
        super(ModuleStatusExecutorId.EvdsStatusExecutor.name());
    }

    @Override protected EvdsStatusExecutor getExecutor() {
        return executor;
    }

    protected void setExecutor(ModuleStatusExecutor<Object, HashMap<String,Boolean>> executor) {
        EvdsStatusExecutorCreator.executor = ((EvdsStatusExecutor) executor);
    }

    @Override public EvdsStatusExecutor createExecutor() {
        EvdsStatusExecutor executor = new EvdsStatusExecutor(this.id);
        executor.registerAction(new AskForEvdsCreationExecutorAction());

        // Every call to createExecutor adds another handler, and each one turns an
        // EvdsStateChangedEvent into an UpdatePatientStatusFlagsEvent.
        clientFactory.getEventBus().addHandler(EvdsStateChangedEvent.TYPE, new EvdsStateChangedEventHandler() {

            @Override public void onEvdsStateChanged(EvdsStateChangedEvent event) {
                clientFactory.getLogger().debug(id + "onEvdsStateChanged");
                clientFactory.getEventBus().fireEvent(new UpdatePatientStatusFlagsEvent());
            }
        });
        return executor;
    }
}
