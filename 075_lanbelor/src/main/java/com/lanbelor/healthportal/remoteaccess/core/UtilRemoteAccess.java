package com.lanbelor.healthportal.remoteaccess.core;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Utility methods for the T-Remote-Access Feature that can be used at different locations
 *
 */
public class UtilRemoteAccess
{
  public static String TRANSACTION_STORED_OBJECT_PDQ_RESULT_LIST = "PdqResultList";
  
  /**
   * This method splits the patient identifier into patient id domain id and 
   * the value of the patient idenifier itself.<br>
   * 
   * It uses the pipe symbol (|) to split into the parts: access it as following
   * Domain id: | splitBySymbol[0] <br>
   * Pat id: | splitBySymbol[1]
   *
   * @param parameterPatientIdentifier - complete patient identifier like "1.2.23.4.45|2345567"
   * @param patientIdentifierIsMandatory - defines if the patient id parameter is mandatory
   * @param stl - translog for logging purpose
   * @return - String[] containing the patient id in splitted by symbol (see above) or {null, null} for no identifier
   */
  public static String[] getAndCheckPatIdParameter(String parameterPatientIdentifier, boolean patientIdentifierIsMandatory, STLSoap stl)
  {
    String parameterPatientId[] = {null, null};
    
    stl.info("parameter: " + parameterPatientIdentifier);
    
    if(parameterPatientIdentifier != null && (!parameterPatientIdentifier.isEmpty() || !patientIdentifierIsMandatory))
    {
      int index = parameterPatientIdentifier.indexOf("|");
      stl.info("index: " + index);
      if(index == -1)
      {
        //This means no patient id available
        return parameterPatientId;
      }
      
      String[] parameterPatientIdSplitted = parameterPatientIdentifier.split("\\|"); //it is a regex call we have to escape the |
      if(parameterPatientIdSplitted.length != 2)
      {
        //Patient id should not contain more parameter then 2 
        //index of 0 = domain id
        //index of 1 = patient id
        return parameterPatientId;
      }
      
      if(parameterPatientIdSplitted[1] == null || parameterPatientIdSplitted[1].isEmpty())
      {
        return parameterPatientId;
      }
      
      parameterPatientId = parameterPatientIdSplitted;
      
      stl.info("Return: " + parameterPatientId);
    }
    return parameterPatientId;
  }  
  
  /**
   * Get an Url parameter value for a single vaalue parameter (absolute) form configured parameter name, default value name and
   * log some info o the valuename. Throws out if value is mandatory
   * @param trans - SusiTransaction to log information via translog and add additional stack trace to exception
   * @param request - the HttpServletRequest to get parameter from
   * @param valueName - name of the parameter is only for logging purpose
   * @param urlParameterNameFromConfig - the property name from handler or configuration that can contain the real valueName under which it is provided in the request (can be null to use default)
   * @param urlParameterNameDefault - the default name of the value (required if urlParameterNameFromConfig is null)
   * @param mandatory - decide if the parameter is mandatory (SusiException thrown if mandatory and not exists)
   * @return URL parameter value
   * @throws SException if the parameter is mandatory and missing
   */
  public static String getUrlParameterSingeValue(SusiHttpTransactionInstance trans, HttpServletRequest request,
                                                 String valueName, String urlParameterNameFromConfig, String urlParameterNameDefault, boolean mandatory) throws SException
  {
    String value = null;
    
    if(urlParameterNameFromConfig != null)
    {
      trans.stl().info("Getting '" + valueName + "' from configured URLParamter '" + urlParameterNameFromConfig + "'");
      value = request.getParameter(urlParameterNameFromConfig);
    }
    
    if(value == null)
      value = request.getParameter(urlParameterNameDefault);
    
    trans.stl().info(valueName + ": " + value);
    
    if(mandatory && (value == null || value.isEmpty()))
    {
      trans.stl().error("URL parameter '" + valueName + "' is missing!");
      throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
    }
    
    return value;
  } 
}
