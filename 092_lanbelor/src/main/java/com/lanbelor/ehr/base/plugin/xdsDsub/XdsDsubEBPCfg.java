/*
 * Holds the DSUB plugin's settings. The static block registers the XdsDsubEBP class definition
 * when the class is initialized, and the static COBCfg and AttrCfg descriptors name each setting.
 * afterInitCS copies the settings' values into the fields that the getters return, so the fields
 * stay unset until it has run.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * Configuration of the DSUB plugin (element XdsDsubEBP): the DSUB broker (WSE broker), the pull points there that
 * receive the users' notifications (WSE pullPoint, the user's id appended), the patient id domain of the
 * subscriptions' filters (subscriptionDomain, the XDS affinity domain), the topic and how many days a subscription runs.
 */
public class XdsDsubEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no body, yet calling it makes the JVM initialize the class, which runs the static block
	 * below; the plugin creator calls it from initCOB.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("XdsDsubEBP", XdsDsubEBPCfg.class, "The DSUB plugin: document subscriptions at a DSUB broker");
		// WSE and Domain are initialized as well, since the broker, pull point and subscription
		// domain settings have those types.
		WSE.init();
		Domain.init();
	}

	/**
	 * The broker client takes its base URL from this object and fails without one.
	 */
	private static final COBCfg<WSE> brokerCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("broker"), XdsDsubEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "The DSUB broker");

	/**
	 * The handler appends the user's id straight to this URL, e.g. ".../pull/" and user "u1" give
	 * ".../pull/u1", so any separator must be part of the configured URL.
	 */
	private static final COBCfg<WSE> pullPointCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("pullPoint"), XdsDsubEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "The pull points of the users' notifications");

	private static final COBCfg<Domain> subscriptionDomainCfg = new COBCfg<Domain>(new COBIteratorFilterIndexed("subscriptionDomain"),
			XdsDsubEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, true, "The patient id domain of the filters");

	/**
	 * When unset, subscriptions use the topic ihe:FullDocumentEntry.
	 */
	private static final AttrCfgStr topicCfg = new AttrCfgStr("topic", XdsDsubEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			"ihe:FullDocumentEntry", false, "The topic of the subscriptions");

	/**
	 * When unset, the value is 365; the handler adds it to the current UTC time to get each
	 * subscription's termination time.
	 */
	private static final AttrCfgInt subscriptionDaysCfg = new AttrCfgInt("subscriptionDays", XdsDsubEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 365, false, "How many days a subscription runs");

	protected WSE broker;
	protected WSE pullPoint;
	protected Domain subscriptionDomain;
	protected String topic;
	protected int subscriptionDays;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		broker = brokerCfg.value(this);
		pullPoint = pullPointCfg.value(this);
		subscriptionDomain = subscriptionDomainCfg.value(this);
		topic = (String) topicCfg.value(this);
		// The Object from the descriptor is cast to Integer and unboxed into the int field.
		subscriptionDays = (Integer) subscriptionDaysCfg.value(this);
	}

	public WSE getBroker() {
		return broker;
	}

	public WSE getPullPoint() {
		return pullPoint;
	}

	public Domain getSubscriptionDomain() {
		return subscriptionDomain;
	}

	public String getTopic() {
		return topic;
	}

	public int getSubscriptionDays() {
		return subscriptionDays;
	}
}
