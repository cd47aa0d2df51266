/*
 * Builds canned JSON text shaped like a search-result bundle of audit events, as a mock of a
 * RESTful audit service. createResponse fills a RestfulFhirResponse with fixed header values,
 * optional self and next links, and numberOfAudits entries, each produced by createEntry. It then
 * serializes the whole tree with Gson. The private nested classes are plain field holders, and
 * Gson reads their fields directly, so each field name becomes a JSON key and fields left null
 * drop out of the output. No state is shared between calls, since every call builds a fresh object
 * tree.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.restful;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.AuditViewerMockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AuditViewerMockRestfulFhirDstuv2 {
	
	/**
	 * Returns the JSON string for one page; urls may be null or empty, in which case no link key
	 * is written. Example: urls {urlSelf=A, urlNext=B} with a count of 2 gives total 2, a self
	 * link followed by a next link, and two identical entries.
	 */
	public static String createResponse(Map<String, String> urls, int numberOfAudits) {
		RestfulFhirResponse response = new RestfulFhirResponse();
		response.setResourceType("Bundle");
		// The id and the other header values are constants, so every response carries the same id
		// regardless of input.
		response.setId("733da453-d655-4928-82e5-d26099e41a2b");
		response.setType("searchset");
		// total mirrors the argument even when it is zero or negative, while entries are only
		// added for positive counts, so a count of -1 yields total -1 and no entry key.
		response.setTotal(numberOfAudits);
		// Only the keys urlSelf and urlNext are read and any other key is ignored, so a map
		// holding only other keys yields an empty link list, which Gson writes as an empty array
		// rather than leaving it out.
		if (urls != null && !urls.isEmpty()) {
			List<RestfulFhirLink> links = new ArrayList<RestfulFhirLink>(urls.size());
			String urlSelf = urls.get("urlSelf");
			if (urlSelf != null) {
				RestfulFhirLink link = new RestfulFhirLink();
				link.setRelation("self");
				link.setUrl(urlSelf);
				links.add(link);
			}
			// Checked after urlSelf so that, when both are present, self precedes next in the
			// array.
			String urlNext = urls.get("urlNext");
			if (urlNext != null) {
				RestfulFhirLink link = new RestfulFhirLink();
				link.setRelation("next");
				link.setUrl(urlNext);
				links.add(link);
			}
			response.setLink(links);
		}
		// The guard also keeps a negative count away from the ArrayList capacity constructor,
		// which would throw IllegalArgumentException.
		if (numberOfAudits > 0) {
			List<RestfulFhirEntry> entries = new ArrayList<RestfulFhirEntry>(numberOfAudits);
			for (int i = 0 ; i < numberOfAudits ; i++) {
				// A new entry per iteration; all entries hold equal values, so only the count
				// varies between calls, not the content.
				entries.add(AuditViewerMockRestfulFhirDstuv2.createEntry());
			}
			response.setEntry(entries);
		}
		// The exclusion strategy from AuditViewerMockUtils decides which fields Gson skips.
		// Because serializeNulls is not enabled, Gson also leaves out every null field, which is
		// why unset members such as outcomeDesc never appear.
		Gson gson = new GsonBuilder()
				.setExclusionStrategies(new AuditViewerMockUtils.AnnotationExclusionStrategy())
				.create();
		String jsonResponse = gson.toJson(response);
		return jsonResponse;
	}

	/**
	 * Builds one audit-event entry from hard-coded values; nothing depends on input, so repeated
	 * calls give structurally equal trees.
	 */
	protected static RestfulFhirEntry createEntry() {
		RestfulFhirEntry entry = new RestfulFhirEntry();
		entry.setFullUrl("http://arr-host.example:8081/ExampleARR/dstu3/AuditEvent/MTY2NDg4NjU3NjU4NUBTcGlyaXQgQXVkaXQgUmVjb3JkIFJlcG9zaXRvcnk");

		RestfulFhirResource resource = new RestfulFhirResource();
		// The resource is attached before being filled; the entry holds the reference, so the
		// setters called on resource afterwards still reach the output.
		entry.setResource(resource);
		RestfulFhirEvent event = new RestfulFhirEvent();
		event.setType(new RestfulFhirCoding("DCM", "110101", "Audit Log Used"));
		// subType repeats the same system, code and display as type, wrapped in a one-element
		// fixed-size list.
		event.setSubType(Arrays.asList(new RestfulFhirCoding("DCM", "110101", "Audit Log Used")));
		event.setAction("R");
		// A fixed string with an offset rather than a value taken from the clock, so the output is
		// the same on every run.
		event.setDateTime("2022-10-04T14:29:36.585+02:00");
		event.setOutcome("0");
		resource.setEvent(event);
		RestfulFhirParticipant participant = new RestfulFhirParticipant();
		// As with the resource, the participant is attached first and filled through the same
		// reference afterwards.
		resource.setParticipant(Arrays.asList(participant));
		participant.setRole(Arrays.asList(new RestfulFhirCodeableConcept(Arrays.asList(new RestfulFhirCoding("DCM", "110150", "Application")), null)));
		// The two-argument identifier constructor leaves system null, so only value appears in the
		// JSON for userId.
		participant.setUserId(new RestfulFhirIdentifier("Example Audit Record Repository", null));
		participant.setRequestor(true);
		RestfulFhirSource source = new RestfulFhirSource();
		source.setSite("Example Vendor Ltd");
		source.setIdentifier(new RestfulFhirIdentifier("Example Audit Record Repository", null));
		resource.setSource(source);
		RestfulFhirEntity entity = new RestfulFhirEntity();
		// The three-argument form sets system to DCM alongside the value.
		entity.setIdentifier(new RestfulFhirIdentifier("12", null, "DCM"));
		// reference is declared as Object; Gson serializes it by its runtime type, so it is
		// written as an object with a single reference key.
		entity.setReference(new RestfulFhirReference("arr-host.example"));
		// These codings pass null system and display, so each is written with a code key only.
		entity.setType(new RestfulFhirCoding(null, "2", null));
		entity.setRole(new RestfulFhirCoding(null, "13", null));
		entity.setLifecycle(new RestfulFhirCoding(null, "6", null));
		// The code here is the four-character string null, so Gson writes it as a quoted value
		// instead of omitting it.
		entity.setSecurityLabel(Arrays.asList(new RestfulFhirCoding(null, "null", null)));
		entity.setName("Security Audit Log");
		// object is a List of Object, so the entity is written through its runtime type and keeps
		// all its non-null fields.
		resource.setObject(Arrays.asList(entity));
		
		return entry;
	}
	
	/**
	 * Top-level bundle. link and entry stay null unless createResponse sets them, while total,
	 * being an int, is written even at zero unless the exclusion strategy skips it.
	 */
	private static class RestfulFhirResponse {
		protected String resourceType;
		protected String id;
		protected String type;
		protected int total;
		protected List<RestfulFhirLink> link;
		protected List<RestfulFhirEntry> entry;
		public RestfulFhirResponse() {}
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public List<RestfulFhirLink> getLink() {
			return link;
		}
		public void setLink(List<RestfulFhirLink> link) {
			this.link = link;
		}
		public List<RestfulFhirEntry> getEntry() {
			return entry;
		}
		public void setEntry(List<RestfulFhirEntry> entry) {
			this.entry = entry;
		}
	}
	
	private static class RestfulFhirLink {
		protected String relation;
		protected String url;
		public RestfulFhirLink() {}
		public String getRelation() {
			return relation;
		}
		public void setRelation(String relation) {
			this.relation = relation;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * createEntry never sets outcomeDesc or purposeOfEvent, so they stay null and are absent from
	 * the JSON.
	 */
	private static class RestfulFhirEvent {
		protected RestfulFhirCoding type;
		protected List<RestfulFhirCoding> subType;
		protected String action;
		protected String dateTime;
		protected String outcome;
		protected String outcomeDesc;
		protected RestfulFhirCoding purposeOfEvent;
		public RestfulFhirEvent() {}
		public RestfulFhirCoding getType() {
			return type;
		}
		public void setType(RestfulFhirCoding type) {
			this.type = type;
		}
		public List<RestfulFhirCoding> getSubType() {
			return subType;
		}
		public void setSubType(List<RestfulFhirCoding> subType) {
			this.subType = subType;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public String getDateTime() {
			return dateTime;
		}
		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}
		public String getOutcome() {
			return outcome;
		}
		public void setOutcome(String outcome) {
			this.outcome = outcome;
		}
		public String getOutcomeDesc() {
			return outcomeDesc;
		}
		public void setOutcomeDesc(String outcomeDesc) {
			this.outcomeDesc = outcomeDesc;
		}
		public RestfulFhirCoding getPurposeOfEvent() {
			return purposeOfEvent;
		}
		public void setPurposeOfEvent(RestfulFhirCoding purposeOfEvent) {
			this.purposeOfEvent = purposeOfEvent;
		}
	}
	
	private static class RestfulFhirEntry {
		protected String fullUrl;
		protected RestfulFhirResource resource;
		public RestfulFhirEntry() {
		}
		public String getFullUrl() {
			return fullUrl;
		}
		public void setFullUrl(String fullUrl) {
			this.fullUrl = fullUrl;
		}
		public RestfulFhirResource getResource() {
			return resource;
		}
		public void setResource(RestfulFhirResource resource) {
			this.resource = resource;
		}
	}
	
	/**
	 * The field names, including object, become the JSON keys of the resource block.
	 */
	private static class RestfulFhirResource {
		protected RestfulFhirEvent event;
		protected List<RestfulFhirParticipant> participant;
		protected RestfulFhirSource source;
		protected List<Object> object;
		public RestfulFhirResource() {
		}
		public RestfulFhirEvent getEvent() {
			return event;
		}
		public void setEvent(RestfulFhirEvent event) {
			this.event = event;
		}
		public List<RestfulFhirParticipant> getParticipant() {
			return participant;
		}
		public void setParticipant(List<RestfulFhirParticipant> participant) {
			this.participant = participant;
		}
		public RestfulFhirSource getSource() {
			return source;
		}
		public void setSource(RestfulFhirSource source) {
			this.source = source;
		}
		public List<Object> getObject() {
			return object;
		}
		public void setObject(List<Object> entity) {
			this.object = entity;
		}
	}
	
	/**
	 * version has no constructor parameter, so it is null, and therefore omitted, unless
	 * setVersion is called.
	 */
	private static class RestfulFhirCoding {
		protected String system;
		protected String version;
		protected String code;
		protected String display;
		
		public RestfulFhirCoding() {}
		
		public RestfulFhirCoding(String system, String code, String display) {
			this.system = system;
			this.code = code;
			this.display = display; 
		}
		
		public String getSystem() {
			return system;
		}
		public void setSystem(String system) {
			this.system = system;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDisplay() {
			return display;
		}
		public void setDisplay(String display) {
			this.display = display;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
		
	}
	
	/**
	 * There is no no-argument constructor; serialization only reads fields, so Gson does not need
	 * one here.
	 */
	private static class RestfulFhirIdentifier {
		protected String use;
		protected RestfulFhirCodeableConcept type;
		protected String system;
		protected String value;
		protected String period;
		
		public RestfulFhirIdentifier(String value, RestfulFhirCodeableConcept type) {
			// Delegates with a null system.
			this(value, type, null);
		}
		
		public RestfulFhirIdentifier(String value, RestfulFhirCodeableConcept type, String system) {
			this.value = value;
			this.type = type;
			this.system = system;
		}

		public String getUse() {
			return use;
		}

		public void setUse(String use) {
			this.use = use;
		}

		public RestfulFhirCodeableConcept getType() {
			return type;
		}

		public void setType(RestfulFhirCodeableConcept type) {
			this.type = type;
		}

		public String getSystem() {
			return system;
		}

		public void setSystem(String system) {
			this.system = system;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getPeriod() {
			return period;
		}

		public void setPeriod(String period) {
			this.period = period;
		}

	}
	
	/**
	 * createEntry passes null text, so only the coding array is written.
	 */
	private static class RestfulFhirCodeableConcept {
		protected List<RestfulFhirCoding> coding;
		protected String text;
		
		public RestfulFhirCodeableConcept() {}
		
		public RestfulFhirCodeableConcept(List<RestfulFhirCoding> coding, String text) {
			this.coding = coding;
			this.text = text;
		}
		
		public List<RestfulFhirCoding> getCoding() {
			return coding;
		}

		public void setCoding(List<RestfulFhirCoding> coding) {
			this.coding = coding;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}
	
	/**
	 * requestor is a primitive boolean, so it defaults to false and is written even when never
	 * set, unlike the object-typed fields.
	 */
	private static class RestfulFhirParticipant {
		protected List<RestfulFhirCodeableConcept> role;
		/**
		 * Typed Object so any shape can be assigned; Gson writes whatever runtime type it holds.
		 */
		protected Object reference;
		protected RestfulFhirIdentifier userId;
		protected String altId;
		protected String name;
		protected boolean requestor;
		protected RestfulFhirCoding media;
		protected List<RestfulFhirCodeableConcept> purposeOfUse;
		public RestfulFhirParticipant() {
		}
		public List<RestfulFhirCodeableConcept> getRole() {
			return role;
		}
		public void setRole(List<RestfulFhirCodeableConcept> role) {
			this.role = role;
		}
		public RestfulFhirIdentifier getUserId() {
			return userId;
		}
		public void setUserId(RestfulFhirIdentifier userId) {
			this.userId = userId;
		}
		public boolean isRequestor() {
			return requestor;
		}
		public void setRequestor(boolean requestor) {
			this.requestor = requestor;
		}
		public Object getReference() {
			return reference;
		}
		public void setReference(Object reference) {
			this.reference = reference;
		}
		public String getAltId() {
			return altId;
		}
		public void setAltId(String altId) {
			this.altId = altId;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public RestfulFhirCoding getMedia() {
			return media;
		}
		public void setMedia(RestfulFhirCoding media) {
			this.media = media;
		}
		public List<RestfulFhirCodeableConcept> getPurposeOfUse() {
			return purposeOfUse;
		}
		public void setPurposeOfUse(List<RestfulFhirCodeableConcept> purposeOfUse) {
			this.purposeOfUse = purposeOfUse;
		}
		
	}
	
	/**
	 * Same shape as RestfulFhirCodeableConcept without the text field.
	 */
	private static class RestfulFhirRole {
		protected List<RestfulFhirCoding> coding;
		public RestfulFhirRole() {}
		public List<RestfulFhirCoding> getCoding() {
			return coding;
		}
		public void setCoding(List<RestfulFhirCoding> coding) {
			this.coding = coding;
		}
		
	}
	
	/**
	 * createEntry never sets type, so only site and identifier appear in the source block.
	 */
	private static class RestfulFhirSource {
		protected String site;
		protected RestfulFhirIdentifier identifier;
		protected RestfulFhirCoding type;
		public RestfulFhirSource() {}
		public String getSite() {
			return site;
		}
		public void setSite(String site) {
			this.site = site;
		}
		public RestfulFhirIdentifier getIdentifier() {
			return identifier;
		}
		public void setIdentifier(RestfulFhirIdentifier identifier) {
			this.identifier = identifier;
		}
		public RestfulFhirCoding getType() {
			return type;
		}
		public void setType(RestfulFhirCoding type) {
			this.type = type;
		}
	}
	
	/**
	 * Its only constructor requires the reference value.
	 */
	private static class RestfulFhirReference {
		protected String reference;
		public RestfulFhirReference(String reference) {
			this.reference = reference;
		}
		public String getReference() {
			return reference;
		}
		public void setReference(String reference) {
			this.reference = reference;
		}
	}
	
	/**
	 * Filled field by field in createEntry; descritpion is not set there, so it stays null and is
	 * absent from the output.
	 */
	private static class RestfulFhirEntity {
		protected RestfulFhirIdentifier identifier;
		protected Object reference;
		protected RestfulFhirCoding type;
		protected RestfulFhirCoding role;
		protected RestfulFhirCoding lifecycle;
		protected List<RestfulFhirCoding> securityLabel;
		protected String name;
		protected String descritpion;
		public RestfulFhirEntity() {}
		public RestfulFhirIdentifier getIdentifier() {
			return identifier;
		}
		public void setIdentifier(RestfulFhirIdentifier identifier) {
			this.identifier = identifier;
		}
		public Object getReference() {
			return reference;
		}
		public void setReference(Object reference) {
			this.reference = reference;
		}
		public RestfulFhirCoding getType() {
			return type;
		}
		public void setType(RestfulFhirCoding type) {
			this.type = type;
		}
		public RestfulFhirCoding getRole() {
			return role;
		}
		public void setRole(RestfulFhirCoding role) {
			this.role = role;
		}
		public RestfulFhirCoding getLifecycle() {
			return lifecycle;
		}
		public void setLifecycle(RestfulFhirCoding lifecycle) {
			this.lifecycle = lifecycle;
		}
		public List<RestfulFhirCoding> getSecurityLabel() {
			return securityLabel;
		}
		public void setSecurityLabel(List<RestfulFhirCoding> securityLabel) {
			this.securityLabel = securityLabel;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}

}
