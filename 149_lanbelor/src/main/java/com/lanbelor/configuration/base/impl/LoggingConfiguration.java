/*
 * Reads logging settings from the wrapped configuration: the log level from the
 * "Logging"/"Spirit-Log" section and the audit trail settings (on or off, buffering, queue file,
 * repository references, source IDs, HL7 version) from "Logging"/"Audit-Log". The level is offered
 * both as the raw configured string and as a java.util.logging Level.
 */
package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.Logging;
import com.lanbelor.configuration.exception.ConfigurationException;

import java.util.logging.Level;

public class LoggingConfiguration extends ConfigurationWrapper implements Logging
{
  /**
   * Fallback used by getLogLevelAsJavaLevel when the configured string is not a level that
   * Level.parse accepts.
   */
  private static Level DEFAULT_LOG_LEVEL = Level.INFO;
    
  public LoggingConfiguration(Configuration configuration)
  {
    super(configuration);
  }

  public String getLogLevel() throws ConfigurationException 
  {
    //the log level is configured in the logging config object
    return getConfiguration().getStringValue(new String[]{"Logging", "Spirit-Log"}, "Log Level");
  }
  
  /**
   * Level.parse accepts level names and integer values, so "FINE" gives Level.FINE and "800" gives
   * Level.INFO, while an unknown string such as "verbose" throws IllegalArgumentException and
   * falls back to INFO.
   */
  public Level getLogLevelAsJavaLevel() throws ConfigurationException 
  {
    //get the log level from configuration
    String configured_level = getConfiguration().getStringValue(new String[]{"Logging", "Spirit-Log"}, "Log Level");
    
    //get the java log level from string representation
    try
    { return Level.parse(configured_level); }
    catch(IllegalArgumentException e) //catch if parse method fails if an illegal level is specified
    { return DEFAULT_LOG_LEVEL; }
  }
  
  public boolean isAuditLog() throws ConfigurationException 
  { 
    return getConfiguration().getBooleanValue(new String[]{"Logging", "Audit-Log"}, "Create Audit Trails"); 
  }

  public boolean isAuditBufferingEnabled() throws ConfigurationException 
  { 
    return getConfiguration().getBooleanValue(new String[]{"Logging", "Audit-Log"}, "Enable Audit Buffering"); 
  }
  
  public String getAuditQueueFile() throws ConfigurationException 
  { 
    return getConfiguration().getStringValue(new String[]{"Logging", "Audit-Log"}, "Queue File"); 
  }
  
  /**
   * Multi-valued key, so one entry is returned per configured audit repository reference.
   */
  public String[] getAuditRepositoryReferences() throws ConfigurationException 
  { 
    return getConfiguration().getStringMultiValue(new String[]{"Logging", "Audit-Log"}, "Audit Repository"); 
  }

  public String getAuditSourceID() throws ConfigurationException
  {
    return getConfiguration().getStringValue(new String[]{"Logging", "Audit-Log"}, "Audit Source ID");
  }
  
  public String getAuditSourceEnterpriseSiteID() throws ConfigurationException
  {
    return getConfiguration().getStringValue(new String[]{"Logging", "Audit-Log"}, "Audit Source Enterprise Site ID");   
  }
  
  public String getAuditHL7Version() throws ConfigurationException
  {
    return getConfiguration().getStringValue(new String[]{"Logging", "Audit-Log"}, "Audit HL7 Version");
  }
}
