/*
 * Base list of module decisions shared by every application list shown. Each entry wraps one
 * module rule, and each subclass constructor appends its own entries after these thirteen. A
 * decision point walks the list in order and asks its decider about each rule's action and
 * resource.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.AuthorizationDecision;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

import java.util.ArrayList;

/**
 * As an ArrayList it keeps insertion order and allows duplicate entries, and subclasses extend it
 * instead of copying its entries.
 */
public class SpiritGwtApplicationAuthorizationDecisions extends ArrayList<AuthorizationDecision> {
	private static final long serialVersionUID = -2180384381628194443L;

	public SpiritGwtApplicationAuthorizationDecisions(){
		// This order fixes the order of evaluation and logging, and a rule added here is added to
		// every subclass list as well.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TRANSACTION_LOG_OVERVIEW));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TRANSACTION_LOG_DETAIL));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_FORWARD_QUEUE_OVERVIEW));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_FORWARD_QUEUE_DETAIL));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_FORWARD_QUEUE_GRANULAR));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_CODE_SYSTEM_CONFIG_OVERVIEW));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_AUDIT_EVENT_QUERY_OVERVIEW));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_AUDIT_EVENT_QUERY_DETAIL));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DASHBOARD));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_LICENSING_MANAGEMENT));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_LICENSE_CREATION));
		// A subclass that adds this rule again, such as the admin centre list, ends up with two
		// entries for one key.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_AUDIT_VIEWER));
	}
}
