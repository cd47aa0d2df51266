/*
 * Stand-in for the outside FHIR servers the project's clients call, which are not part of this project: the PIXm
 * manager ($ihe-pix, patient feed), the PDQm supplier (Patient search), the MHD document recipient and responder
 * (transaction Bundles of DocumentReference/List/DocumentManifest/Binary, DocumentReference search), the patient
 * registration (PIX) endpoint, the NHS PDS FHIR read and the clinical data repository (CDR) the XDS-on-FHIR
 * handlers write to. A HAPI FHIR plain server with in-memory resources.
 */
package com.lanbelor.fhir.standin;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.RuntimeResourceDefinition;
import ca.uhn.fhir.context.RuntimeSearchParam;
import ca.uhn.fhir.rest.annotation.ConditionalUrlParam;
import ca.uhn.fhir.rest.annotation.Create;
import ca.uhn.fhir.rest.annotation.Delete;
import ca.uhn.fhir.rest.annotation.IdParam;
import ca.uhn.fhir.rest.annotation.Operation;
import ca.uhn.fhir.rest.annotation.OperationParam;
import ca.uhn.fhir.rest.annotation.Read;
import ca.uhn.fhir.rest.annotation.ResourceParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.annotation.Transaction;
import ca.uhn.fhir.rest.annotation.TransactionParam;
import ca.uhn.fhir.rest.annotation.Update;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.api.RestSearchParameterTypeEnum;
import ca.uhn.fhir.rest.server.FifoMemoryPagingProvider;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;
import ca.uhn.fhir.rest.server.exceptions.UnprocessableEntityException;
import ca.uhn.fhir.util.OperationOutcomeUtil;
import ca.uhn.fhir.util.ParametersUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseOperationOutcome;
import org.hl7.fhir.instance.model.api.IBaseParameters;
import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IIdType;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A FHIR server (R4 or DSTU3) on localhost keeping its resources in memory: read (a Patient replaced by another one,
 * link "replaced-by", reads as that one; a resource also reads by its one identifier value, as an MHD server reads a
 * DocumentReference by its entry UUID), create (a Patient whose identifier another patient already has is refused
 * with 422), update and delete, also conditional on a search URL, search, the Patient operation $ihe-pix, and
 * batches and transactions (POST, PUT, GET, DELETE entries; urn:uuid references of a transaction point at the ids
 * given). Search parameters are either element paths of the resource ("identifier.value", "subject.reference",
 * compared ignoring case) or the FHIR search parameters of the type (string: prefix ignoring case, token:
 * system|code, reference, chained as "patient.identifier"), with the modifiers :exact, :contains, :missing, the date
 * prefixes ge/le/gt/lt/eq and "," for alternatives; _include (Type:param) adds the referenced resources. Start: FhirServerStandIn port [path (/fhir)] [R4|DSTU3].
 */
