/*
 * Turns a fitness-data JSON document into a list of FitnessResource objects, each holding a
 * date-time and a quantity value. Callers pass internal keys such as "dateTime", and
 * getJsonElementName maps each key to the field name used by one format version through
 * jsonElements, which subclasses fill in initStructuralData. Parsing runs from
 * parseFitnessResources(String) through createJsonFromString and getEntries, then calls
 * getResource on each entry and parseFitnessResource on each resource, which reads the date-time
 * and valueQuantity.value. A missing required element or an unknown key throws, and that exception
 * aborts the whole parse.
 */
package com.lanbelor.gwt.module.common.json;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class JSONParserFitnessData{

    // JSON element key definitions
    public static final String JSON_ELEMENT_VALUE_NULL = "null";
    /**
     * These names equal the literal keys that the getters pass and that subclasses register;
     * several constants share one string, for example both value constants hold "value".
     */
    public static final String JSON_ELEMENT_NAME_ENTRY = "entry";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE = "resource";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_DATE_TIME = "dateTime";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_ID = "id";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_RESOURCE_TYPE = "resourceType";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_VALUE_QUANTITY = "valueQuantity";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_VALUE_QUANTITY_UNIT = "unit";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_VALUE_QUANTITY_VALUE = "value";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_VALUE_QUANTITY_SYSTEM = "system";
    public static final String JSON_ELEMENT_NAME_VALUE = "value";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_CODE = "code";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_CODE_TEXT = "text";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_CODE_CODING = "coding";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_CODE_CODING_SYSTEM = "system";
    public static final String JSON_ELEMENT_NAME_ENTRY_RESOURCE_CODE_CODING_CODE = "code";

    /**
     * Maps each internal key to a version-specific field name; it is filled once during
     * construction and read by every getter through getJsonElementName.
     */
    protected HashMap<String, String> jsonElements = new HashMap<>();

    public abstract String getVersion();
    protected abstract void initStructuralData();

    public JSONParserFitnessData(){
        // The jsonElements initializer has already run at this point, so the subclass can fill the
        // map; the subclass's own fields are not yet set, so initStructuralData must not use them.
        initStructuralData();
    }

    /**
     * An unregistered key throws IllegalArgumentException before any JSON lookup; for example
     * "dateTime" resolves to "effectiveDateTime" in the 3.0.1 parser.
     */
    public String getJsonElementName(String elementKey){
        String foundElementName = jsonElements.get(elementKey);
        if(foundElementName == null){
            throw new IllegalArgumentException("Given key '" + elementKey + "' does not exist in known elements");
        }
        return foundElementName;
    }

    // JSON methods
    public JSONObject createJsonFromString(String jsonString) {
        // The cast expects the top-level JSON value to be an object, not an array or a primitive.
        return (JSONObject) JSONParser.parseLenient(jsonString);
    }

    /**
     * Resolves the key, then fetches the element; with notNull set, an absent element throws, and
     * otherwise null is returned.
     */
    public JSONObject getJsonObject(JSONObject json, String elementKey, boolean notNull) throws Exception{
        String elementName = getJsonElementName(elementKey);
        // The cast assumes that the element, if present, is a JSON object.
        JSONObject object = (JSONObject) json.get(elementName);
        if(notNull && object == null){
            throw new Exception("JSON has no element '" + elementName + "'");
        }
        return object;
    }

    /**
     * Optional variant: an absent element comes back as null instead of throwing.
     */
    public JSONObject getJsonObject(JSONObject json, String elementKey) throws Exception{
        return getJsonObject(json, elementKey, false);
    }

    public JSONArray getJsonArray(JSONObject json, String elementKey) throws Exception{
        return getJsonArray(json, elementKey, false);
    }

    public JSONArray getJsonArray(JSONObject json, String elementKey, boolean notNull) throws Exception{
        String elementName = getJsonElementName(elementKey);
        // The cast assumes that the element, if present, is a JSON array.
        JSONArray array = (JSONArray) json.get(elementName);
        if(notNull && array == null){
            throw new Exception("JSON has no element '" + elementName + "'");
        }
        return array;
    }

    public JSONString getJsonString(JSONObject json, String elementKey, boolean notNull) throws Exception{
        String elementName = getJsonElementName(elementKey);
        // The cast assumes that the element, if present, is a JSON string.
        JSONString string = (JSONString) json.get(elementName);
        if(notNull && string == null){
            throw new Exception("JSON has no element '" + elementName + "'");
        }
        return string;
    }

    public JSONString getJsonString(JSONObject json, String elementKey) throws Exception{
        return getJsonString(json, elementKey, false);
    }

    public String stringFromJsonString(JSONString jsonString){
        // Text equal to "null" in any letter case, for example "NULL", is treated like an absent
        // value and becomes Java null.
        if(jsonString == null || jsonString.stringValue().equalsIgnoreCase(JSON_ELEMENT_VALUE_NULL)){
            return null;
        }
        return jsonString.stringValue();
    }

    // gets the "entries" from the source Fitness data JSON
    public JSONArray getEntries(String jsonString) throws Exception{
        JSONObject json = createJsonFromString(jsonString);
        return getEntries(json);
    }

    // gets the "entries" from the source Fitness data JSON
    public JSONArray getEntries(JSONObject json) throws Exception{
        // The entry array is required, so a document without it throws instead of producing an
        // empty list.
        return getJsonArray(json, "entry", true);
    }

    // gets the "resource" from the given entry
    public JSONObject getResource(JSONObject json) throws Exception{
        // Every entry must wrap its data in a resource object.
        return getJsonObject(json, "resource", true);
    }

    // gets the "dateTime" from the given resource
    public JSONString getDateTime(JSONObject json) throws Exception{
        // The date-time must be present as a JSON string.
        return getJsonString(json, "dateTime", true);
    }

    // gets the "valueQuanitity" from the given resource
    public JSONObject getValueQuanitity(JSONObject json) throws Exception{
        return getJsonObject(json, "valueQuantity", true);
    }

    // gets the "value" from the given valueQuantity
    public JSONString getValueQuanitityValue(JSONObject json) throws Exception{
        // The value is read as a JSON string, so the quantity value must arrive as a string for
        // this cast to hold.
        return getJsonString(json, "value", true);
    }

    public ArrayList<FitnessResource> parseFitnessResources(String jsonString) throws Exception{
        return parseFitnessResources(createJsonFromString(jsonString));
    }

    public ArrayList<FitnessResource> parseFitnessResources(JSONObject json) throws Exception{
        JSONArray entries = getEntries(json);
        return parseFitnessResources(entries);
    }

    public ArrayList<FitnessResource> parseFitnessResources(JSONArray entries) throws Exception{
        ArrayList<FitnessResource> parsedFitnessResources = new ArrayList<>();
        // A null array yields an empty list rather than an exception.
        if(entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                // Each entry is cast to an object; the first entry without a resource throws and
                // discards the results gathered so far.
                JSONObject currentEntry = (JSONObject) entries.get(i);
                JSONObject resource = getResource(currentEntry);
                // The results keep the order of the entry array.
                parsedFitnessResources.add(parseFitnessResource(resource));
            }
        }
        return parsedFitnessResources;
    }

    /**
     * Builds one FitnessResource from a resource object; the date-time, the valueQuantity and its
     * value are all required, so any missing one throws.
     */
    public FitnessResource parseFitnessResource(JSONObject resource) throws Exception{
        FitnessResource parsedFitnessResource = new FitnessResource();
        // A date-time whose text is "null" is stored as null rather than failing.
        String dateTime = stringFromJsonString(getDateTime(resource));
        parsedFitnessResource.setDateTime(dateTime);
        // Follows resource, then valueQuantity, then value; any unit or system inside
        // valueQuantity is not read here.
        String valueQuantityValue = stringFromJsonString(getValueQuanitityValue(getValueQuanitity(resource)));
        FitnessResource.ValueQuantity parsedValueQuanitity = new FitnessResource.ValueQuantity();
        parsedValueQuanitity.setValue(valueQuantityValue);
        parsedFitnessResource.setValueQuantity(parsedValueQuanitity);
        return parsedFitnessResource;
    }

}
