/*
 * Reads the HL7 V2 socket's host, port and secure flag from the "HL7 V2 Socket" section of the
 * wrapped configuration.
 */
package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.HL7SocketNetwork;
import com.lanbelor.configuration.exception.ConfigurationException;

public class HL7SocketNetworkConfiguration extends ConfigurationWrapper implements HL7SocketNetwork
{
  public HL7SocketNetworkConfiguration(Configuration configuration)
  {
    super(configuration);
  }

  /**
   * Always returns null, so callers get no reference to another socket network object from this
   * class.
   */
  public String getSocketNetworkReference()  throws ConfigurationException { return null; }
  
  public String getHost() throws ConfigurationException
  {
    return getConfiguration().getStringValue(new String[]{"HL7 V2 Socket"}, "Hostname");
  }

  public int getPort() throws ConfigurationException
  {
    return getConfiguration().getIntValue(new String[]{"HL7 V2 Socket"}, "Port");
  }

  public boolean isSecure() throws ConfigurationException
  {
    return getConfiguration().getBooleanValue(new String[]{"HL7 V2 Socket"}, "Secure");
  }
}
