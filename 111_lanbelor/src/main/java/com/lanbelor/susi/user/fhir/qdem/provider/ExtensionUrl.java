/*
 * Fixed set of extension URLs, each constant keeping its URL string in the public url field, which
 * the constructor sets once; one constant is an http address and eight are urn: names.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

public enum ExtensionUrl
{
  CUSTOM_SLOT        ("http://vendor.example/xds/customSlots"),
  MATERIAL           ("urn:covidstayfree:material"),
  RNA                ("urn:covidstayfree:rna"),
  TEST_MANUFACTURER  ("urn:covidstayfree:test-manufacturer"),
  TEST_MODEL         ("urn:covidstayfree:test-model"),
  TEST_TYPE          ("urn:covidstayfree:test-type"),
  RNA_PROBABILITY    ("urn:covidstayfree:rna-probability"),
  CT_WERT            ("urn:covidstayfree:ct-wert"),
  TEST_ID            ("urn:covidstayfree:test-id");
  public String url;
  private ExtensionUrl(String url)
  {
    this.url = url;
  }
}
