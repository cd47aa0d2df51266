/*
 * Subclass of EhrApplicationCfg that adds no behaviour of its own; each of its three constructors
 * hands its names straight to the matching superclass constructor.
 */
package com.lanbelor.ehr.base.config;

public class EllaLinApplicationCfg extends EhrApplicationCfg {
    public EllaLinApplicationCfg() {}

    public EllaLinApplicationCfg(String applName) {
        super(applName);
    }

    public EllaLinApplicationCfg(String cfgName, String applName) {
        super(cfgName, applName);
    }    
}
