/*
 * Produces JSON text shaped like a FHIR R4 search-result Bundle that holds a requested number of
 * identical AuditEvent entries and up to two paging links. createResponse builds the Bundle
 * envelope, adds self and next links from the map, calls createEntry once per audit, and then
 * hands the object graph to Gson. The private nested classes only hold fields. Gson reads those
 * fields by reflection, so their names become the JSON keys and fields left null drop out. No
 * static state is kept, so calls are independent and need no particular order.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.restful;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.AuditViewerMockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and private nested data classes, and keeps no static field, so calls
 * share no state.
 */
public class AuditViewerMockRestfulFhirR4 {

    /**
     * Returns the Bundle as a JSON string. For example, urls holding only urlNext with
     * numberOfAudits 2 gives total 2, a link array with one next element, and two identical
     * entries. A null or empty map, or a count of zero or below, leaves link or entry null, so
     * Gson drops that key. total is always written as passed, since an int field is never null.
     */
    public static String createResponse(final Map<String, String> urls, final int numberOfAudits) {
        final RestfulFhirResponse response = new RestfulFhirResponse();

        response.setResourceType("Bundle");
        // The id is a fixed literal, so every response carries the same id whatever the arguments.
        response.setId("733da453-d655-4928-82e5-d26099e41a2b");
        response.setType("searchset");
        // total comes from the argument, not from the size of entry; the two match only when
        // numberOfAudits is positive.
        response.setTotal(numberOfAudits);

        if (urls != null && !urls.isEmpty()) {
            // Capacity is the map size, but only the two keys below are read and any other key is
            // ignored. A non-empty map with neither key yields an empty link array rather than no
            // link key.
            final List<RestfulFhirLink> links = new ArrayList<>(urls.size());

            // self is added before next, so the JSON link array keeps that order when both are
            // present.
            final String urlSelf = urls.get("urlSelf");
            if (urlSelf != null) {
                final RestfulFhirLink link = new RestfulFhirLink();
                link.setRelation("self");
                link.setUrl(urlSelf);
                links.add(link);
            }

            final String urlNext = urls.get("urlNext");
            if (urlNext != null) {
                final RestfulFhirLink link = new RestfulFhirLink();
                link.setRelation("next");
                link.setUrl(urlNext);
                links.add(link);
            }

            response.setLink(links);
        }

        // The guard keeps a zero or negative count away from the ArrayList constructor, which
        // throws on a negative capacity, and leaves entry null rather than empty.
        if (numberOfAudits > 0) {
            final List<RestfulFhirEntry> entries = new ArrayList<>(numberOfAudits);
            // Each iteration builds a fresh object graph through createEntry, so the entries hold
            // equal values but share no objects.
            for (int i = 0; i < numberOfAudits; i++) { entries.add(createEntry()); }
            response.setEntry(entries);
        }

        // A new Gson is built on each call, and the exclusion strategy from AuditViewerMockUtils
        // decides which fields or classes are skipped. Without serializeNulls, Gson also omits
        // every null field, which keeps unset members out of the output.
        final Gson gson = new GsonBuilder()
                .setExclusionStrategies(new AuditViewerMockUtils.AnnotationExclusionStrategy())
                .create();
        // Gson serializes fields directly rather than through the getters, so the declared field
        // names below are what appear as keys.
        final String jsonResponse = gson.toJson(response);
        return jsonResponse;
    }

