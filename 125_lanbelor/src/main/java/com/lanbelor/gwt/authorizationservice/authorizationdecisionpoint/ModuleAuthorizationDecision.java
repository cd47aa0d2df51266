/*
 * Turns a module rule into a decision by copying the rule's action and resource and using its enum
 * constant name as the map entry key.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;

public class ModuleAuthorizationDecision extends AuthorizationDecision {
	
	public ModuleAuthorizationDecision(ModuleAuthorizationRule rule) {
		super(rule.getAction(), rule.getResource(), rule.name());
	}
}
