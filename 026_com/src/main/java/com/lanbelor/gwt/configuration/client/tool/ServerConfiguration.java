/*
 * Builds an ActorConfiguration with the fixed flags true then false through three constructors,
 * where each shorter one delegates to the next longer one and fills in defaults.
 */
package com.lanbelor.gwt.configuration.client.tool;

public class ServerConfiguration extends ActorConfiguration
{
  /**
   * Short form used by most tabs: organization, user and class parameter become null, and the
   * control dn later defaults to "1".
   */
  public ServerConfiguration(String object_provider_location, String object_provider_class)
  {
    this(object_provider_location, null, null, object_provider_class, null);
  }

  public ServerConfiguration(String object_provider_location, String organization_dn, String user_dn, String object_provider_class, String object_provider_class_parameter)
  {
    // The default control dn "1" matches the control value SpiritConfigurationTool uses when the
    // page has no configuration dictionary.
    this(object_provider_location, organization_dn, user_dn, object_provider_class, object_provider_class_parameter, "1");
  }

  public ServerConfiguration(String object_provider_location, String organization_dn, String user_dn, String object_provider_class, String object_provider_class_parameter, String object_control_dn)
  {
    super(object_provider_location, true, false, organization_dn, user_dn, object_provider_class, object_provider_class_parameter, object_control_dn);
  }

}