    /**
     * Builds one audit event wrapped in a search-result entry from constant values only. Nothing
     * depends on arguments or earlier calls, so every call returns equal content.
     */
    protected static RestfulFhirEntry createEntry() {
        final RestfulFhirEntry entry = new RestfulFhirEntry();
        entry.setFullUrl("http://audit-repository.example:8081/ARR/dstu3/AuditEvent/MTY2NDg4NjU3NjU4NUBTcGlyaXQgQXVkaXQgUmVjb3JkIFJlcG9zaXRvcnk");

        final RestfulFhirResource resource = new RestfulFhirResource();
        // The resource is attached before it is filled. This works because the entry holds a
        // reference, so the setters that follow still show up in the output.
        entry.setResource(resource);

        // AuditEvent > type: the type of the audited event
        resource.setType(new RestfulFhirCoding("DCM", "110101", "Audit Log Used"));
        // AuditEvent > subtype: the sub-type of the audited event
        resource.setSubType(Arrays.asList(new RestfulFhirCoding("DCM", "110101", "Audit Log Used")));
        // AuditEvent > action: the type of action performed during the event
        resource.setAction("R");
        // AuditEvent > recorded: the date and time the logged event was generated
        resource.setRecorded("2022-10-04T14:29:36.585+02:00");
        // AuditEvent > outcome: whether the event succeeded or failed
        resource.setOutcome("0");

        // AuditEvent > agent: the actor that took part in the event
        final RestfulFhirAgent agent = new RestfulFhirAgent();
        // Arrays.asList gives a fixed-size list wrapping the agent, which is filled only after
        // being added; the stored reference makes the later setters take effect.
        resource.setAgent(Arrays.asList(agent));
        // AuditEvent > agent > role: the functional role of the agent
        agent.setRole(Arrays.asList(new RestfulFhirCodeableConcept(Arrays.asList(new RestfulFhirCoding("DCM", "110150", "Application")), null)));
        // AuditEvent > agent > who: identifier of the agent
        final RestfulFhirWho who = new RestfulFhirWho();
        // The constructor takes value and then type. Passing null for type keeps it out of the
        // JSON, and use, system and period stay null as well.
        who.setIdentifier(new RestfulFhirIdentifier("Example Audit Record Repository", null));
        // who is declared as Object, so Gson writes it by its runtime class, giving an object with
        // a single identifier key.
        agent.setWho(who);
        // AuditEvent > agent > requestor: whether the agent initiated the event
        agent.setRequestor(true);

        // AuditEvent > source: the system reporting the event
        final RestfulFhirSource source = new RestfulFhirSource();
        source.setSite("Example Vendor GmbH");
        final RestfulFhirObserver observer = new RestfulFhirObserver();
        // The observer gets the same identifier value as the agent's who, but as a separate
        // object.
        observer.setIdentifier(new RestfulFhirIdentifier("Example Audit Record Repository", null));
        source.setObserver(observer);
        // source is filled before being attached, unlike resource and agent; either order gives
        // the same JSON because only references are stored.
        resource.setSource(source);

        // AuditEvent > entity: the data or object involved in the event
        final RestfulFhirEntity entity = new RestfulFhirEntity();
        // AuditEvent > entity > type: the type of the entity
        entity.setType(new RestfulFhirCoding(null, "2", null));
        // AuditEvent > entity > role: the role the entity played during the event
        entity.setRole(new RestfulFhirCoding(null, "13", null));
        // As with type and role, only code is set, and system and display stay null and are
        // dropped. what and description are never set, so the entity has no key for them.
        entity.setLifecycle(new RestfulFhirCoding(null, "6", null));
        // AuditEvent > entity > securityLabel: security labels applying to the entity
        entity.setSecurityLabel(Arrays.asList(new RestfulFhirCoding(null, "null", null)));
        // AuditEvent > entity > name: the name of the audited entity
        entity.setName("Security Audit Log");

        // A single-element list, so each audit event carries exactly one entity.
        resource.setEntity(Arrays.asList(entity));

        return entry;
    }

    /**
     * Top-level JSON object. The field names double as keys, so renaming one changes the produced
     * JSON.
     */
    private static class RestfulFhirResponse {
        protected String resourceType;
        protected String id;
        protected String type;
        /**
         * As a primitive int it is always emitted, including 0.
         */
        protected int total;
        // Links to this page and the next page of this response
        protected List<RestfulFhirLink> link;
        /**
         * Stays null when numberOfAudits is not positive, which removes the key altogether.
         */
        protected List<RestfulFhirEntry> entry;

        public String getResourceType() {
            return resourceType;
        }

        public void setResourceType(final String resourceType) {
            this.resourceType = resourceType;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(final int total) {
            this.total = total;
        }

        public List<RestfulFhirLink> getLink() {
            return link;
        }

        public void setLink(final List<RestfulFhirLink> link) {
            this.link = link;
        }

        public List<RestfulFhirEntry> getEntry() {
            return entry;
        }

        public void setEntry(final List<RestfulFhirEntry> entry) {
            this.entry = entry;
        }
    }

    /**
     * One paging link; createResponse sets relation only to self or next.
     */
    private static class RestfulFhirLink {
        protected String relation;
        protected String url;

        public String getRelation() {
            return relation;
        }

        public void setRelation(final String relation) {
            this.relation = relation;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(final String url) {
            this.url = url;
        }
    }

    /**
     * Pairs a fixed URL with the audit resource it wraps.
     */
    private static class RestfulFhirEntry {
        protected String fullUrl;
        protected RestfulFhirResource resource;

