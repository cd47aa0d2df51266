/*
 * Translates a reference search parameter into Elasticsearch-style term clauses on the configured
 * termKeys field, and rewrites reference entries in a resource into identifiers. addToQuery puts
 * each value's clauses either straight into the must or mustNot list of the ElasticFilter, or into
 * one shared should array that is added after all values are handled. copyReferenceToIdentifier
 * works on a resource JSON: it collects XDS patient ids from existing identifiers, or builds an
 * identifier from a reference string matching the configured regex and records it under TSE_.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchParamReference extends SearchParam {
	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Tags the parameter type as reference before the base class finishes its initialisation.
		setAttribute("paramType","reference");
		super.afterInitCS();
	}
	
	@Override
	public void addToQuery( CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr ) throws SException {
		trans.stl().debug("add reference query "+this.buildCfgHierarchyInfo()+" for type :"+trans.rqInfo().resourceType()+", and values.length :"+values.length );
		JSONArray should = null;
		String termKeys = null;
		try {
			// termKeys is mandatory; a missing entry is rethrown as UnableToAccessConfigEntry.
			termKeys = getAttrValNotNull("termKeys");
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(),this.buildCfgHierarchyInfo(), e);
		}
		String reference = this.getAttrVal("resource", null);
		// Defaults to true, so the identifier lookup runs unless configured off.
		Boolean addIdQuery = this.getAttrValBool("addIdQuery", true);
		for ( String val : values ) {
			boolean must = true;
			if ( addIdQuery ) {
				// Assigning the parameter here keeps it true for every later value, so with
				// addIdQuery all values become SHOULD clauses next to their identifier clauses.
				forceOr = true;
				if ( should == null )
					should = new JSONArray();
				SearchParamCode code = new SearchParamCode();
				// Only the first path segment is used: termKeys "subject.reference.keyword" gives
				// "subject", so the identifier is searched in "subject.identifier.value.keyword"
				// with system "subject.identifier.system.keyword".
				String args[] = termKeys.split("\\.");  
				code.setAttribute("key", this.getKey()+"_c" );
				code.setAttribute("textTerm", args[0]);
				code.setAttribute("termKeys", "TSE_."+args[0]+".keyword");
				// Receives the same should array that the reference terms below are added to.
				code.handleOne(trans, "TSE_."+args[0]+".keyword", args[0]+".identifier.value.keyword", args[0]+".identifier.system.keyword", val, false, filter, should, isNot);								
			}
			//Shared with count, support several values as "MUST" when one val per filed !only!
			if ( ! forceOr ) {
				// A comma turns a non-negated value into alternatives: "a,b" yields two term
				// clauses in should. Negated values stay MUST, so each part goes to mustNot.
				if ( ! isNot && val.indexOf(",")!=-1 ) {
					if ( should == null )
						should = new JSONArray();				
					must = false;
					trans.stl().debug("having reference SHOULD query value :"+val);
				} else trans.stl().debug("having reference MUST query value :"+val);
			} else {
				if ( should == null )
					should = new JSONArray();				
				must = false;	
				trans.stl().debug("having reference SHOULD query value :"+val);
			}
			String ar[] = SUtil.str2Array(val);
			for ( String a : ar ) {
				// Values without the configured resource prefix get it: with resource "Patient",
				// "123" becomes "Patient/123", while "Patient/123" is left as is.
				if ( reference!=null && ! a.startsWith(reference) ) {
					a = reference + "/" + a;
					trans.stl().debug("prefix term value with missing reference :"+a );
				} 
				JSONObject term = new JSONObject();
				trans.jsonValuePut( term, termKeys, a );				
				JSONObject o = new JSONObject();	
				trans.jsonValuePut( o, "term", term );				
				if ( must ) {
					if ( isNot ) filter.addToMustNot( o );
					else filter.addToMust( o );
				} else should.put( o );
			}
		}
		// All SHOULD clauses of all values form a single group, added only if at least one was
		// created.
		if ( should != null )
			filter.addShould( should );
	}
	
	/**
	 * Copy patient reference to identifier
	 * @param trans
	 * @param subjectAttr
	 * @param json
	 * @return the XDS patient ids of the found or created identifiers
	 * @throws SException
	 */
	public List<String> copyReferenceToIdentifier( CDRHttpTransactionInstance trans, String subjectAttr, JSONObject json ) throws SException {
		String swapReferenceToIdRegEx = this.getAttrVal("swapReferenceToIdRegEx",null);
		// The subject may be a single object or an array; each array element must be a JSONObject
		// or the cast fails.
		Object refObj = trans.jsonValue( json, subjectAttr, false );
		List<String> list = new ArrayList<>();
		if ( refObj!=null ) {
			List<JSONObject> refs = new ArrayList<>();
			if ( refObj instanceof JSONArray ) {
				int len = ((JSONArray)refObj).length();
				for ( int i=0; i<len; i++ ) {
					refs.add((JSONObject)trans.jsonValueAtIndex((JSONArray)refObj,i));
				}
			} else refs.add((JSONObject)refObj);				
			for ( JSONObject ref : refs ) {
				JSONObject identifier = (JSONObject)trans.jsonValue(ref, "identifier",false);
				if ( identifier!=null ) {
					try {
						String value = (String)trans.jsonValue(identifier,"value",false);
						String sys = (String)trans.jsonValue(identifier,"system",false);
						trans.stl().debug("found existing "+subjectAttr+".identifier :"+ identifier.toString());
						// Any failure building the patient id, including a null value or system,
						// is rethrown as NOValidCXPatID.
						list.add(new PatIdImpl( value, sys, null ).createXdsPatId());
					} catch (Exception e) {
						throw new SException(SExceptionInfoCDR.NOValidCXPatID, e.getMessage(), this.buildCfgHierarchyInfo(), e);
					}

				} else {
					// Without the regex, entries that have only a reference add nothing to the
					// result.
					if ( swapReferenceToIdRegEx!=null ) {
						String reference = (String)trans.jsonValue( ref ,"reference",false);
						if ( reference!=null ) {
							if ( reference.matches(swapReferenceToIdRegEx) ) {
								trans.stl().debug("reference '"+reference+"' machtes swapReferenceToIdRegEx :"+swapReferenceToIdRegEx);
								trans.stl().debug("set reference '"+reference+"' as Identifier");
								identifier = new JSONObject();
								trans.jsonValuePut( identifier, "value", reference );
								try {
									// Read before this ref is changed, so a missing system leaves
									// it untouched.
									String sys = this.getAttrValNotNull("swapReferenceToIdSystem");
									trans.jsonValuePut( identifier, "system", sys );
									// By default the reference is removed, leaving only the new
									// identifier.
									if ( this.getAttrValBool("swapReferenceRemove", true) )
										trans.jsonValuePut(ref,"reference",null);
									trans.jsonValuePut(ref, "identifier", identifier);						
									JSONObject tse = (JSONObject)trans.jsonValue(json, "TSE_", false);
									if ( tse == null ) {
										tse = new JSONObject();
										trans.jsonValuePut(json, "TSE_", tse);
									}
									JSONArray ide = (JSONArray)trans.jsonValue(tse, subjectAttr, false );
									if ( ide==null ) {
										ide = new JSONArray();
										trans.jsonValuePut(tse, subjectAttr, ide);
									}
									// Stored as "system|value", e.g. system "sysA" and reference
									// "123" give "sysA|123".
									ide.put(sys+"|"+reference);
									try {
										list.add(new PatIdImpl( reference, sys, null ).createXdsPatId());
									} catch (Exception e) {
										throw new SException(SExceptionInfoCDR.NOValidCXPatID, e.getMessage(), this.buildCfgHierarchyInfo(), e);
									}
								} catch (CodeSystemException e) {
									throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(),this.buildCfgHierarchyInfo(), e);									
								}
							} else trans.stl().debug("reference '"+reference+"' does not match swapReferenceToIdRegEx :"+swapReferenceToIdRegEx);						
						} 			
					} else trans.stl().trace("swapReferenceToIdRegEx is null - do not check swapReferenceToIdRegEx");
				}
			}
		} else trans.stl().debug("subjectAttr '"+subjectAttr+"' is null");
		// Empty when the subject is absent or no entry has or gets an identifier.
		return list;
	}	
}
