package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Accepts the request only when 'pid' has exactly the shape domain|id with both parts non-empty.
 * Any other shape throws MalformatedURLFormat, which the service maps to 400.
 */
public class MyRemoteTriggerHandlerB extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {


        HttpServletRequest request = trans.data().httpRq();
        
        //get parameter 'pid' from url, expected as ?pid=<domain>|<id>
        trans.stl().info("Getting URL-Parameter 'pid' from HttpRequest");
        String urlParameterPid = request.getParameter("pid");
        trans.stl().info("URL-Parameter 'pid': " + urlParameterPid);

        //parse pid from url
        trans.stl().info("Parsing PID-Parameter");
        
        if(urlParameterPid != null && !urlParameterPid.isEmpty()) {
            // split takes a regex, so the pipe must be escaped. Trailing empty parts are dropped,
            // so "a|" gives 1 part and "a|b|c" gives 3; both are rejected. "|b" gives 2 parts but
            // fails the empty check below.
            String[] pidParts = urlParameterPid.split("\\|");
    
            trans.stl().info("ParsedParts size: " + pidParts.length);
            
            //the parsed parts must only contain domain and id
            if(pidParts != null && pidParts.length == 2) {
    
                //determine according parameters from parsed parts
    
                String pidPartDomain = pidParts[0];
                trans.stl().info("Parsed domain: " + pidPartDomain);
                String pidPartId = pidParts[1];
                trans.stl().info("Parsed id: " + pidPartId);
                
                //check if both are set and not empty
                if(pidPartDomain != null && !pidPartDomain.isEmpty() && pidPartId != null && !pidPartId.isEmpty()) {
                    // This is the only path that returns normally.
                    return HandlerTerminationCondition.CONTINUE;
                }
            }
        }
        
        //only get here if anything above is not okay
        //it is kind of a weird exception but atm it fits :)
       throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
    }
}