        public String getFullUrl() {
            return fullUrl;
        }

        public void setFullUrl(final String fullUrl) {
            this.fullUrl = fullUrl;
        }

        public RestfulFhirResource getResource() {
            return resource;
        }

        public void setResource(final RestfulFhirResource resource) {
            this.resource = resource;
        }
    }

    /**
     * Holds the audit event body. type is a single coding while subType is a list, and createEntry
     * fills both with the same coding values.
     */
    private static class RestfulFhirResource {
        protected RestfulFhirCoding type;
        protected List<RestfulFhirCoding> subType;
        protected String action;
        protected String recorded;
        protected String outcome;
        protected String outcomeDesc;
        protected List<RestfulFhirCodeableConcept> purposeOfEvent;
        protected List<RestfulFhirAgent> agent;
        protected RestfulFhirSource source;
        protected List<RestfulFhirEntity> entity;

        public RestfulFhirCoding getType() {
            return type;
        }

        public void setType(final RestfulFhirCoding type) {
            this.type = type;
        }

        public List<RestfulFhirCoding> getSubType() {
            return subType;
        }

        public void setSubType(final List<RestfulFhirCoding> subType) {
            this.subType = subType;
        }

        public String getAction() {
            return action;
        }

        public void setAction(final String action) {
            this.action = action;
        }

        public String getRecorded() {
            return recorded;
        }

        public void setRecorded(final String recorded) {
            this.recorded = recorded;
        }

        public String getOutcome() {
            return outcome;
        }

        public void setOutcome(final String outcome) {
            this.outcome = outcome;
        }

        public String getOutcomeDesc() {
            return outcomeDesc;
        }

        public void setOutcomeDesc(final String outcomeDesc) {
            this.outcomeDesc = outcomeDesc;
        }

        public List<RestfulFhirCodeableConcept> getPurposeOfEvent() {
            return purposeOfEvent;
        }

        public void setPurposeOfEvent(final List<RestfulFhirCodeableConcept> purposeOfEvent) {
            this.purposeOfEvent = purposeOfEvent;
        }

        public List<RestfulFhirAgent> getAgent() {
            return agent;
        }

        public void setAgent(final List<RestfulFhirAgent> agent) {
            this.agent = agent;
        }

        public RestfulFhirSource getSource() {
            return source;
        }

        public void setSource(final RestfulFhirSource source) {
            this.source = source;
        }

        public List<RestfulFhirEntity> getEntity() {
            return entity;
        }

        public void setEntity(final List<RestfulFhirEntity> entity) {
            this.entity = entity;
        }
    }

    /**
     * A list of codings plus free text. createEntry passes null text, so only coding is written.
     */
    private static class RestfulFhirCodeableConcept {
        protected List<RestfulFhirCoding> coding;
        protected String text;

        public RestfulFhirCodeableConcept() { }

        public RestfulFhirCodeableConcept(final List<RestfulFhirCoding> coding, final String text) {
            this.coding = coding;
            this.text = text;
        }

        public List<RestfulFhirCoding> getCoding() {
            return coding;
        }

        public void setCoding(final List<RestfulFhirCoding> coding) {
            this.coding = coding;
        }

        public String getText() {
            return text;
        }

        public void setText(final String text) {
            this.text = text;
        }
    }

    /**
     * The three-argument constructor sets system, code and display but not version, which stays
     * null and is left out of the JSON.
     */
    private static class RestfulFhirCoding {
        protected String system;
        protected String version;
        protected String code;
        protected String display;

        public RestfulFhirCoding() { }

