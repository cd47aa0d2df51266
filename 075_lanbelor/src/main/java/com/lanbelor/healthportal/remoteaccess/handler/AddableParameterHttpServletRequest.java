/*
 * Wraps a servlet request so that parameters can be added or replaced after it arrives. The
 * constructor copies the original parameters into its own HashMap, and every parameter getter
 * reads only that map. Values passed to setParameter are therefore seen by all later readers of
 * this wrapper.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

public class AddableParameterHttpServletRequest extends HttpServletRequestWrapper 
{
  protected final Map<String, String[]> paramsAdditional = new HashMap<>();
  
  public AddableParameterHttpServletRequest(HttpServletRequest request) 
  {
    super(request);
    paramsAdditional.putAll(super.getParameterMap());
  }
  
  @Override
  public String getParameter(String name) 
  {
    String[] foundParameter = paramsAdditional.get(name);
    if(foundParameter != null && foundParameter.length > 0)
      return foundParameter[0];
    
    return null;
  }
  
  @Override
  public Map<String, String[]> getParameterMap() 
  {
    return paramsAdditional;
  }
  
  @Override
  public Enumeration<String> getParameterNames()
  {
      return new Vector<String>(paramsAdditional.keySet()).elements();
  }
  
  @Override
  public String[] getParameterValues(String name) 
  {
      return paramsAdditional.get(name);
  }
  
  public void setParameter(String name, String value) 
  {
    // Null names or values are ignored; a set value replaces all earlier values of that name with
    // a single one.
    if(name != null && value != null)
      paramsAdditional.put(name, new String[] { value });    
  }
}
