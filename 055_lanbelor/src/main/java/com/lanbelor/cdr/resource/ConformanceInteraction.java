/*
 * Builds a FHIR CapabilityStatement that describes this server, and provides a response writer
 * with caching headers. buildFHIRConformance combines build information loaded by class name, this
 * configuration entry's attributes with their defaults, and the transaction's resource map. For
 * each configured resource it lists the supported interactions, versioning, history and
 * conditional flags, and search parameters with their modifiers. createModifier first groups
 * modifier keys by base parameter, then addParam emits one entry per base parameter. writeResponse
 * sets ETag, Last-Modified and status before handing the body to CDRUtil.
 */
package com.lanbelor.cdr.resource;

import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTime;

public class ConformanceInteraction extends FHIRInteraction {

	private static final long serialVersionUID = 2709105618823452865L;

	
	/**
	 * executeOnTransaction is forced to false whatever was configured, and it is set before the
	 * parent's afterInitCS runs.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		this.setAttribute("executeOnTransaction", "false");
		super.afterInitCS();
	}
	
	
	public JSONObject buildFHIRConformance(CDRHttpTransactionInstance trans) throws SException {
		
		String  version = null;
		String  build = null;
		Date buildDate = null;
		String  buildDateString = null;
		
		// Release info comes from a class loaded by name. Any failure, such as the class being
		// absent or not being a ReleaseInfo, is swallowed and leaves version, build and date null,
		// so the configured defaults apply below.
		try {
			Class<?>clazz		 = Class.forName("com.lanbelor.releaseinfo.cdrbase.AppReleaseInfo");
			ReleaseInfo	release_info				= (ReleaseInfo)clazz.newInstance();
			version 								= release_info.getVersion();
			build 									= release_info.getBuildNumber();
			buildDate 								= release_info.getBuildDate();
			// Formatted as yyyy-MM-dd, the build date serves both the statement date and
			// software.releaseDate.
			if (buildDate!=null)
				buildDateString 					= new SimpleDateFormat("yyyy-MM-dd").format(buildDate);
		}
		catch (Exception ignored) {
			// release info is optional - fall back to configured values
		}
		
		JSONObject rsp = new JSONObject();
		trans.jsonValuePut(rsp, "resourceType", "CapabilityStatement");
		trans.jsonValuePut(rsp, "url", trans.conformanceUrl());
		trans.jsonValuePut(rsp, "status", this.getAttrVal("status", "active"));
		trans.jsonValuePut(rsp, "experimental", false);
		trans.jsonValuePut(rsp, "publisher", this.getAttrVal("publisher", "http://www.vendor.example/"));
		
		//TODO improve handling contact as some contact points as arrays
		String c = this.getAttrVal("contact", "http://www.vendor.example/");
		// The contact is built as one object: the configured contact as its name, plus one telecom
		// entry whose system and value come from contact_system and contact_value.
		JSONArray contacts = new JSONArray();
		JSONObject contact = new JSONObject();
		contacts.put(contact);
		trans.jsonValueAppend(contact, "name", c);
		trans.jsonValueAppend(rsp, "contact", contact);
		JSONArray telecoms = new JSONArray();
		JSONObject telecom = new JSONObject();
		telecoms.put(telecom);
		trans.jsonValueAppend(contact, "telecom", telecoms);
		trans.jsonValuePut(telecom, "system", this.getAttrVal("contact_system", "email"));
		trans.jsonValuePut(telecom, "value", this.getAttrVal("contact_value", "office@vendor.example"));
		trans.jsonValuePut(rsp, "contact", contacts);
		// Without a build date, the statement date falls back to a fixed literal rather than to a
		// configured attribute.
		if (buildDateString!=null)
			trans.jsonValuePut(rsp, "date", buildDateString);
		else trans.jsonValuePut(rsp, "date", "2018-11-12");
		
		trans.jsonValuePut(rsp, "description", this.getAttrVal("description", "Example Health CDR conformance generated from the Clinical Data Repository"));
		trans.jsonValuePut(rsp, "copyright", "Copyright (c) by Example Health");
		trans.jsonValuePut(rsp, "kind", this.getAttrVal("kind", "instance"));
	
		
		JSONObject sw 	= new JSONObject();
		trans.jsonValueAppend(rsp, "software", sw);
		trans.jsonValueAppend(sw, "name", this.getAttrVal("software_name", "Example Health CDR"));
	
		// Version text: release version 2.1 with build 345 gives 2.1 b345. A version without a
		// build is used alone. With no release version, software_version (default -1.b) is used,
		// and any build number is then dropped.
		if ((version!=null) && (build != null))
			version += " b" + build;
		else if (version==null)
			version = this.getAttrVal("software_version", "-1.b");			
		
		trans.jsonValueAppend(sw, "version",version);
		
		// releaseDate prefers the build date and otherwise uses the software_date attribute.
		if (buildDateString!=null)
			trans.jsonValueAppend(sw, "releaseDate", buildDateString);
		else trans.jsonValueAppend(sw, "releaseDate", this.getAttrVal("software_date", "2017-04-15"));
		
		sw 	= new JSONObject();
		trans.jsonValueAppend(rsp, "implementation", sw);
		trans.jsonValueAppend(sw, "description", this.getAttrVal("impl_description", "Example Health CDR"));
		// The implementation url defaults to the transaction's base host and port.
		trans.jsonValueAppend(sw, "url", this.getAttrVal("impl_url", trans.transaction().baseHostPort()));
	
		trans.jsonValuePut(rsp, "fhirVersion", this.getAttrVal("fhirVersion", "3.0.1"));
		trans.jsonValuePut(rsp, "acceptUnknown", this.getAttrVal("acceptUnknown", "both"));

		String format[] = this.getAttrValStrgA("format", "application/json+fhir,application/xml+fhir");
		trans.jsonValuePut(rsp, "format", format);
		
		JSONArray resta 	= new JSONArray();
		trans.jsonValuePut(rsp, "rest", resta);
		
		JSONObject rest = new JSONObject();
		resta.put(rest);
		trans.jsonValuePut(rest, "mode", this.getAttrVal("mode", "server"));
		trans.jsonValuePut(rest, "documentation", this.getAttrVal("documentation", ""));

//TODO add security
		
		JSONArray resources = new JSONArray();
		trans.jsonValuePut(rest, "resource", resources);
		
		// One resource entry is emitted per key of the transaction's resource map, and resourceNN
		// supplies that resource's configuration.
		Iterator<String> it = trans.transaction().resourceMap().keySet().iterator();
		
		while (it.hasNext()) {
			String res = it.next();
			
			JSONObject resource = new JSONObject();
			FHIRResource resourceCfg = trans.transaction().resourceNN(res);

			resources.put(resource);
			trans.jsonValuePut(resource, "type", res);
			JSONObject profile = new JSONObject();
			// The profile reference is a fixed base followed by the resource name.
			trans.jsonValuePut(profile, "reference", "http://hl7.org/fhir/profiles/" + res);
			trans.jsonValuePut(resource, "profile", profile);
			
			JSONArray interactions = new JSONArray();
			trans.jsonValuePut(resource, "interaction", interactions);
			
			// Only children of the resource's interactions that are FHIRInteraction instances are
			// visited.
			IteratorCOBFilter filter = new IteratorCOBFilter(new COBIteratorFilterClass(FHIRInteraction.class), resourceCfg.interactions().getChilds());
			boolean versioned_update = false;
			
			JSONArray params = new JSONArray();
			
			boolean autoNOT_MISSING = true;
			
			while (filter.hasNext()) {
				FHIRInteraction interactionObj = (FHIRInteraction) filter.next();
				if (autoNOT_MISSING) // if at least one interaction sets it to false, it will not be auto or even any add
					autoNOT_MISSING=interactionObj.getAttrValBool("autoNOT_MISSING", true);
				String doc = interactionObj.getAttrVal("documentation", null);
				
				// Keys starting with operation or conditional, in any case, are skipped here,
				// before Enum.valueOf, which throws IllegalArgumentException for a key that names
				// no CDRRestInteraction constant. The autoNOT_MISSING check above runs before this
				// skip, so those entries can still turn it off.
				String interactionStr = interactionObj.getKey().toLowerCase();
				if ( (interactionStr.startsWith("operation")) || (interactionStr.startsWith("conditional")) ) 
					continue;
				
				// When several update entries exist, the last one decides whether the resource is
				// shown as versioned-update.
				if (interactionObj.getKey().equals("update"))
					versioned_update = interactionObj.requireIfMatch();
					
				// Instance level: the lowercased key becomes the code, except history, which
				// becomes history-instance.
				FHIRInteraction i = CDRUtil.interactionSupported(resourceCfg.interactions(), CDRResourceOperationInfo.CDRRestInteraction.valueOf(interactionObj.getKey()), CDRResourceOperationInfo.CDRRestInteractionLevel.Instance, null,  trans.stl(), this.buildCfgHierarchyInfo(), false);
				if (i != null) {
					JSONObject interaction = new JSONObject();
					trans.jsonValuePut(interaction, "code", (interactionStr.equals("history"))? interactionStr + "-instance" : interactionStr);
					if (doc!=null)
						trans.jsonValuePut(interaction, "documentation", doc);
					interactions.put(interaction);
					
				}
				
				// Type level skips update, vread and read. create keeps its name, and every other
				// key gets a -type suffix, so search becomes search-type. One interaction can
				// therefore yield two entries, for example history-instance and history-type.
				i = CDRUtil.interactionSupported(resourceCfg.interactions(), CDRResourceOperationInfo.CDRRestInteraction.valueOf(interactionObj.getKey()), CDRResourceOperationInfo.CDRRestInteractionLevel.Type, null, trans.stl(), this.buildCfgHierarchyInfo(), false);
				if ( (i!=null) && ( ! interactionStr.equals("update")) && ( ! interactionStr.equals("vread")) && ( ! interactionStr.equals("read"))  ) {
					JSONObject interaction = new JSONObject();
					trans.jsonValuePut(interaction, "code", (interactionStr.equals("create"))? interactionStr : interactionStr + "-type");
					if (doc!=null)
						trans.jsonValuePut(interaction, "documentation", doc);
					interactions.put(interaction);
							
				}
			}
			trans.jsonValuePut(resource, "versioning", (versioned_update)? "versioned-update" : "versioned");
			// readHistory is true only when the resource has a history index configured.
			trans.jsonValuePut(resource, "readHistory", (resourceCfg.historyIndex()!=null));
			try {				
				// A CodeSystemException from the existence checks is rethrown as
				// UnableToAccessConfigEntry; conditionalDelete is always reported as
				// not-supported.
				trans.jsonValuePut(resource, "conditionalCreate", resourceCfg.interactions().ciExists("ConditionalCreate"));
				trans.jsonValuePut(resource, "conditionalUpdate", resourceCfg.interactions().ciExists("ConditionalUpdate"));
				trans.jsonValuePut(resource, "conditionalDelete", "not-supported");
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), this.buildCfgHierarchyInfo(), e);
			}
	
//TODO add compartment		
				
			trans.jsonValuePut(resource, "searchParam", params);
			// Modifiers are grouped over all search parameter keys first, because a base
			// parameter's entry must list modifiers that come from separate name:modifier keys.
			HashMap<String, ArrayList<String>> modifier = createModifier(resourceCfg.searchParams().keySet().iterator(), autoNOT_MISSING);
			Iterator<String> itParams = resourceCfg.searchParams().keySet().iterator();
			while (itParams.hasNext())
				addParam(trans, resourceCfg.searchParam(itParams.next()), params, modifier);	
		}
		
	
		return rsp;
	}
	
	
	/**
	 * Groups "name:mod" keys under "name". Example with autoNotMissing: "code" and "code:text"
	 * give code mapped to [missing, not, text]. Without it, plain keys add nothing and
	 * "code:text" gives [text]. Duplicates are not added.
	 */
	private HashMap<String, ArrayList<String>> createModifier(Iterator<String> itParams, boolean autoNotMissing) {
		HashMap<String, ArrayList<String>> modifier = new HashMap<String, ArrayList<String>>();
		
		while (itParams.hasNext()) {
			String paramKey = itParams.next();
			int i = paramKey.indexOf(":");
			//if no missing no not - and no other modifiers and no infos
			if ((i==-1) && ( ! autoNotMissing)) continue;
			
			String key = paramKey;
			String m = null;
			if (i!=-1) {
				key = paramKey.substring(0, i);
				m = paramKey.substring(i+1);
			}
			
			ArrayList<String> l = modifier.get(key);
			if (l==null) {
				l = new ArrayList<String>();
				if (autoNotMissing) {
					l.add("missing");
					l.add("not");
				}
				modifier.put(key, l);
			} else if ((l.size()==0) && (autoNotMissing)) // may be first entry is with ":" but further entries are without indexOf == -1
			{
				l.add("missing");
				l.add("not");
			}
			// Each modifier is added once per base key, after missing and not when those are
			// automatic.
			if ((m!=null) && (! l.contains(m))) l.add(m);
		}
		
		return modifier;
	}




