/*
 * Builds a JSON string shaped like a FHIR searchset Bundle whose entries are audit events filled
 * with fixed sample values. createResponse fills a RestfulFhirResponse with optional self and next
 * links and a requested number of entries, each built by createEntry, then hands the object tree
 * to Gson. The private nested classes are plain field holders. Gson reads their fields by
 * reflection, so the field names become the JSON keys and the getters and setters play no part in
 * the output. No state is kept between calls: each call builds a fresh object graph.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.restful;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.AuditViewerMockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AuditViewerMockRestfulFhirDstuv3 {

    /**
     * Only the keys urlSelf and urlNext are read from urls, and numberOfAudits sets both total and
     * the entry count. For example, urls {urlSelf=a, urlNext=b} with 2 gives links self then next
     * and two entries with equal content, with total 2.
     */
    public static String createResponse(Map<String, String> urls, int numberOfAudits) {
        RestfulFhirResponse response = new RestfulFhirResponse();
        response.setResourceType("Bundle");
        // The id is a constant, so every response carries the same Bundle id.
        response.setId("733da453-d655-4928-82e5-d26099e41a2b");
        response.setType("searchset");
        // total is set before any check, so zero or a negative count is stored as given.
        response.setTotal(numberOfAudits);

        // A null or empty map leaves link null, and Gson without serializeNulls leaves the key out
        // of the JSON.
        if(urls != null && !urls.isEmpty()) {
            // At most two links are ever added, whatever the map size, and any other keys are
            // ignored. A non-empty map holding neither key still sets an empty list, which is
            // written as [].
            List<RestfulFhirLink> links = new ArrayList<>(urls.size());

            String urlSelf = urls.get("urlSelf");
            if(urlSelf != null) {
                RestfulFhirLink link = new RestfulFhirLink();
                link.setRelation("self");
                link.setUrl(urlSelf);
                links.add(link);
            }

            // The self link always comes before next, whatever the map's own iteration order.
            String urlNext = urls.get("urlNext");
            if(urlNext != null) {
                RestfulFhirLink link = new RestfulFhirLink();
                link.setRelation("next");
                link.setUrl(urlNext);
                links.add(link);
            }

            response.setLink(links);
        }

        // The guard keeps a negative count away from the ArrayList constructor, which throws
        // IllegalArgumentException on negative capacity. For zero or less, entry stays null and is
        // omitted.
        if(numberOfAudits > 0) {
            List<RestfulFhirEntry> entries = new ArrayList<>(numberOfAudits);

            // createEntry is called once per entry, so no two entries share objects even though
            // their values match.
            for(int i = 0; i < numberOfAudits; i++) {
                entries.add(createEntry());
            }

            response.setEntry(entries);
        }

        // A new Gson is built on each call with the exclusion strategy from AuditViewerMockUtils,
        // which decides which fields are skipped. Null fields such as unset version, use or period
        // are dropped because serializeNulls is not enabled.
        Gson gson = new GsonBuilder().setExclusionStrategies(new AuditViewerMockUtils.AnnotationExclusionStrategy()).create();
        String jsonResponse = gson.toJson(response);

        return jsonResponse;
    }

    /**
     * Returns a new entry whose whole tree is built from constants, so repeated calls give equal
     * JSON.
     */
    protected static RestfulFhirEntry createEntry() {
        RestfulFhirEntry entry = new RestfulFhirEntry();
        // The same fullUrl string is used for every entry.
        entry.setFullUrl("http://arr-host.example:8081/ARR/dstu3/AuditEvent/MTY2NDg4NjU3NjU4NUBTcGlyaXQgQXVkaXQgUmVjb3JkIFJlcG9zaXRvcnk");

        RestfulFhirResource resource = new RestfulFhirResource();
        entry.setResource(resource);

        // type and subType get separate coding objects holding the same three values.
        resource.setType(new RestfulFhirCoding("DCM", "110101", "Audit Log Used"));
        resource.setSubType(Arrays.asList(new RestfulFhirCoding("DCM", "110101", "Audit Log Used")));
        resource.setAction("R");
        // recorded is a fixed string, not the current time.
        resource.setRecorded("2022-10-04T14:29:36.585+02:00");
        resource.setOutcome("0");

        // Agent //
        RestfulFhirAgent agent = new RestfulFhirAgent();
        // The agent is added to the list before its fields are set. The list holds the same
        // object, so the later setters still show up in the output. Arrays.asList returns a
        // fixed-size list, so adding to it later would throw.
        resource.setAgent(Arrays.asList(agent));

        RestfulFhirCodeableConcept role = new RestfulFhirCodeableConcept(Arrays.asList(
                new RestfulFhirCoding("DCM", "110150", "Application")
        ), null);
        agent.setRole(Arrays.asList(role));

        // The two-argument constructor leaves system null, so only value appears in the JSON.
        agent.setUserId(new RestfulFhirIdentifier("Spirit Audit Record Repository", null));
        // requestor is a primitive boolean, so it is written even when false.
        agent.setRequestor(true);
        // END Agent //

        // Source //
        RestfulFhirSource source = new RestfulFhirSource();
        source.setSite("Example Org");
        source.setIdentifier(new RestfulFhirIdentifier("Spirit Audit Record Repository", null));
        resource.setSource(source);
        // END Source //

        // Entity //
        RestfulFhirEntity entity = new RestfulFhirEntity();
        // The three-argument order is value, type, system: here value is "DCM", type is null and
        // system is "12".
        entity.setIdentifier(new RestfulFhirIdentifier("DCM", null, "12"));
        // reference is declared as Object. Gson writes the runtime RestfulFhirReference, which
        // gives a nested object with a single reference key.
        entity.setReference(new RestfulFhirReference("arr-host.example"));
        // system and display are null, so each of these codings comes out with only a code key.
        entity.setType(new RestfulFhirCoding(null, "2",null));
        entity.setRole(new RestfulFhirCoding(null, "13", null));
        entity.setLifecycle(new RestfulFhirCoding(null, "6", null));
        entity.setSecurityLabel(Arrays.asList(new RestfulFhirCoding(null, "null", null)));
        entity.setName("Security Audit Log");
        resource.setEntity(Arrays.asList(entity));
        // END Entity //

       return entry;
    }



    /**
     * Top-level JSON object produced by createResponse.
     */
    private static class RestfulFhirResponse {
        protected String resourceType;
        protected String id;
        protected String type;
        /**
         * total carries the annotation that the exclusion strategy in AuditViewerMockUtils checks,
         * so whether it reaches the JSON depends on that strategy.
         */
        @AuditViewerMockUtils.Exclude
        protected int total;
        /**
         * Both lists stay null, and are left out, unless createResponse sets them.
         */
        protected List<RestfulFhirLink> link;
        protected List<RestfulFhirEntry> entry;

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



    /**
     * One element of the Bundle link array, pairing a relation name with its URL.
     */
    private static class RestfulFhirLink {
        protected String relation;
        protected String url;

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
     * One element of the Bundle entry array, wrapping a resource with its fullUrl.
     */
    private static class RestfulFhirEntry {
        protected String fullUrl;
        protected RestfulFhirResource resource;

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
     * The audit event body. It has no resourceType or id field, so neither key appears inside a
     * resource.
     */
    private static class RestfulFhirResource {

        protected RestfulFhirCoding type;
        protected List<RestfulFhirCoding> subType;
        protected String action;
        protected String recorded;
        protected String outcome;
        protected List<RestfulFhirAgent> agent;
        protected RestfulFhirSource source;
        protected List<RestfulFhirEntity> entity;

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

        public String getRecorded() {
            return recorded;
        }

        public void setRecorded(String recorded) {
            this.recorded = recorded;
        }

        public String getOutcome() {
            return outcome;
        }

        public void setOutcome(String outcome) {
            this.outcome = outcome;
        }

        public List<RestfulFhirAgent> getAgent() {
            return agent;
        }

        public void setAgent(List<RestfulFhirAgent> agent) {
            this.agent = agent;
        }

        public RestfulFhirSource getSource() {
            return source;
        }

        public void setSource(RestfulFhirSource source) {
            this.source = source;
        }

        public List<RestfulFhirEntity> getEntity() {
            return entity;
        }

        public void setEntity(List<RestfulFhirEntity> entity) {
            this.entity = entity;
        }
    }


    /**
     * A list of codings plus optional text. createEntry passes a null text, so only coding is
     * written.
     */
    private static class RestfulFhirCodeableConcept {
        protected List<RestfulFhirCoding> coding;
        protected String text;

        public RestfulFhirCodeableConcept() {
        }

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
     * There is no no-argument constructor, so each instance gets value, type and system at
     * construction. use and period are only set through their setters, and createEntry never calls
     * those.
     */
    private static class RestfulFhirIdentifier {
        protected String use;
        protected RestfulFhirCodeableConcept type;
        protected String system;
        protected String value;
        protected String period;

        /**
         * Delegates with a null system.
         */
        public RestfulFhirIdentifier(String value, RestfulFhirCodeableConcept type) {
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
     * version has no constructor parameter and is not set in createEntry, so it is always omitted
     * from this output.
     */
    private static class RestfulFhirCoding {
        protected String system;
        protected String version;
        protected String code;
        protected String display;

        public RestfulFhirCoding() {
        }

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
     * createEntry sets only role, userId and requestor. altId, policy and media stay null and are
     * left out of the JSON.
     */
    private static class RestfulFhirAgent {
        protected List<RestfulFhirCodeableConcept> role;
        protected RestfulFhirIdentifier userId;
        protected String altId;
        protected boolean requestor;
        protected String policy;
        protected RestfulFhirCoding media;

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

        public String getAltId() {
            return altId;
        }

        public void setAltId(String altId) {
            this.altId = altId;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public RestfulFhirCoding getMedia() {
            return media;
        }

        public void setMedia(RestfulFhirCoding media) {
            this.media = media;
        }
    }


    /**
     * Holds a single reference string, written as an object with one key.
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
     * createEntry sets site and identifier only, leaving type null.
     */
    private static class RestfulFhirSource {
        protected String site;
        protected RestfulFhirIdentifier identifier;
        protected RestfulFhirCoding type;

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
     * reference is typed Object so any value can be stored. Gson serializes the runtime class held
     * there. description has no accessor and is never set, so it never appears in the JSON.
     */
    private static class RestfulFhirEntity {
        protected RestfulFhirIdentifier identifier;
        protected Object reference;
        protected RestfulFhirCoding type;
        protected RestfulFhirCoding role;
        protected RestfulFhirCoding lifecycle;
        protected List<RestfulFhirCoding> securityLabel;
        protected String name;
        protected String description;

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
