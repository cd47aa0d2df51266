/*
 * Creates the Nuf6BppcPolicyStatusExecutor registered under the NöBppcPolicyStatusExecutor id,
 * with no actions or event handlers attached.
 */
package com.lanbelor.gwt.document.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;

import java.util.HashMap;

public class Nuf6BppcPolicyStatusExecutorCreator extends ModuleStatusExecutorCreatorBase<ModuleStatusExecutor<Object,HashMap<String,Boolean>>>{

    /**
     * This field is static, so every creator instance shares the executor stored by setExecutor,
     * whose cast accepts only a Nuf6BppcPolicyStatusExecutor. createExecutor returns a new
     * instance on each call and does not store it here.
     */
    protected static Nuf6BppcPolicyStatusExecutor executor = null;

    public Nuf6BppcPolicyStatusExecutorCreator() {
        super(ModuleStatusExecutorId.NöBppcPolicyStatusExecutor.name());
    }
    
    @Override protected Nuf6BppcPolicyStatusExecutor getExecutor() {
        return executor;
    }
    
    protected void setExecutor(ModuleStatusExecutor<Object,HashMap<String,Boolean>> executor) {
        Nuf6BppcPolicyStatusExecutorCreator.executor =((Nuf6BppcPolicyStatusExecutor)executor);
    }

    @Override public Nuf6BppcPolicyStatusExecutor createExecutor() {
        Nuf6BppcPolicyStatusExecutor executor = new Nuf6BppcPolicyStatusExecutor(this.id);
        return executor;
    }
}
