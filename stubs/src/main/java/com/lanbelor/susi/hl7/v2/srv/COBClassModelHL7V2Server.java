/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.susi.core.resource.hl7.AsOtherIdDomainConfigurationlmpl;
import com.lanbelor.susi.core.resource.hl7.HL7v2MapperConfigurationImpl;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.hl7.v2.srv.handler.ValueReplace;
import com.lanbelor.susi.hl7.v2.srv.handler.ValueReplaceMapping;

/**
 * Registers the HL7 v2 server elements: "V2Server", the value replacer's "ValueReplace" and
 * "ValueReplaceMapping", the value resolvers "ValueResolver", "V2ValueResolver", "V2PIDResolver" and
 * "V2MRGResolver", the message type filter "V2MsgTypeFilter", and the bridge handlers' "WSE", "Domains", "HL7v2MapperConfiguration" and
 * "AsOtherIdDomain".
 */
public class COBClassModelHL7V2Server {

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("V2Server", V2Server.class, "HL7 v2 service over MLLP");
		COBClassModel.instance().addClassDef("ValueReplace", ValueReplace.class, "one value replacement rule of the V2ValueReplacerHandler: XPath and old-to-new values");
		COBClassModel.instance().addClassDef("ValueReplaceMapping", ValueReplaceMapping.class, "one old-to-new value of a ValueReplace");
		COBClassModel.instance().addClassDef("HL7v2MapperConfiguration", HL7v2MapperConfigurationImpl.class, "the HL7 v2 / v3 mapper settings of a handler");
		COBClassModel.instance().addClassDef("AsOtherIdDomain", AsOtherIdDomainConfigurationlmpl.class, "an id domain mapped as further ids of the person");
		COBClassModel.instance().addClassDef("V2ValueResolver", com.lanbelor.susi.hl7.v2.srv.resolver.V2ValueResolver.class, "a value of the HL7 v2 request (Terser path)");
		COBClassModel.instance().addClassDef("V2PIDResolver", com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver.class, "a patient identifier of the HL7 v2 request and its domain list");
		COBClassModel.instance().addClassDef("V2MRGResolver", com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver.class, "a prior patient identifier of the HL7 v2 request and its domain list");
		COBClassModel.instance().addClassDef("V2MsgTypeFilter", com.lanbelor.susi.hl7.v2.srv.filter.V2MsgTypeFilter.class, "selects HL7 v2 messages by their type (MSH-9)");
		WSE.init();
		Domains.init();
	}

	public static void init() {
		// load all defs above
	}
}
