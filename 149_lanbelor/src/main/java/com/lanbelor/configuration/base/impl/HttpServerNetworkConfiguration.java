/*
 * Reads the HTTP server's host, plain port and SSL port from the "HttpServer" section and builds
 * absolute http or https URLs for a servlet context from them. Both URL builders take the same
 * steps: reject empty input, pass through anything already starting with "http", then join scheme,
 * host, port and context, adding a slash when the context lacks one.
 */
package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.HttpServerNetwork;
import com.lanbelor.configuration.exception.ConfigurationException;

public class HttpServerNetworkConfiguration extends ConfigurationWrapper implements HttpServerNetwork{
    
  public HttpServerNetworkConfiguration(Configuration configuration)
  {
    super(configuration);
  }

  @Override
  public String getHttpServerNetworkReference() throws ConfigurationException { return null; }

  @Override
  public String getHost() throws ConfigurationException 
  {
    return getConfiguration().getStringValue(new String[]{"HttpServer"}, "Hostname");    
  }
  
  @Override
  public int getPort() throws ConfigurationException 
  {
    return getConfiguration().getIntValue(new String[]{"HttpServer"}, "Port");    
  }
  
  @Override
  public int getSSLPort() throws ConfigurationException 
  {
    return getConfiguration().getIntValue(new String[]{"HttpServer"}, "SSL Port");    
  }
  
  @Override
  public String createHttpUrl(String servletContext) throws ConfigurationException 
  {
    if(servletContext == null || servletContext.length() == 0)
      return null;
    if(servletContext.toLowerCase().startsWith("http")) //already a url
    {
      //@todo: check if it is a correct http url!?
      return servletContext;  
    }
    
    //contruct a url from host, port and servletcontext
    String host = getHost();
    int    port = getPort();
    // A missing host or a port of -1 yields null instead of a partial URL.
    if(host == null || host.length() == 0 || port == -1)
      return null;
    if(servletContext.startsWith("/"))
      return "http://" + host + ":" + port + servletContext;
    else
      return "http://" + host + ":" + port + "/" + servletContext;
  }
  
  @Override
  public String createHttpsUrl(String servletContext) throws ConfigurationException
  {
    if(servletContext == null || servletContext.length() == 0)
      return null;
    if(servletContext.toLowerCase().startsWith("http")) //already a url
    {
      //@todo: check if it is a correct https url!?
      return servletContext;  
    }
    
    //contruct a url from host, port and servletcontext
    String host = getHost();
    // Same steps as createHttpUrl, except the port comes from the "SSL Port" key and the scheme is
    // https.
    int    port = getSSLPort();
    if(host == null || host.length() == 0 || port == -1)
      return null;
    if(servletContext.startsWith("/"))
      return "https://" + host + ":" + port + servletContext;
    else
      return "https://" + host + ":" + port + "/" + servletContext;
  }
}
