/*
 * Once, when the class is initialized, adds a set of names to the COBClassModel singleton, each
 * paired with an implementation class and a description, then runs the Susi and SOAP class model
 * init calls. Several names point to the same class, so configuration can refer to the
 * application, the HTTP transaction or the search parameter under more than one name. The work
 * sits in the static block, so it runs once per class loader, and only when something first
 * touches this class, such as a call to init().
 */
package com.lanbelor.cdr;

import com.lanbelor.cdr.resource.ConformanceInteraction;
import com.lanbelor.cdr.resource.EnrichResource;
import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.resource.SwapJsonValue;
import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.resource.params.SearchParamAggregation;
import com.lanbelor.cdr.resource.params.SearchParamCode;
import com.lanbelor.cdr.resource.params.SearchParamCommonTerm;
import com.lanbelor.cdr.resource.params.SearchParamDate;
import com.lanbelor.cdr.resource.params.SearchParamGeoDistance;
import com.lanbelor.cdr.resource.params.SearchParamID;
import com.lanbelor.cdr.resource.params.SearchParamIdResolver;
import com.lanbelor.cdr.resource.params.SearchParamIgnore;
import com.lanbelor.cdr.resource.params.SearchParamInt;
import com.lanbelor.cdr.resource.params.SearchParamMatch;
import com.lanbelor.cdr.resource.params.SearchParamMatchMulti;
import com.lanbelor.cdr.resource.params.SearchParamMatchPhrase;
import com.lanbelor.cdr.resource.params.SearchParamMatchPhrasePrefix;
import com.lanbelor.cdr.resource.params.SearchParamMissing;
import com.lanbelor.cdr.resource.params.SearchParamPrefix;
import com.lanbelor.cdr.resource.params.SearchParamQueryString;
import com.lanbelor.cdr.resource.params.SearchParamReference;
import com.lanbelor.cdr.resource.params.SearchParamSourceFields;
import com.lanbelor.cdr.resource.params.SearchParamTerm;
import com.lanbelor.cdr.resource.params.SearchParamTermAggretation;
import com.lanbelor.cdr.resource.params.SortParam;
import com.lanbelor.cdr.transaction.CDRHttpTransaction;
import com.lanbelor.cdr.util.CDRUrlResourceOperationSelector;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

/**
 * registers the CDR class definitions in the class model
 */
public class CDRBaseAppImpl extends SusiCfgImpl {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Has no body; calling it makes the JVM initialize the class, which runs the static block
	 * below, and later calls add nothing because a class is initialized only once.
	 */
	public static void init() {}
	
