package com.lanbelor.ehr.base.plugin;

/**
 * Marker the plugins hold (EhrBasePlugin.pS); it carries no behaviour of its own.
 */
public class EhrBasePluginSecure {
}
