/*
 * Builds search configuration for FHIR resource types from a FHIR spec directory, using each
 * type's "<type>.profile.json" and the shared "search-parameters.json" bundle, and writes the
 * result as XML into the "resources" folder of the SpiritCDR code system. handleResources loops
 * over the requested types and handleOneResource picks the bundle entries whose base lists the
 * type. insertOrUpdateOneResource merges them into a new or existing FHIRResource and serializes
 * it. addSearchParam maps each parameter's data type to a search param class, using getExpression
 * to reduce the FHIRPath expression to a field path and addEnrich to attach a value resolver. A
 * type or param that already exists keeps its attributes, so only missing params are added, and an
 * optional background reload of the code system can follow.
 */
package com.lanbelor.cdr.util;

import com.lanbelor.cdr.resource.EnrichResource;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.resource.params.SearchParamBase;
import com.lanbelor.cdr.resource.params.SearchParamCode;
import com.lanbelor.cdr.resource.params.SearchParamDate;
import com.lanbelor.cdr.resource.params.SearchParamInt;
import com.lanbelor.cdr.resource.params.SearchParamMatch;
import com.lanbelor.cdr.resource.params.SearchParamPrefix;
import com.lanbelor.cdr.resource.params.SearchParamQueryString;
import com.lanbelor.cdr.resource.params.SearchParamReference;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.cs.store.SimpleCSWriter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resolver.JSONValueResolver;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;

public class CdrResourceConfigAutomation {

	/**
	 * Logger for progress and warnings; its activity identifier is also passed into the SException
	 * that handleResources throws.
	 */
	private STL stl = null;

	public CdrResourceConfigAutomation(STL stl) {
		this.stl = stl;
	}

	/**
	 * Creates the code system folder, then processes only the Patient profile from a fixed spec
	 * folder without a reload; System.exit ends the JVM whether or not other threads are still
	 * running.
	 */
	public static void main(String[] args) throws Exception {

		File f = new File("spiritCfg/cs/SpiritCDR");
		f.mkdirs();

		CdrResourceConfigAutomation cfgAuto = new CdrResourceConfigAutomation(new STLSysOut());

		String spec = "/Users/example-user/Downloads/examples-json";
		String[] resources = new String[] { "Patient" };  

		cfgAuto.handleResources(spec, resources, false);

		System.exit(0);
	}

	/**
	 * Each entry of resources may itself be a comma-separated list, e.g. {"Patient, Observation"}
	 * handles both, each trimmed. The search-parameters bundle is read once and shared by all
	 * types. Any exception, including a missing profile file, is wrapped in one SException, so the
	 * first failing type stops the loop while files already written stay on disk.
	 */
	public void handleResources(String fhirSpecDir, String[] resources, boolean reload)
			throws SException {
		try {
			SpiritCodeSystem cdrCs = new CSAccess("SpiritCDR", null).cs();
			File specDir = new File(fhirSpecDir);

			JSONObject searchParams = new JSONObject(
					new String(FileSystemUtil.readFromFile(new File(specDir, "search-parameters.json"))));

			for (String resource : resources) {
				String[] rr = resource.split(",");
				for (String r : rr) {
					handleOneResource(r.trim(), specDir, cdrCs, searchParams);
				}
			}

			if (reload) {

				// The reload runs on its own thread, so this method returns before it finishes and
				// a reload failure is only printed, never thrown to the caller.
				Thread td = new Thread() {
					public void run() {
						try {
							CSStoreImpl.instance().reloadCS(cdrCs.getName());
						} catch (CodeSystemException e) {
							e.printStackTrace();
						}
					}
				};

				td.start();

			}

		} catch (Exception e) {
			throw new SException(SExceptionInfoCDR.CDRProcessingFailed, e.getMessage(), stl.getActIdent().toString(), e);
		}

	}

	/**
	 * The type name used from here on comes from the profile's "type" field, not from the passed
	 * argument.
	 */
	private void handleOneResource(String resource, File specDir, SpiritCodeSystem cdrCs, JSONObject searchParamsJson)
			throws Exception {

		File f = new File(specDir, resource + ".profile.json");
		if (!f.exists()) {
			throw new FileNotFoundException(f.getAbsolutePath());
		}

		JSONObject json = new JSONObject(FileSystemUtil.readTextFile(f));
		String resourceName = json.getString("type");

		stl.info("FHIR Resource:" + resourceName + "\n");

		List<JSONObject> searchParams = new ArrayList<JSONObject>();

		// Every bundle entry is scanned and its resource is kept once for each matching value in
		// its "base" array.
		JSONArray entries = (JSONArray) searchParamsJson.get("entry");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject res = (JSONObject) ((JSONObject) entries.get(i)).get("resource");
			JSONArray base = (JSONArray) res.get("base");
			for (int b = 0; b < base.length(); b++) {
				if (base.get(b).equals(resourceName)) {
					searchParams.add(res);
				}
			}

		}