	static {
		// The application class is registered under its simple name, so this key follows a rename
		// of the class, and also under two fixed names; all three map to CDRBaseApp with different
		// descriptions.
		COBClassModel.instance().addClassDef(CDRBaseApp.class.getSimpleName(), CDRBaseApp.class, "The Clinical Data Repository Application service");
		COBClassModel.instance().addClassDef("CDR", CDRBaseApp.class, "The Clinical Data Repository Application service");
		COBClassModel.instance().addClassDef("SpiritHPD", CDRBaseApp.class, "The Healthcare Provider Directory Application service");
		
		// The HTTP name maps to the CDR-specific REST service, while the SOAP name maps to the
		// generic SusiSoapService with no CDR subclass.
		COBClassModel.instance().addClassDef("CDRServiceHttp", CDRRESTService.class, "HTTP/REST based Clinical Data Repository service");
		COBClassModel.instance().addClassDef("CDRServiceSoap", SusiSoapService.class, "SOAP based Clinical Data Repository service");

		// Both names map to CDRHttpTransaction, so a configuration using either one gets the same
		// transaction type.
		COBClassModel.instance().addClassDef("CDRRESTTransaction", CDRHttpTransaction.class, "Clinical Data Repository REST transaction");	
		COBClassModel.instance().addClassDef("CDRHttpTransaction", CDRHttpTransaction.class, "Clinical Data Repository REST transaction");	
		
		COBClassModel.instance().addClassDef("CDRUrlResourceOperationSelector", CDRUrlResourceOperationSelector.class, "mandatory filter for all CDRHttpTransactions, selects the used interaction, http headers and resources");	
		
		COBClassModel.instance().addClassDef("FHIRInteraction", FHIRInteraction.class, "an item representing a FHIR interaction");
		COBClassModel.instance().addClassDef("FHIRResource", FHIRResource.class, "an item representing a FHIR resource");
		COBClassModel.instance().addClassDef("EnrichResource", EnrichResource.class, "values resolver to enrich a JSON resource with metadata from a reference");
		COBClassModel.instance().addClassDef("SearchParam", SearchParam.class, "configuration for FHIR REST search paramaters");
		COBClassModel.instance().addClassDef("SearchParamSourceFields", SearchParamSourceFields.class, "configuration for FHIR REST search paramaters");

		// SearchParam is registered a second time under this name, so search parameters and search
		// result parameters share one implementation and differ only in key and description.
		COBClassModel.instance().addClassDef("SearchResultParam", SearchParam.class, "configuration for FHIR REST search result paramaters");
		// Each specialized search parameter below is keyed by a literal equal to its class's
		// simple name rather than by getSimpleName(), so renaming a class would not change its
		// configuration key.
		COBClassModel.instance().addClassDef("SearchParamID", SearchParamID.class, "configuration for ID based searches");
		COBClassModel.instance().addClassDef("SearchParamDate", SearchParamDate.class, "configuration for date based searches");
		COBClassModel.instance().addClassDef("SearchParamTerm", SearchParamTerm.class, "configuration for term based searches");
		COBClassModel.instance().addClassDef("SearchParamMatch", SearchParamMatch.class, "configuration for text based searches");
		COBClassModel.instance().addClassDef("SearchParamMatchPhrase", SearchParamMatchPhrase.class, "configuration for text based searches matching a phrase");
		COBClassModel.instance().addClassDef("SearchParamPrefix", SearchParamPrefix.class, "configuration for prefix searches");
		COBClassModel.instance().addClassDef("SearchParamMatchPhrasePrefix", SearchParamMatchPhrasePrefix.class, "configuration for text based searches matching a phrase and prefix");
		COBClassModel.instance().addClassDef("SearchParamCommonTerm", SearchParamCommonTerm.class, "The common terms query is a modern alternative to stopwords");
		COBClassModel.instance().addClassDef("SortParam", SortParam.class, "sort paramter");
		COBClassModel.instance().addClassDef("SearchParamMissing", SearchParamMissing.class, "search for existing or missing tags");
		COBClassModel.instance().addClassDef("SwapJsonValue", SwapJsonValue.class, "swaps a json attribute from a source to a target destination");
		COBClassModel.instance().addClassDef("SearchParamQueryString", SearchParamQueryString.class, "serach param for a string query");
		COBClassModel.instance().addClassDef("ConformanceInteraction", ConformanceInteraction.class, "a conformance specific interaction");
		COBClassModel.instance().addClassDef("SearchParamInt", SearchParamInt.class, "integer range search param");
		COBClassModel.instance().addClassDef("SearchParamReference", SearchParamReference.class, "reference search param");
		COBClassModel.instance().addClassDef("SearchParamMatchMulti", SearchParamMatchMulti.class, "multi match search param");
		COBClassModel.instance().addClassDef("SearchParamCode", SearchParamCode.class, "FHIR token data type specific search");
		COBClassModel.instance().addClassDef("SearchParamAggregation", SearchParamAggregation.class, "aggregation search parameter");
		COBClassModel.instance().addClassDef("SearchParamTermAggretation", SearchParamTermAggretation.class, "aggregation term search parameter");
		COBClassModel.instance().addClassDef("SearchParamGeoDistance", SearchParamGeoDistance.class, "geo distance search parameter");
		COBClassModel.instance().addClassDef("SearchParamIgnore", SearchParamIgnore.class, "ignore search parameter");
		// This entry has only an ellipsis as its description; it is otherwise registered like the
		// rest.
		COBClassModel.instance().addClassDef("SearchParamIdResolver", SearchParamIdResolver.class, "..."); 
		// Runs after every CDR entry has been added, inside the same static initializer, so the
		// first use of this class also triggers both of these init calls.
		COBClassModelSusi.init();
		COBClassModelSoap.init();
	}
}
