package com.lanbelor.gwt.module.dashboard.authorization;

/**
 * Defines all authorization rules that are supported by the dashboard module.
 */
public enum UserAuthorizationRuleDashboard {
    
    /**
     * One rule for the overview and one for the detail view.
     */
    ACCESS_MODULE_DASHBOARD_OVERVIEW, 
    ACCESS_MODULE_DASHBOARD_DETAIL
    
}