	/**
	 * Emits a searchParam entry only for plain keys. A name:modifier key contributes solely
	 * through the modifier map, so a modifier key whose base has no plain entry appears nowhere in
	 * the statement.
	 */
	private void addParam(CDRHttpTransactionInstance trans, SearchParam paramCfg, JSONArray params, HashMap<String, ArrayList<String>> modifier) throws SException {	
		String paramKey = paramCfg.getKey();
		int i = paramKey.indexOf(":");
		if (i != -1) return;//sub entries will be auitomatically handled by base attr entry
		
		JSONObject param = new JSONObject();
		params.put(param);
		trans.jsonValuePut(param, "name", paramCfg.getKey());
		// type defaults to string when paramType is not configured; target, documentation,
		// definition and chain are written only when configured.
		trans.jsonValuePut(param, "type", paramCfg.getAttrVal("paramType", "string"));
		String ss = paramCfg.getAttrVal("target", null);
		if (ss!=null) trans.jsonValuePut(param, "target", ss);	
		ss = paramCfg.getAttrVal("documentation", null);
		if (ss!=null) trans.jsonValuePut(param, "documentation", ss);	
		ss = paramCfg.getAttrVal("definition",  null);
		if (ss!=null) trans.jsonValuePut(param, "definition",  ss);	
		
		// The modifier array is present only when createModifier produced a list for this key.
		// With autoNOT_MISSING off, that means the key had at least one name:modifier variant.
		ArrayList<String> ml = modifier.get(paramKey);	
		if (ml!=null) {
			JSONArray modifiers = new JSONArray();
			for (String m : ml) {
				JSONObject v = new JSONObject();
				trans.jsonValuePut(v, "code", m);
				modifiers.put(v);
			}
			trans.jsonValuePut(param, "modifier", modifiers);
		}
		
		ss = paramCfg.getAttrVal("chain", null);
		if (ss!=null) trans.jsonValuePut(param, "chain", ss);	
		
//TODO try to find out valueSet for token
	}

	
	//TODO add support for receiving rsp message
	public void writeResponse(CDRHttpTransactionInstance trans, String info, int status, JSONObject response) throws SException {

		// The ETag is weak and built from the configured version, default "1", giving W/"1".
		// Last-Modified is the time of this call. Headers and status are set before the body is
		// written, as a servlet response accepts them only until it is committed.
		DateTime lastModified = new DateTime();
		
//TODO set from transaction - add calculation for xml
		String version = this.getAttrVal("version", "1");
		trans.data().httpRsp().addHeader("ETag", "W/\"" + version +  "\"");
		
		trans.data().httpRsp().addDateHeader("Last-Modified", lastModified.getMillis());
		trans.data().httpRsp().setStatus(status);
		trans.stl().info(status + "/" +  info+  ", ETag:w/\"" + version +  "\"" + ", Last-Modified:" + lastModified);
	
		// The body is serialized by CDRUtil, which also gets this entry's configuration hierarchy
		// for error reporting.
		CDRUtil.writeServerResponseData(trans, response, this.buildCfgHierarchyInfo());

		// A second log line records the transaction's current action together with the status once
		// the body has been written.
		trans.stl().info(trans.stl().getAction().value() + " succeeded - set " + status + "/" +  info);
	}
	
}