		insertOrUpdateOneResource(cdrCs, resourceName, json, searchParams);

	}

	/**
	 * Starts from a fresh FHIRResource with default attributes; if the code system already holds
	 * one for this type, that object is used instead with its attributes left as they are, except
	 * that "key" is removed before writing.
	 */
	private void insertOrUpdateOneResource(SpiritCodeSystem cdrCs, String resourceType,
			JSONObject structuredDefinition, List<JSONObject> searchParams) throws Exception {

		FHIRResource resource = new FHIRResource();
		resource.setAttribute("resource", resourceType);
		resource.setAttribute("elemName", "FHIRResource");
		resource.setAttribute("allowMatchAll", "true");
		resource.setAttribute("executeOnTransaction", "false");
		resource.setAttribute("refreshImpl", "false");
		resource.setAttribute("historyIndex", "hcdr");

		FHIRResource existing = (FHIRResource) cdrCs.getCI(resourceType);
		if (existing != null) {
			stl.trace("resource already exists - do not modify attributes");
			existing.getAttributes().remove("key");
			resource = existing;
		}

		// Attributes named here are put on the writer's ignore list, which createXml receives
		// along with the resource.
		SimpleCSWriter csWriter = new SimpleCSWriter();
		csWriter.getAttributesToIgnore().add("elemName");
		csWriter.getAttributesToIgnore().add("initTime");
		csWriter.getAttributesToIgnore().add("handlerStackStep");
		csWriter.getAttributesToIgnore().add("executionClass");

		// Snapshot elements are indexed by id, e.g. "Patient.birthDate", so a search expression
		// can find its element definition; a later duplicate id replaces the earlier one.
		JSONArray params = (JSONArray) ((JSONObject) structuredDefinition.get("snapshot")).get("element");

		HashMap<String, JSONObject> paramMap = new HashMap<String, JSONObject>();
		for (int i = 0; i < params.length(); i++) {
			String id = (String) ((JSONObject) params.get(i)).get("id");
			stl.trace("add available attribte :" + id);
			paramMap.put(id, (JSONObject) params.get(i));
		}

		for (JSONObject param : searchParams) {
			addSearchParam(param, paramMap, resourceType, resource);
		}

		Document xmlDocument = csWriter.createXml(resource, "SusiCfg");
		stl.debug(new STLContentString(xmlDocument.toString(), "created COB"));

		// Output goes to <csDir>/resources/<type>.xml; the folder is created on first use.
		File f = new File(cdrCs.getCsDir(), "resources");
		if (!f.exists()) {
			f.mkdirs();
		}
		csWriter.write(xmlDocument, f, File.separatorChar + resourceType + ".xml");
	}

	/**
	 * Element lookup uses the full expression before getExpression strips the type prefix, so
	 * expressions with "|" or "where" usually find no element and fall back to the parameter's own
	 * "type". Targets are read for every param but only used by references.
	 */
	private void addSearchParam(JSONObject param, HashMap<String, JSONObject> paramMap, String resourceType,
			FHIRResource resource) throws Exception {

		String name = param.getString("name");
		String expression = param.getString("expression");
		String typeParam = param.getString("type");

		JSONArray targets = ((JSONArray) param.get("target", false));
		List<String> target = new ArrayList<String>();
		if (targets != null) {
			for (int i = 0; i < targets.length(); i++) {
				String targetRes = (String) targets.get(i);
				target.add(targetRes);
			}
		}

		// Removing ".exists()" turns e.g. "Patient.deceased.exists()" into "Patient.deceased",
		// which the "[x]" retry below then matches to "Patient.deceased[x]".
		expression = expression.replace(".exists()", "");

		JSONObject defJson = paramMap.get(expression);
		if (defJson == null) {
			defJson = paramMap.get(expression + "[x]");
		}

		// A null result means no alternative of the expression starts with this resource type, and
		// the param is skipped.
		expression = getExpression(expression, resourceType);
		if (expression == null) {
			stl.warn("expression is null - do not use param - add search param :" + name + ", typeParam :" + typeParam
					+ ", expression :" + expression + ", target :" + target);
			return;
		}

		// The element's type wins over the param's type; for an array the first code is taken,
		// e.g. [{"code":"dateTime"},{"code":"boolean"}] gives "dateTime", later lowercased to
		// "datetime".
		String typeDef = null;
		if (defJson != null) {
			Object types = defJson.get("type");
			if (types != null) {
				typeDef = (types instanceof JSONArray) ? ((JSONObject) ((JSONArray) types).get(0)).getString("code")
						: types + "";
			}
		}

		// A param with the same name already on the resource ends the method before anything is
		// built, so re-running never alters existing params.
		SearchParamBase paramExists = (SearchParamBase) resource.getCI(name);
		if (paramExists != null) {
			stl.trace("param '" + paramExists + "' already exists - do not modify");
			return;
		}

		String dataType = typeDef != null ? typeDef.toLowerCase() : typeParam.toLowerCase();
		stl.debug("attribute :" + name + ", dataType :" + dataType + ", expression :" + expression + ", target :"
				+ target);

		SearchParamBase newParam = null;

		// The branch is chosen by the lowercased type; each branch sets elemName and key, and most
		// point termKeys at the indexed field.
		if (dataType.equals("date") || dataType.equals("datetime")) {
			newParam = new SearchParamDate();
			newParam.setAttribute("elemName", "SearchParamDate");
			newParam.setAttribute("key", name);
			newParam.setAttribute("termKeys", expression);

		} else if (dataType.equals("identifier")) {

			newParam = new SearchParamCode();
			newParam.setAttribute("elemName", "SearchParamCode");
			newParam.setAttribute("key", name);

			// Identifier params search "TSE_.<name>.keyword", which the enrich step fills; e.g.
			// expression "identifier" gives resolver path "identifier/system+{|}+value" with
			// source "identifier".
			newParam.setAttribute("termKeys", "TSE_." + name + ".keyword");
			newParam.setAttribute("textTerm", expression);
			newParam.setAttribute("codeOnly", expression + ".value.keyword");
			newParam.setAttribute("systemOnly", expression + ".system.keyword");
			addEnrich(resource, expression.replaceAll("\\.", "/") + "/system+{|}+value", name);

		} else if (dataType.equals("number") || dataType.equals("quantity")) {
			newParam = new SearchParamInt();
			newParam.setAttribute("elemName", "SearchParamInt");
			newParam.setAttribute("key", name);
			newParam.setAttribute("termKeys", expression + ".keyword");

		} else if (dataType.equals("codeableconcept")) {

			newParam = new SearchParamCode();
			newParam.setAttribute("elemName", "SearchParamCode");
			newParam.setAttribute("key", name);

			// Same pattern as identifier, but code and system sit under "coding", e.g. "code"
			// gives "code.coding.code.keyword" and path "code/coding/system+{|}+code".
			newParam.setAttribute("termKeys", "TSE_." + name + ".keyword");
			newParam.setAttribute("textTerm", expression);
			newParam.setAttribute("codeOnly", expression + ".coding.code.keyword");
			newParam.setAttribute("systemOnly", expression + ".coding.system.keyword");
			addEnrich(resource, expression.replaceAll("\\.", "/") + "/coding/system+{|}+code", name);

		} else if (dataType.equals("coding")) {

			newParam = new SearchParamCode();
			newParam.setAttribute("elemName", "SearchParamCode");
			newParam.setAttribute("key", name);

			newParam.setAttribute("termKeys", "TSE_." + name + ".keyword");
			newParam.setAttribute("textTerm", expression);
			newParam.setAttribute("codeOnly", expression + ".code.keyword");
			newParam.setAttribute("systemOnly", expression + ".system.keyword");
			addEnrich(resource, expression.replaceAll("\\.", "/") + "/system+{|}+code", name);

		} else if (dataType.equals("token")) {
			newParam = new SearchParamMatch();
			newParam.setAttribute("elemName", "SearchParamMatch");
			newParam.setAttribute("key", name);
			newParam.setAttribute("termKeys", expression);

		} else if (dataType.equals("reference")) {

			newParam = new SearchParamReference();
			newParam.setAttribute("elemName", "SearchParamReference");
			newParam.setAttribute("key", name);
			// e.g. "subject" becomes "subject.reference.keyword", while "subject.reference" only
			// gets ".keyword" appended.
			newParam.setAttribute("termKeys",
					expression.endsWith("reference") ? expression + ".keyword" : expression + ".reference" + ".keyword");

			// Only the first target is stored; with no targets the resource attribute is set to
			// null.
			String res = target.size() > 0 ? target.get(0) : null;
			if (target.size() > 1) {
				stl.warn("received multiple resources for one reference - only use first :" + target);
			}
			newParam.setAttribute("resource", res);

		} else if (dataType.equals("composite")) {
			// Composite params are logged and nothing is added for them.
			stl.warn("composite search param not supported :" + name + " - " + dataType);
			return;
		} else if (dataType.equals("string")) {
			newParam = new SearchParamQueryString();
			newParam.setAttribute("elemName", "SearchParamQueryString");
			newParam.setAttribute("key", name);
			newParam.setAttribute("default_field", expression);
			newParam.setAttribute("boost", "1");

		} else if (dataType.equals("boolean")) {
			newParam = new SearchParamMatch();
			newParam.setAttribute("elemName", "SearchParamMatch");
			newParam.setAttribute("key", name);
			newParam.setAttribute("termKeys", expression);

		} else if (dataType.equals("uri")) {
			newParam = new SearchParamMatch();
			newParam.setAttribute("elemName", "SearchParamMatch");
			newParam.setAttribute("key", name);
			newParam.setAttribute("termKeys", expression + ".keyword");

			newParam.setAttribute("elemName", "SearchParamMatch");

			// additional prefix search via ":below"
			SearchParamPrefix txt = new SearchParamPrefix();
			// This prefix param is added to the resource before the main match param, which
			// follows at the end of the method.
			txt.setAttribute("elemName", "SearchParamPrefix");
			txt.setAttribute("key", name + ":below");
			txt.setAttribute("termKeys", expression + ".keyword");
			txt.setAttribute("boost", "1");
			resource.addChild(txt);

		} else {
			// Any other type is stored as a query-string search with the unknownDT flag.
			stl.warn("unknown data type add as string :" + dataType + " for attribute :" + name
					+ " - add as SearchParamQueryString");

			newParam = new SearchParamQueryString();
			newParam.setAttribute("elemName", "SearchParamQueryString");
			newParam.setAttribute("unknownDT", "true");
			newParam.setAttribute("key", name);
			newParam.setAttribute("default_field", expression);
			newParam.setAttribute("boost", "1");
		}

		// Every branch that reaches here has set newParam, because composite returns earlier and
		// the final else covers all other types.
		newParam.setAttribute("dataType", dataType);
		resource.addChild(newParam);
	}

	/**
	 * Adds one EnrichResource reading from and writing to "this", holding a single
	 * JSONValueResolver that reads the slash path as an optional array into the field named by
	 * source. The enrich node is attached to the resource before the resolver is attached to it,
	 * and a CodeSystemException from either add is rethrown as SException.
	 */
	private void addEnrich(FHIRResource resource, String attribute, String source) throws SException {
		EnrichResource e = new EnrichResource();
		e.setAttribute("elemName", "EnrichResource");
		e.setAttribute("attribute", "this");
		e.setAttribute("sourceResource", "this");

		JSONValueResolver r = new JSONValueResolver();
		r.setAttribute("elemName", "JSONValueResolver");
		r.setAttribute("attribute", attribute);
		r.setAttribute("source", source);
		r.setAttribute("mandatory", "false");
		r.setAttribute("array", "true");

		try {
			resource.addChild(e);
			e.addChild(r);
		} catch (CodeSystemException e1) {
			throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e1.getMessage(),
					CdrResourceConfigAutomation.class.getSimpleName());
		}

	}

	/**
	 * Splits a FHIRPath union on "|" and returns the first alternative starting with "<type>.",
	 * with that prefix removed; e.g. "Patient.name | Practitioner.name" for Patient gives "name",
	 * and for Organization gives null.
	 */
	private String getExpression(String expression, String resourceType) {
		String[] args = expression.split("\\|");

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Alternatives after a split keep their surrounding spaces, so the check trims, and
			// the trimmed result is returned.
			if (arg.trim().startsWith(resourceType + ".")) {
				arg = arg.substring(arg.indexOf(".") + 1).trim();

				if (arg.indexOf("where") != -1) {
					// Everything from the first "where" onward, and the dot before it, is cut off.
					arg = arg.substring(0, arg.indexOf("where")).replaceAll("\\.$", "");
				}

				// An ".as(X)" cast is merged into the path, e.g. "value.as(Quantity)" becomes
				// "value" + "Quantity" = "valueQuantity"; only the first ".as(" and first ")" are
				// used.
				if (arg.indexOf(".as(") != -1) {
					arg = arg.substring(0, arg.indexOf(".as(")) + arg.substring(arg.indexOf(".as(") + 4, arg.indexOf(")"));
				}
				return arg;
			}
		}
		return null;
	}

}
