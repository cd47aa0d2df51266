/*
 * Serves a GWT RPC call that builds an Authorization map of permission flags for the current
 * user's login role. requestAuthorization wraps doIt and rethrows any failure as a generic
 * Exception with the cause attached. doIt picks the application name (the servlet init parameter
 * first, then EhrApplication) and opens the code system named after it plus "Roles". It then reads
 * an optional default flag, finds the role entry, and hands that entry's children to
 * addPermission. getSession resolves the EHR session from the current HTTP request's session id,
 * so this only works on a request thread.
 */
package com.lanbelor.gwt.authorizationservice.server;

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

public class AuthorizationRequestServiceImpl extends VerboseRemoteServiceServlet
		implements AuthorizationRequestService {
	private static final long serialVersionUID = 2617943574949928984L;

	@Override
	public Authorization requestAuthorization() throws Exception {
		Authorization map = new Authorization();
		try{
			map = doIt();
		} catch (Exception e){
			e.printStackTrace();
			throw new Exception("There was a problem loading the Roles!",e);
		}
		return map;
	}
	private Authorization doIt() throws CodeSystemException {
		Authorization authorizationMap = new Authorization();
		String applicationNameFromEhrApplication = EhrApplication.getApplicationName();
		String applicationNameFromServletContext = null;
		if (getServletContext()!=null){
			applicationNameFromServletContext = (String) getServletContext().getInitParameter("applicationName");
		}
		
		// If neither source gives a non-empty name, applicationName stays null and the
		// concatenation below yields "nullRoles".
		String applicationName = null;
		if (applicationNameFromServletContext!=null && !applicationNameFromServletContext.isEmpty()){
			applicationName = applicationNameFromServletContext;
		} else if (applicationNameFromEhrApplication!=null && !applicationNameFromEhrApplication.isEmpty()){
			applicationName = applicationNameFromEhrApplication;
		}
		// E.g. applicationName "SpiritHealthPortal" gives "SpiritHealthPortalRoles", used both as
		// the code system name and as the key of its root item.
		String codeSystemName = applicationName+"Roles";
		
		CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>(codeSystemName, null);
		if(csAccess != null) {
			SpiritCodeSystem codeSystem = csAccess.cs();
			CodeItem applicationRoles = codeSystem.getCI(codeSystemName);
			if(applicationRoles != null) {
				String def = applicationRoles.getAttrVal("default");
				if(def != null && !def.isEmpty()){
					// Any non-empty value other than "true" (case-insensitive) sets default to
					// false; a missing or empty attribute leaves default unset.
					authorizationMap.setDefault(new Boolean(def.equalsIgnoreCase("true")));
				}
				
				// Prefer an organisation-specific role entry, fall back to the plain role
				CodeItem role = applicationRoles.getCI(getSession().getUsr().getLoginRole()+"."+getSession().getUsr().getLoginOrganisationOID());
				if(role == null){
					role = applicationRoles.getCI(getSession().getUsr().getLoginRole());
				}
				if(role != null) {
					List<CodeObject> roleItems = role.getChilds();
					// A role with exactly one child that has children of its own is treated as a
					// wrapper, and that child's children become the permission roots instead.
					if(roleItems.size() == 1 && roleItems.get(0).getChilds() != null && !roleItems.get(0).getChilds().isEmpty()) {
						roleItems = roleItems.get(0).getChilds();
					}
					for(CodeObject item : roleItems) {
						addPermission(authorizationMap, item.getKey(), (CodeItem)item);
					}
				}
			}
		}
		return authorizationMap;
	}

	// Flattens nested role items into dot-separated permission keys
	private void addPermission(Authorization authorizationMap, String action, CodeItem roleItem){
		if(roleItem.getChilds() != null && !roleItem.getChilds().isEmpty()) {
			for(CodeObject item : roleItem.getChilds()) {
				addPermission(authorizationMap, action+"."+item.getKey(), (CodeItem)item);
			}
		} else {
			authorizationMap.put(action, roleItem.getAttrValBool("allowed"));
		}
	}

	private EhrSessionBase getSession() {
		return EhrApplication.getInstance().getEhrSession(getThreadLocalRequest().getSession().getId());
	}
}
