/*
 * Extracts the parts of an ebXML AdhocQueryRequest DOM that the query engine needs: paging
 * attributes, the ResponseOption return type, the AdhocQuery id and every named Slot with its
 * values. parseQueryParams fills startIndex, maxResults and returnType. Their getters therefore
 * return defaults (-1, -1, "") until it has run. getStoredQueryID reads the DOM directly and can
 * be called at any time.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query;

import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDS3StoredQueryReader  {
	
	private Element					doc 				= null;
	private String               	returnComposedObjects				= "";
	private String               	returnType				= "";
    /**
     * -1 stands for absent or unparsable, both here and for maxResults.
     */
    private int                     startIndex          = -1;
    private int						maxResults          = -1;
	private STL						log					= null;
	
	public XDS3StoredQueryReader(STL log, Element doc) {
		this.doc 	= doc;
		this.log	= log;
	}

	/**
	 * Slots named $homeCommunityId, in any letter case, are left out of the parameter map.
	 */
	private boolean _notUsedQueryParameter(String name){
		if (name==null)
			return true;
		else if ("$homeCommunityId".equalsIgnoreCase(name))
			return true;
		
		return false;
	}

	/**
	 * Searches the descendants for AdhocQueryRequest and falls back to the root element itself if
	 * its local name matches. If neither is found, both values stay -1.
	 */
	private void _parseAdhocQueryRequestOptions(Element elroot, STL log){
		try {
			Element e = null;
			NodeList nl = elroot.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0","AdhocQueryRequest");
			if (nl==null || nl.getLength()==0){
				String name = elroot.getLocalName();
				if ("AdhocQueryRequest".equals(name)){
					e = elroot;
				}
			}
			else {
				e = (Element)nl.item(0);
			}
		
			if (e==null) return;
			// DOM getAttribute returns an empty string for a missing attribute, so the length
			// check separates absent from present.
			String tmp = e.getAttribute("startIndex");
			if (tmp!=null && tmp.length()>0)
				startIndex = Integer.parseInt(tmp);

			tmp = e.getAttribute("maxResults");
			if (tmp!=null && tmp.length()>0)
				maxResults = Integer.parseInt(tmp);
		} catch (Exception e) {
			// Any parse failure resets both values. For example, startIndex="5" with
			// maxResults="x" ends as -1 and -1.
			log.error(e);
			startIndex 	= -1;
			maxResults 	= -1;
		}
		
		log.debug("startIndex:"+startIndex+ " maxResults:"+maxResults);
	}

    public String getStoredQueryID() throws Exception {
        // Takes the first AdhocQuery in document order, or the root if it is itself AdhocQuery.
        Element el = (Element)doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","AdhocQuery").item(0);
        if (el==null){
			String name = doc.getLocalName();
			if ("AdhocQuery".equals(name)){
				el = doc;
			}
		}
        if (el==null) throw new Exception ("Can't find Element AdhocQuery to get attribute id.");
        
		String                queryId      = el.getAttribute("id").trim();
		
		return queryId;
    }
    
    public HashMap<String, String[]> parseQueryParams() throws Exception {
        
        HashMap<String, String[]> queryParams = new HashMap<String, String[]>();
        double time = System.currentTimeMillis();;
        _parseAdhocQueryRequestOptions(doc, log);

        log.debug("1) "+(System.currentTimeMillis()-time)+" ms");
        time = System.currentTimeMillis();;

        Element el = (Element)doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","AdhocQuery").item(0);
        if (el==null){
			String name = doc.getLocalName();
			log.debug("NAME:"+name);
			if ("AdhocQuery".equals(name)){
				el = doc;
			}
		}
        if (el==null) throw new Exception ("Can't find Element AdhocQuery.");
        
		String                queryId      = el.getAttribute("id").trim();
		String                home         = el.getAttribute("home").trim();
		// ResponseOption is optional; without it, returnType stays "".
		el = (Element)doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0","ResponseOption").item(0);
		if(el!=null){
			returnComposedObjects    = el.getAttribute("returnComposedObjects").trim();
			returnType               = el.getAttribute("returnType").trim();
		}
		log.debug("2) "+(System.currentTimeMillis()-time)+" ms");
        time = System.currentTimeMillis();;

		// Collects every rim Slot anywhere below doc, not only the direct children of AdhocQuery.
		NodeList list = doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Slot");
		int listSize = list.getLength();
		for (int i=0;i<listSize;i++){
			el = (Element)list.item(i);
			String name = ((Element)el).getAttribute("name");
			// A Slot without a name aborts parsing, since the name is the map key.
			if (name==null || name.length()==0){
				throw new Exception("Found StoredQuery Slot Parameter without name value");
			}
			
			//Not used Query Parameter
			if (_notUsedQueryParameter(name))
				continue;
			
			ArrayList<String> valuesL = new ArrayList<String>();
			
			NodeList listv = el.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Value");
			int listvSize = listv.getLength();
			for (int lw=0;lw<listvSize;lw++){
				Element elv = (Element)listv.item(lw);
			
				NodeList li = elv.getChildNodes();
				
				String oneValue = "";
			
				// Joins the node values of the Value's direct children, so split text or CDATA
				// pieces join into one string. Child elements have a null node value and
				// contribute nothing.
				for (int ii=0;ii<li.getLength();ii++){
					Node n = li.item(ii); 
					if (n.getNodeValue()!=null)
						oneValue = oneValue.concat(n.getNodeValue());
				}
				valuesL.add(oneValue.trim());
			}
			
			String v[] = new String[valuesL.size()];
			valuesL.toArray(v);


			// A repeated name is stored as name#0#, name#1# and so on up to name#9#. Three slots
			// called X become X, X#0# and X#1#. A twelfth occurrence throws.
			if (queryParams.containsKey(name)){
				String newname = name;
				//Search for multy entry
				for (int z=0;z<10;z++){
					name = newname + "#"+z+"#";
					if (!queryParams.containsKey(name))
						break;
				}
				if (queryParams.containsKey(name))
					throw new Exception ("Inernal ERROR more than 10 of Parameter ("+newname+") found ! break it");
			}
			queryParams.put(name, v);
			log.debug(" put queryParam["+name+"]"+valuesL);
			
		}
		
		_getMetadataLevel(queryParams,log);

		log.debug("4) "+(System.currentTimeMillis()-time)+" ms");
        time = System.currentTimeMillis();;

		return queryParams;
	}
	
	/**
	 * Returns 2 only when the first $MetadataLevel value is exactly "2". A missing, empty or other
	 * value, or any exception, gives 1.
	 */
	private int _getMetadataLevel (HashMap<String, String[]> queryParams, STL log) {
		try {
			String tmp[] = queryParams.get("$MetadataLevel");
			if (tmp==null || tmp.length==0)
				return 1;
			else if ("2".equals(tmp[0]))
				return 2;
			
			log.debug("_getMetadataLevel: $MetadataLevel="+tmp[0]+" return 1");
			return 1;
		}
		catch (Exception e){
			log.error(e);
		}
		return 1;
	}

    public String getReturnType() {
        return this.returnType;
    }
    
    public int getStartIndex() {
        return this.startIndex;
    }
    
    public int getMaxResults() {
        return this.maxResults;
    }
}
