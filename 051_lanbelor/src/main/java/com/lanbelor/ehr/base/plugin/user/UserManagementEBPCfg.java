/*
 * Configuration class for the user-management plugin with no settings of its own; afterInitCS only
 * runs the base initialization.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class UserManagementEBPCfg extends EhrConfigBaseCS {

    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }
}
