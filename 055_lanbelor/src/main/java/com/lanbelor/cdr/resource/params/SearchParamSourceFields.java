/*
 * Sets the _source includes and excludes of a search request from _summary or _elements style
 * values, using configured lists per value. Unknown values are, when allowed, used as field names
 * themselves, extended with resourceType, id and, for requests with _include or _revinclude, the
 * fields of every reference parameter of the resource.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

import java.util.Iterator;

public class SearchParamSourceFields extends SearchParam {
	private static final long serialVersionUID = 1L;
			
	@Override
	public void addToQuery( CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr ) throws SException {
		trans.stl().debug("add _source fields query "+this.buildCfgHierarchyInfo()+" for type :"+trans.rqInfo().resourceType()+", and values :"+SUtil.array2Str(values));
		// Only the first value is checked; "false" leaves _source unset.
		if ( values[0].equalsIgnoreCase("false") ) {
			trans.stl().debug("recevied _summary false - do not set _source fields");
			return;
		}
		trans.setSummaryUsed(true);
		for ( String vv : values ) {
			// Lists come from configuration keyed by the value, e.g. value "text" reads
			// includes_text and excludes_text.
			String includes[] = this.getAttrValStrgA("includes_"+vv,null);
			String excludes[] = this.getAttrValStrgA("excludes_"+vv,null);
			JSONObject _source;
			try {
				_source = (JSONObject)main.get("_source",false);
			} catch (JSONException e) {
				throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
			}
			// An existing _source object is reused so earlier settings are kept; a new one is only
			// stored in main once something is put into it.
			if ( _source == null ) _source = new JSONObject();
			if ( ( includes!=null && includes.length>0 ) || ( excludes!=null && excludes.length>0 ) ) {				
				try {
					if ( includes!=null && includes.length>0 ) {
						trans.stl().trace("add _source includes "+SUtil.array2Str(includes));
						_source.put("includes", includes);
					}
					if ( excludes!=null && excludes.length>0 ) {
						trans.stl().trace("add _source excludes "+SUtil.array2Str(excludes));				
						_source.put("excludes", excludes);					
					}
					main.put("_source", _source);		
				} catch (Exception e) {
					throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
				}	
			} else if ( this.getAttrValBool("allowUnknown",true) ) {
				trans.stl().debug("received unknown _summary or _element tag NO includes_"+vv+" or excludes_"+vv+" found");
				trans.stl().trace("add values as includes " + vv );
				try {
					//Reference elements must be returned so that includes can be resolved
					String elems = null;
					String i = trans.data().httpRq().getParameter("_include");				
					String includesRec = trans.data().httpRq().getParameter("_include:recurse");
					String r = trans.data().httpRq().getParameter("_revinclude");
					String rincludesRec = trans.data().httpRq().getParameter("_revinclude:recurse");
					// The reference fields are only added when the resource is known and a
					// non-empty _include, _revinclude or recursive variant is present.
					if ( ( trans.rqInfo().resource() != null && ( ( i != null && i.length() > 0 ) || ( includesRec != null && includesRec.length() > 0 ) ) )
							|| ( trans.rqInfo().resource() != null && ( ( r != null && r.length() > 0 ) || ( rincludesRec != null && rincludesRec.length() > 0 ) ) ) ) {
						Iterator<String> it = trans.rqInfo().resource().searchParams().keySet().iterator();
						while ( it.hasNext() ) {
							String pstr = it.next();
							SearchParam param = trans.rqInfo().resource().searchParam( pstr );
							if ( param instanceof SearchParamReference ) {
								String term = param.getAttrVal("termKeys");
								// Strips the keyword suffix to get the source field, e.g.
								// "subject.reference.keyword" becomes "subject.reference".
								term = term.replaceAll(".keyword","");
								elems = ( elems!=null && elems.length()>0 ) ? elems + "," + term : term;
							}
						}
						trans.stl().trace("handle include must _elements for resource : "+elems);						
					}					
					// For values ["name"] and elems "subject.reference" the includes become name,
					// resourceType, id and subject.reference.
					String a = SUtil.array2Str( values );
					_source.put("includes", SUtil.str2Array( a 
							+ ",resourceType,id"
							+ ( (elems!=null) ? ","+elems : "" )
							) );				
					main.put("_source", _source);		
				} catch (Exception e) {
					throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
				}				
			} else if ( values.length==1 && values[0].equals("count") ) {
				trans.stl().trace("having count summary - ignore unknown count field");
			} else throw new SException(SExceptionInfoCDR.UnsupportedSearchParam, "SourceField filtering '"+this.getKey()+"' for value :"+SUtil.array2Str(values), trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
	}
	
	
}