        public RestfulFhirCoding(final String system, final String code, final String display) {
            this.system = system;
            this.code = code;
            this.display = display;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(final String system) {
            this.system = system;
        }

        public String getCode() {
            return code;
        }

        public void setCode(final String code) {
            this.code = code;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(final String display) {
            this.display = display;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(final String version) {
            this.version = version;
        }
    }

    /**
     * createEntry leaves type, altId, name and policy null, so they are omitted. requestor is a
     * primitive boolean and is always written, as false when not set.
     */
    private static class RestfulFhirAgent {
        protected RestfulFhirCodeableConcept type;
        protected List<RestfulFhirCodeableConcept> role;
        /**
         * Declared as Object, so any class can be stored here; Gson writes the fields of whatever
         * runtime object is held, here a RestfulFhirWho.
         */
        protected Object who;
        protected String altId;
        protected String name;
        protected boolean requestor;
        protected String policy;

        public List<RestfulFhirCodeableConcept> getRole() {
            return role;
        }

        public void setRole(final List<RestfulFhirCodeableConcept> role) {
            this.role = role;
        }

        public Object getWho() {
            return who;
        }

        public void setWho(final Object who) {
            this.who = who;
        }

        public boolean isRequestor() {
            return requestor;
        }

        public void setRequestor(final boolean requestor) {
            this.requestor = requestor;
        }

        public RestfulFhirCodeableConcept getType() {
            return type;
        }

        public void setType(final RestfulFhirCodeableConcept type) {
            this.type = type;
        }

        public String getAltId() {
            return altId;
        }

        public void setAltId(final String altId) {
            this.altId = altId;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(final String policy) {
            this.policy = policy;
        }
    }

    /**
     * site is plain text, while observer, like who, is an Object written by its runtime class,
     * here a RestfulFhirObserver.
     */
    private static class RestfulFhirSource {
        protected String site;
        protected Object observer;

        public String getSite() {
            return site;
        }

        public void setSite(final String site) {
            this.site = site;
        }

        public Object getObserver() {
            return observer;
        }

        public void setObserver(final Object observer) {
            this.observer = observer;
        }
    }

    /**
     * Same shape as RestfulFhirWho and RestfulFhirObserver: a single identifier field.
     */
    private static class RestfulFhirWhat {
        protected RestfulFhirIdentifier identifier;

        public RestfulFhirIdentifier getIdentifier() {
            return identifier;
        }

        public void setIdentifier(final RestfulFhirIdentifier identifier) {
            this.identifier = identifier;
        }
    }

    /**
     * Wraps an identifier in its own object, so the JSON nests it under an identifier key.
     */
    private static class RestfulFhirWho {
        protected RestfulFhirIdentifier identifier;

        public RestfulFhirIdentifier getIdentifier() {
            return identifier;
        }

        public void setIdentifier(final RestfulFhirIdentifier identifier) {
            this.identifier = identifier;
        }
    }

    private static class RestfulFhirObserver {
        protected RestfulFhirIdentifier identifier;

        public RestfulFhirIdentifier getIdentifier() {
            return identifier;
        }

        public void setIdentifier(final RestfulFhirIdentifier identifier) {
            this.identifier = identifier;
        }
    }

    /**
     * Has no no-argument constructor, so instances are made through the value-and-type
     * constructor, and the other fields start null.
     */
    private static class RestfulFhirIdentifier {
        protected String use;
        protected RestfulFhirCodeableConcept type;
        protected String system;
        protected String value;
        protected String period;

        public RestfulFhirIdentifier(final String value, final RestfulFhirCodeableConcept type) {
            this.value = value;
            this.type = type;
        }

        public String getUse() {
            return use;
        }

        public void setUse(final String use) {
            this.use = use;
        }

        public RestfulFhirCodeableConcept getType() {
            return type;
        }

        public void setType(final RestfulFhirCodeableConcept type) {
            this.type = type;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(final String system) {
            this.system = system;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(final String period) {
            this.period = period;
        }
    }

    /**
     * what is an Object like who and observer, so its JSON shape depends on the runtime class
     * stored. securityLabel is a list, while type, role and lifecycle are single codings.
     */
    private static class RestfulFhirEntity {
        protected Object what;
        protected RestfulFhirCoding type;
        protected RestfulFhirCoding role;
        protected RestfulFhirCoding lifecycle;
        protected List<RestfulFhirCoding> securityLabel;
        protected String name;
        protected String description;

        public Object getWhat() {
            return what;
        }

        public void setWhat(final Object what) {
            this.what = what;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public RestfulFhirCoding getType() {
            return type;
        }

        public void setType(final RestfulFhirCoding type) {
            this.type = type;
        }

        public RestfulFhirCoding getRole() {
            return role;
        }

        public void setRole(final RestfulFhirCoding role) {
            this.role = role;
        }

        public RestfulFhirCoding getLifecycle() {
            return lifecycle;
        }

        public void setLifecycle(final RestfulFhirCoding lifecycle) {
            this.lifecycle = lifecycle;
        }

        public List<RestfulFhirCoding> getSecurityLabel() {
            return securityLabel;
        }

        public void setSecurityLabel(final List<RestfulFhirCoding> securityLabel) {
            this.securityLabel = securityLabel;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }
    }

}
