/*
 * Verification settings add nothing to the shared client settings and serve only as their own
 * type.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

public class InsureeRegistrationClientConfigVerification extends InsureeRegistrationClientConfig {

  private static final long serialVersionUID = 642062913263239460L;

}
