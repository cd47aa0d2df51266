/*
 * Provides the common base for configuration views: it keeps the underlying Configuration for
 * subclasses to read keys from and forwards object name, instance name and DN to it. It also holds
 * four optional linked settings objects (HTTP server network, socket network, logging, SSL) that
 * callers attach through setters; each getter returns null until its setter is called, and a later
 * set replaces the earlier value.
 */
package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.BaseInterface;
import com.lanbelor.configuration.base.HttpServerNetwork;
import com.lanbelor.configuration.base.Logging;
import com.lanbelor.configuration.base.SSL;
import com.lanbelor.configuration.base.SocketNetwork;

public class ConfigurationWrapper implements BaseInterface {

    private Configuration configuration = null;
    private HttpServerNetwork network = null;
    private SocketNetwork socket = null;
    private Logging logging = null;
    private SSL ssl = null;

    public ConfigurationWrapper(Configuration configuration)
    {
      this.configuration = configuration;
    }

    /**
     * Subclasses use this to read their own keys; it returns exactly what was passed to the
     * constructor.
     */
    public Configuration getConfiguration() {
      return configuration;
    }

    public String getObjectName()
    {
      return configuration.getObjectName();
    }

    public String getInstanceName()
    {
      return configuration.getInstanceName();
    }

    public String getDN()
    {
      return configuration.getDN();
    }

    public void setHttpServerNetwork(HttpServerNetwork network)
    {
      this.network = network;
    }

    public HttpServerNetwork getHttpServerNetwork()
    {
      return network;
    }

    public void setSocketNetwork(SocketNetwork socket)
    {
      this.socket = socket;
    }

    public SocketNetwork getSocketNetwork()
    {
      return socket;
    }

    public void setLogging(Logging logging)
    {
      this.logging = logging;
    }

    public Logging getLogging()
    {
      return logging;
    }

    public void setSSL(SSL ssl)
    {
      this.ssl = ssl;
    }

    public SSL getSSL()
    {
      return ssl;
    }   
}
