/*
 * Maps internal keys to the field names of the 3.0.1 format, where the observation time is read
 * from effectiveDateTime. Every other key maps to a field of the same name.
 */
package com.lanbelor.gwt.module.common.json;

public class JSONParserFitnessData_3_0_1 extends JSONParserFitnessData{
    @Override
    public String getVersion() {
        return "3.0.1";
    }

    @Override
    protected void initStructuralData() {
        this.jsonElements.put("entry", "entry");
        this.jsonElements.put("resource", "resource");
        // This is the only entry that differs from the 1.0.0 parser, which reads appliesDateTime.
        this.jsonElements.put("dateTime", "effectiveDateTime");
        this.jsonElements.put("id", "id");
        this.jsonElements.put("resourceType", "resourceType");
        this.jsonElements.put("valueQuantity", "valueQuantity");
        this.jsonElements.put("unit", "unit");
        this.jsonElements.put("value", "value");
        this.jsonElements.put("system", "system");
        // Putting a key again with the same name leaves the map unchanged, so value, system and
        // code each keep a single entry.
        this.jsonElements.put("value", "value");
        this.jsonElements.put("code", "code");
        this.jsonElements.put("text", "text");
        this.jsonElements.put("coding", "coding");
        this.jsonElements.put("system", "system");
        this.jsonElements.put("code", "code");
    }
}
