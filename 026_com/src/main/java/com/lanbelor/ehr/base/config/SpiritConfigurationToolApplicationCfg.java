/*
 * Application configuration type that adds nothing to the inherited EhrApplicationCfg behaviour.
 */
package com.lanbelor.ehr.base.config;

public class SpiritConfigurationToolApplicationCfg extends EhrApplicationCfg {}
