/*
 * Builds a map of permission keys to boolean flags for the logged-in user's role and returns it
 * over GWT RPC. doIt picks the application name and opens the code system named after it plus
 * "Roles". It finds the user's role item in that system, and addPermission walks the role's
 * children depth-first, storing one flag per leaf.
 */
package com.lanbelor.healthportal.application.server;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.gwt.authorization.client.Authorization;
import com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;

import java.util.List;

public class AuthorizationRequestServiceImpl extends VerboseRemoteServiceServlet implements AuthorizationRequestService {

  private static final long serialVersionUID = 2617943574949928984L;

  /**
   * Any failure is printed and rethrown unchanged, so the client still receives the exception.
   */
  public Authorization requestAuthorization() throws Exception {
    Authorization map = new Authorization();
    try {
      map = doIt();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return map;
  }

  private Authorization doIt() throws CodeSystemException {

    Authorization authorizationMap = new Authorization();

    String applicationNameFromEhrApplication = EhrApplication.getApplicationName();

    String applicationNameFromServletContext = null;
    if (getServletContext() != null) {
      applicationNameFromServletContext = getServletContext().getInitParameter("applicationName");
    }

    // The servlet init parameter wins over the EHR application name, and an empty string counts as
    // absent; if both are absent the name stays null and the concatenation below yields
    // "nullRoles".
    String applicationName = null;
    if ((applicationNameFromServletContext != null) && !applicationNameFromServletContext.isEmpty())
    {
        applicationName = applicationNameFromServletContext;
    } else {
        if ((applicationNameFromEhrApplication != null) && !applicationNameFromEhrApplication.isEmpty()) {
            applicationName = applicationNameFromEhrApplication;
        }
    }

    System.out.println("applicationName " + applicationName);

    String codeSystemName = applicationName + "Roles";
    System.out.println("codeSystemName " + codeSystemName);

    CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>(codeSystemName, null);

    System.out.println(csAccess.cs().toString());

    String role = getSession().getUsr().getLoginRole();

    System.out.println("Role: " + role);

    // The role sits one level below an item keyed by the code system's own name; a role that is
    // not found leaves the map empty.
    CodeItem roleItem = csAccess.cs().getCI(codeSystemName).getCI(role);
    
    if (roleItem != null) {
	    List<CodeObject> roleItems = roleItem.getChilds();
	
	    System.out.println("roleItems " + roleItems);
	
	    for (CodeObject item : roleItems) {
	      System.out.println("item.getKey() " + item.getKey());
	      addPermission(authorizationMap, item.getKey(), (CodeItem) item);
	    }
    };
	
    System.out.println(authorizationMap);
    
    return authorizationMap;
    }

  /**
   * Keys are joined with dots down to childless items. Example: action "patient" with a childless
   * child "view" stores "patient.view" with that child's "allowed" value.
   */
  private void addPermission(Authorization authorizationMap, String action, CodeItem roleItem) {
    System.out.println("addPermission " + roleItem.getChilds());
    if ((roleItem.getChilds() != null) && !roleItem.getChilds().isEmpty()) {
      System.out.println("addPermission roleItem.getChilds().size() " + roleItem.getChilds().size());
      for (CodeObject item : roleItem.getChilds()) {
        System.out.println("addPermission action +\".\"+ item.getKey() " + action+"."+item.getKey());
        addPermission(authorizationMap, action+"."+item.getKey(), (CodeItem) item);
      }
    } else {
    	authorizationMap.put(action, roleItem.getAttrValBool("allowed"));
    }
  }

  private EhrSessionBase getSession() {
    // The EHR session is found by the id of the current request's HTTP session.
    return EhrApplication.getInstance().getEhrSession(getThreadLocalRequest().getSession().getId());
  }
}