public class FhirServerStandIn extends RestfulServer implements AutoCloseable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Map<String, IBaseResource>> store = new LinkedHashMap<>();
	private int nextId = 1;
	private transient Server jetty = null;
	private String path = "";

	public FhirServerStandIn(FhirContext ctx) {
		super(ctx);
		List<IResourceProvider> providers = new ArrayList<>();
		for (String type : ctx.getResourceTypes())
			providers.add(type.equals("Patient") ? new PatientProvider() : new Provider(type));
		setResourceProviders(providers);
		registerProvider(new Transactions());
		setPagingProvider(new FifoMemoryPagingProvider(100));
	}

	public static void main(String[] args) throws Exception {
		FhirContext ctx = args.length > 2 && args[2].equalsIgnoreCase("DSTU3") ? FhirContext.forDstu3() : FhirContext.forR4();
		FhirServerStandIn server = new FhirServerStandIn(ctx);
		server.start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "/fhir");
		System.out.println("FHIR " + ctx.getVersion().getVersion() + " server stand-in on " + server.url());
	}

	/**
	 * Serves on localhost at the port (0: a free one) and path.
	 */
	public FhirServerStandIn start(int port, String path) throws Exception {
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		connector.setPort(port);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(this), (path.endsWith("/") ? path : path + "/") + "*");
		jetty.setHandler(context);
		jetty.start();
		this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return this;
	}

	public String url() {
		return "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + path;
	}

	@Override
	public void close() throws Exception {
		jetty.stop();
	}

	public synchronized List<IBaseResource> all(String type) {
		return new ArrayList<>(store.computeIfAbsent(type, k -> new LinkedHashMap<>()).values());
	}

	public synchronized IBaseResource get(String type, String id) {
		return store.computeIfAbsent(type, k -> new LinkedHashMap<>()).get(id);
	}

	/**
	 * Stores the resource under the id as its next version.
	 */
	public synchronized IBaseResource put(String type, String id, IBaseResource r) {
		IBaseResource old = get(type, id);
		int version = old != null && old.getMeta().getVersionId() != null ? Integer.parseInt(old.getMeta().getVersionId()) + 1 : 1;
		r.setId(getFhirContext().getVersion().newIdType().setParts(null, type, id, Integer.toString(version)));
		r.getMeta().setVersionId(Integer.toString(version));
		r.getMeta().setLastUpdated(new Date());
		store.get(type).put(id, r);
		return r;
	}

	/**
	 * Stores the resource under a new id; a Patient with an identifier that another patient has is refused.
	 */
	public synchronized IBaseResource create(IBaseResource r) {
		String type = getFhirContext().getResourceType(r);
		refuseHeldIdentifier(type, r);
		return put(type, Integer.toString(nextId++), r);
	}

	private void refuseHeldIdentifier(String type, IBaseResource r) {
		if (type.equals("Patient")) {
			for (Object identifier : json(r).optJSONArray("identifier", new JSONArray())) {
				JSONObject i = (JSONObject) identifier;
				if (!search(type, Map.of("identifier", new String[] {i.optString("system") + "|" + i.optString("value")})).isEmpty())
					throw new UnprocessableEntityException(getFhirContext(), outcome("error", "processing", "patient rejected: identifier " + i.optString("value") + " is held by another patient"));
			}
		}
	}

	public synchronized boolean delete(String type, String id) {
		return store.computeIfAbsent(type, k -> new LinkedHashMap<>()).remove(id) != null;
	}

	public synchronized List<IBaseResource> search(String type, Map<String, String[]> params) {
		List<IBaseResource> result = new ArrayList<>();
		for (IBaseResource r : all(type)) {
			JSONObject json = json(r);
			boolean ok = true;
			for (Map.Entry<String, String[]> p : params.entrySet()) {
				// Every parameter starting with "_" other than _id is skipped here, so
				// _lastUpdated, _sort, _has and the like never narrow or order the result, unlike
				// a FHIR server that supports them.
				if (p.getKey().startsWith("_") && !p.getKey().startsWith("_id")) continue;
				for (String v : p.getValue()) ok &= matches(type, json, p.getKey(), v);
			}
			if (ok) result.add(r);
		}
		return result;
	}

	private JSONObject json(IBaseResource r) {
		return new JSONObject(getFhirContext().newJsonParser().encodeResourceToString(r));
	}

	private IBaseResource parse(String body) {
		return body.trim().startsWith("<") ? getFhirContext().newXmlParser().parseResource(body) : getFhirContext().newJsonParser().parseResource(body);
	}

	private IBaseOperationOutcome outcome(String severity, String code, String diagnostics) {
		IBaseOperationOutcome oo = OperationOutcomeUtil.newInstance(getFhirContext());
		OperationOutcomeUtil.addIssue(getFhirContext(), oo, severity, diagnostics, null, code);
		return oo;
	}

	/**
	 * The resources that a conditional URL (Type?param=value&...) finds.
	 */
	private List<IBaseResource> conditional(String type, String url) {
		Map<String, String[]> params = new LinkedHashMap<>();
		for (String p : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] kv = p.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), new String[] {URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8)});
		}
		return search(type, params);
	}

	private boolean matches(String type, JSONObject json, String param, String value) {
		String name = param, modifier = null;
		if (param.contains(":")) {
			name = param.substring(0, param.indexOf(':'));
			modifier = param.substring(param.indexOf(':') + 1);
		}
		if (name.equals("_id")) name = "id";
		String first = name.split("\\.")[0];
		RuntimeResourceDefinition def = getFhirContext().getResourceDefinition(type);
		RuntimeSearchParam sp = null;
		String path = name;
		if (def.getChildByName(first) == null && !first.equals("id")) {
			sp = def.getSearchParam(first);
			if (sp == null) return true;
			path = searchPath(type, sp);
			if (sp.getParamType() == RestSearchParameterTypeEnum.REFERENCE && name.contains(".")) {
				// chained: the referenced resources must match the rest
				List<Object> refs = new ArrayList<>();
				collect(json, path.split("\\."), 0, refs);
				for (Object ref : refs) {
					String[] target = ref instanceof JSONObject ? ((JSONObject) ref).optString("reference").split("/") : new String[0];
					IBaseResource r = target.length >= 2 ? get(target[target.length - 2], target[target.length - 1]) : null;
					if (r != null && matches(target[target.length - 2], json(r), param.substring(first.length() + 1), value)) return true;
				}
				return false;
			}
		}
		List<Object> leaves = new ArrayList<>();
		collect(json, path.split("\\."), 0, leaves);
		// Only :missing, :exact and :contains are handled. Another modifier such as :not or :text
		// is matched as if it were absent, so :not finds the matches instead of excluding them,
		// unlike FHIR.
		if ("missing".equals(modifier)) return Boolean.parseBoolean(value) == leaves.isEmpty();
		boolean prefix = sp != null && sp.getParamType() == RestSearchParameterTypeEnum.STRING && modifier == null;
		for (String alternative : value.split(",")) {
			for (Object leaf : leaves) {
				if (leaf instanceof JSONObject ? matchesObject((JSONObject) leaf, alternative, modifier, prefix) : matchesLeaf(String.valueOf(leaf), alternative, modifier, prefix)) return true;
			}
		}
		return false;
	}

	/**
	 * The found resources, followed by those that their references named by the _include values (Type:param) point at.
	 */
	private List<IBaseResource> include(String type, List<IBaseResource> found, String[] includes) {
		List<IBaseResource> all = new ArrayList<>(found);
		for (String include : includes) {
			String[] parts = include.split(":");
			// Only Type:param of the searched type is followed, once. The "*" wildcard, :iterate
			// and _revinclude, which is skipped as an underscore parameter, add nothing here,
			// unlike FHIR.
			RuntimeSearchParam sp = parts.length > 1 && parts[0].equals(type) ? getFhirContext().getResourceDefinition(type).getSearchParam(parts[1]) : null;
			if (sp == null) continue;
			for (IBaseResource r : found) {
				List<Object> refs = new ArrayList<>();
				collect(json(r), searchPath(type, sp).split("\\."), 0, refs);
				for (Object ref : refs) {
					String[] target = ref instanceof JSONObject ? ((JSONObject) ref).optString("reference").split("/") : new String[0];
					IBaseResource referenced = target.length >= 2 ? get(target[target.length - 2], target[target.length - 1]) : null;
					if (referenced != null && !all.contains(referenced)) all.add(referenced);
				}
			}
		}
		return all;
	}

	/**
	 * The element path of a search parameter of the type (its expression without functions).
	 */
	private static String searchPath(String type, RuntimeSearchParam sp) {
		for (String alternative : sp.getPath().split("\\|")) {
			alternative = alternative.trim().replaceAll("^\\(|\\)$", "");
			if (!alternative.startsWith(type + ".")) continue;
			StringBuilder path = new StringBuilder();
			for (String segment : alternative.substring(type.length() + 1).split("\\.")) {
				if (segment.contains("(") || segment.contains(")")) break;
				path.append(path.length() > 0 ? "." : "").append(segment);
			}
			return path.toString();
		}
		return sp.getName();
	}

	private static boolean matchesObject(JSONObject leaf, String value, String modifier, boolean prefix) {
		if (leaf.has("reference")) {
			String ref = leaf.getString("reference");
			return ref.equals(value) || ref.endsWith("/" + value);
		}
		List<JSONObject> codes = new ArrayList<>();
		if (leaf.has("coding")) leaf.getJSONArray("coding").forEach(c -> codes.add((JSONObject) c));
		else if (leaf.has("value") || leaf.has("code")) codes.add(leaf);
		if (!codes.isEmpty()) {
			String system = value.contains("|") ? value.substring(0, value.indexOf('|')) : null;
			String code = value.substring(value.indexOf('|') + 1);
			for (JSONObject c : codes) {
				String cv = c.has("value") ? c.optString("value") : c.optString("code");
				if ((system == null || system.equals(c.optString("system"))) && (code.isEmpty() || code.equals(cv))) return true;
			}
			return false;
		}
		// a name, address or the like: any of its texts
		List<Object> texts = new ArrayList<>();
		for (String key : leaf.keySet()) collect(leaf.get(key), new String[0], 0, texts);
		return texts.stream().anyMatch(t -> !(t instanceof JSONObject) && matchesLeaf(String.valueOf(t), value, modifier, prefix));
	}

	private static boolean matchesLeaf(String leaf, String v, String modifier, boolean prefix) {
		if ("exact".equals(modifier)) return leaf.equals(v);
		if ("contains".equals(modifier)) return leaf.toLowerCase().contains(v.toLowerCase());
		// String matching here ignores case only, while FHIR string search also ignores accents
		// and other combining characters.
		if (prefix) return leaf.toLowerCase().startsWith(v.toLowerCase());
		// Dates are compared as plain strings, not as the time ranges FHIR defines. The prefixes
		// ne, sa, eb and ap are not recognised: "ne2020" falls through to an equality test.
		if (v.length() > 2 && v.substring(0, 2).matches("ge|le|gt|lt|eq") && Character.isDigit(v.charAt(2))) {
			int c = leaf.compareTo(v.substring(2));
			switch (v.substring(0, 2)) {
				case "ge": return c >= 0 || leaf.startsWith(v.substring(2));
				case "le": return c <= 0 || leaf.startsWith(v.substring(2));
				case "gt": return c > 0;
				case "lt": return c < 0;
				default: return leaf.startsWith(v.substring(2));
			}
		}
		return leaf.equalsIgnoreCase(v);
	}

	private static void collect(Object o, String[] path, int i, List<Object> leaves) {
		if (o instanceof JSONArray) {
			for (Object e : (JSONArray) o) collect(e, path, i, leaves);
			return;
		}
		if (i == path.length) {
			leaves.add(o);
			return;
		}
		if (o instanceof JSONObject && ((JSONObject) o).has(path[i])) collect(((JSONObject) o).get(path[i]), path, i + 1, leaves);
	}

	public class Provider implements IResourceProvider {

		protected final String type;

		Provider(String type) {
			this.type = type;
		}

		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return getFhirContext().getResourceDefinition(type).getImplementingClass();
		}

		@Read
		public IBaseResource read(@IdParam IIdType id) {
			IBaseResource r = get(type, id.getIdPart());
			if (r == null && getFhirContext().getResourceDefinition(type).getChildByName("identifier") != null) {
				// MHD: a DocumentReference also reads by its entry UUID (an identifier "urn:uuid:...")
				List<IBaseResource> same = FhirServerStandIn.this.search(type, Map.of("identifier.value", new String[] {java.net.URLDecoder.decode(id.getIdPart(), java.nio.charset.StandardCharsets.UTF_8)}));
				if (same.size() == 1) r = same.get(0);
			}
			if (r == null) throw new ResourceNotFoundException(id);
			for (Object link : json(r).optJSONArray("link", new JSONArray())) {
				String[] other = ((JSONObject) link).optJSONObject("other", new JSONObject()).optString("reference").split("/");
				if ("replaced-by".equals(((JSONObject) link).optString("type")) && other.length == 2 && get(other[0], other[1]) != null) return get(other[0], other[1]);
			}
			return r;
		}

		@Create
		public MethodOutcome create(@ResourceParam String body) {
			// No conditional-create parameter is taken, so an If-None-Exist header is ignored and
			// a new resource is always stored. In FHIR, a create that finds one match returns that
			// resource instead.
			IBaseResource r = FhirServerStandIn.this.create(parse(body));
			return new MethodOutcome(r.getIdElement(), true).setResource(r);
		}

		@Update
		public MethodOutcome update(@IdParam IIdType id, @ResourceParam String body, @ConditionalUrlParam String conditional) {
			synchronized (FhirServerStandIn.this) {
				IBaseResource r = parse(body);
				String target = id != null && id.hasIdPart() ? id.getIdPart() : null;
				if (conditional != null) {
					List<IBaseResource> found = conditional(type, conditional);
					if (found.isEmpty()) {
						r = FhirServerStandIn.this.create(r);
						return new MethodOutcome(r.getIdElement(), true).setResource(r);
					}
					// Several matches take the first one here, whereas FHIR has a conditional
					// update with multiple matches answer 412 Precondition Failed.
					target = found.get(0).getIdElement().getIdPart();
				}
				boolean created = get(type, target) == null;
				r = put(type, target, r);
				return new MethodOutcome(r.getIdElement(), created).setResource(r);
			}
		}

		@Delete
		public MethodOutcome delete(@IdParam IIdType id, @ConditionalUrlParam String conditional) {
			synchronized (FhirServerStandIn.this) {
				List<String> ids = new ArrayList<>();
				if (conditional != null) conditional(type, conditional).forEach(r -> ids.add(r.getIdElement().getIdPart()));
				else ids.add(id.getIdPart());
				ids.removeIf(i -> !FhirServerStandIn.this.delete(type, i));
				return new MethodOutcome().setOperationOutcome(ids.isEmpty() ? outcome("error", "not-found", "not found") : outcome("information", "informational", "deleted"));
			}
		}

		@Search(allowUnknownParams = true)
		public List<IBaseResource> search(HttpServletRequest rq) {
			List<IBaseResource> found = FhirServerStandIn.this.search(type, rq.getParameterMap());
			return rq.getParameterValues("_include") == null ? found : include(type, found, rq.getParameterValues("_include"));
		}
	}

	public class PatientProvider extends Provider {

		PatientProvider() {
			super("Patient");
		}

		/**
		 * The named query getpatient (103's patient trace): a search by its parameters.
		 */
		@Search(queryName = "getpatient", allowUnknownParams = true)
		public List<IBaseResource> getPatient(HttpServletRequest rq) {
			return search(rq);
		}

		/**
		 * PIXm: the other identifiers (of the target system, when given) of the patient with the source identifier
		 * (system|value), and its id.
		 */
		@Operation(name = "$ihe-pix", idempotent = true)
		public IBaseParameters pix(@OperationParam(name = "sourceIdentifier") String sourceIdentifier, @OperationParam(name = "targetSystem") String targetSystem) {
			List<IBaseResource> found = FhirServerStandIn.this.search(type, Map.of("identifier", new String[] {sourceIdentifier}));
			if (found.isEmpty()) throw new ResourceNotFoundException("sourceIdentifier Patient Identifier not found", outcome("error", "not-found", "sourceIdentifier Patient Identifier not found"));
			IBaseResource patient = found.get(0);
			IBaseParameters out = ParametersUtil.newInstance(getFhirContext());
			for (var identifier : getFhirContext().newTerser().getValues(patient, "identifier")) {
				String system = getFhirContext().newTerser().getSinglePrimitiveValueOrNull(identifier, "system");
				String value = getFhirContext().newTerser().getSinglePrimitiveValueOrNull(identifier, "value");
				if ((system + "|" + value).equals(sourceIdentifier) || targetSystem != null && !targetSystem.equals(system)) continue;
				ParametersUtil.addParameterToParameters(getFhirContext(), out, "targetIdentifier", identifier);
			}
			IBaseReference ref = (IBaseReference) getFhirContext().getElementDefinition("Reference").newInstance();
			ref.setReference("Patient/" + patient.getIdElement().getIdPart());
			ParametersUtil.addParameterToParameters(getFhirContext(), out, "targetId", ref);
			return out;
		}
	}

	public class Transactions {

		/**
		 * The entries one after the other; a transaction is undone when one fails.
		 */
		@Transaction
		public IBaseBundle transaction(@TransactionParam IBaseBundle in) {
			synchronized (FhirServerStandIn.this) {
				Map<String, Map<String, IBaseResource>> before = new LinkedHashMap<>();
				store.forEach((k, v) -> before.put(k, new LinkedHashMap<>(v)));
				int idBefore = nextId;
				try {
					return run(in);
				} catch (RuntimeException e) {
					if ("transaction".equals(new JSONObject(getFhirContext().newJsonParser().encodeResourceToString(in)).optString("type"))) {
						store.clear();
						store.putAll(before);
						nextId = idBefore;
					}
					// A batch also fails as a whole on the first failing entry, though its earlier
					// changes stay. In FHIR, each failing batch entry gets its own error response
					// while the others proceed.
					throw e;
				}
			}
		}

		private IBaseBundle run(IBaseBundle in) {
			String text = getFhirContext().newJsonParser().encodeResourceToString(in);
			JSONArray entries = new JSONObject(text).optJSONArray("entry", new JSONArray());
			// the ids the transaction's new resources get: their urn:uuid full URLs are replaced by them
			Map<Integer, String> ids = new LinkedHashMap<>();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject e = entries.getJSONObject(i);
				JSONObject rq = e.optJSONObject("request", new JSONObject());
				if (!e.has("resource") || !"POST".equals(rq.optString("method", "POST"))) continue;
				String id = Integer.toString(nextId++);
				ids.put(i, id);
				if (e.has("fullUrl")) text = text.replace("\"" + e.getString("fullUrl") + "\"", "\"" + e.getJSONObject("resource").getString("resourceType") + "/" + id + "\"");
			}
			JSONObject bundle = new JSONObject(text);
			JSONObject out = new JSONObject().put("resourceType", "Bundle").put("type", bundle.optString("type", "transaction") + "-response");
			// Entries run in bundle order. A FHIR transaction is processed as DELETE, then POST,
			// then PUT, then GET, whatever their order in the bundle.
			for (int i = 0; i < entries.length(); i++) {
				JSONObject e = bundle.getJSONArray("entry").getJSONObject(i);
				JSONObject rq = e.optJSONObject("request", new JSONObject());
				IBaseResource resource = e.has("resource") ? parse(e.getJSONObject("resource").toString()) : null;
				String[] url = rq.optString("url").split("\\?")[0].split("/");
				JSONObject entry = new JSONObject();
				JSONObject rsp = new JSONObject();
				IBaseResource result = null;
				switch (rq.optString("method", "POST")) {
					// request.ifNoneExist is not read, so a conditional create entry always stores
					// a new resource.
					case "POST":
						String type = getFhirContext().getResourceType(resource);
						refuseHeldIdentifier(type, resource);
						result = put(type, ids.get(i), resource);
						rsp.put("status", "201 Created");
						break;
					case "PUT":
						List<IBaseResource> found = rq.optString("url").contains("?") ? conditional(url[0], rq.getString("url")) : List.of();
						String id = url.length > 1 ? url[1] : found.isEmpty() ? Integer.toString(nextId++) : found.get(0).getIdElement().getIdPart();
						rsp.put("status", get(url[0], id) == null ? "201 Created" : "200 OK");
						result = put(url[0], id, resource);
						break;
					case "GET":
						// A GET entry with a search URL, having no id part, answers 404 here,
						// where FHIR answers a searchset Bundle.
						result = url.length > 1 ? get(url[0], url[1]) : null;
						rsp.put("status", result != null ? "200 OK" : "404 Not Found");
						break;
					case "DELETE":
						rsp.put("status", url.length > 1 && delete(url[0], url[1]) ? "204 No Content" : "404 Not Found");
						break;
					default:
						rsp.put("status", "405 Method Not Allowed");
				}
				if (result != null) {
					entry.put("resource", json(result));
					if (!"GET".equals(rq.optString("method"))) rsp.put("location", result.getIdElement().getValue());
				}
				out.append("entry", entry.put("response", rsp));
			}
			return (IBaseBundle) getFhirContext().newJsonParser().parseResource(out.toString());
		}
	}
}
