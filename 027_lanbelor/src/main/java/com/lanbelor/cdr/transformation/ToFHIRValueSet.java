/*
 * Exports the code systems, value sets and scheme sets of one code-system directory as FHIR
 * CodeSystem and ValueSet JSON resources, sending each one through an XdsFHIRObj. The constructor
 * does all the work: it loads the directory, calls udpateSystem once per code system and then
 * builds one ValueSet per scheme set. udpateSystem sends each value set bound to the given code
 * system and then the CodeSystem itself, whose concepts are gathered from those value sets.
 * addCodes turns codes into concept objects and places them by the kind of owner it is given,
 * using a map whose scope the caller chooses per resource.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ToFHIRValueSet {

    public ToFHIRValueSet(STL stl, String csDir, WSE wse) throws SException {
        SchemeSetSystem cs;
        try {
                // The loaded system is cast to SchemeSetSystem; a CodeSystemException is rethrown
                // as an SException that keeps the cause.
                cs = (SchemeSetSystem) new CSAccess(csDir, null).cs();
        } catch (CodeSystemException e) {
            throw new SException
            (SExceptionInfoCDR.UnableToAccessConfigEntry
            ,e.getMessage()
            ,ToFHIRValueSet.class.getSimpleName()
            ,e);
        }

        // These four status codes, 404 among them, are handed to XdsFHIRObj along with the logger
        // and endpoint; every resource built below is sent through that one object.
        Set<String> successHttpRspCodes = new HashSet<String>();
        successHttpRspCodes.add("200");
        successHttpRspCodes.add("201");
        successHttpRspCodes.add("204");
        successHttpRspCodes.add("404");

	XdsFHIRObj fhirObj = new XdsFHIRObj(stl, wse, successHttpRspCodes);

        stl.debug("start to create FHIR valueSets from :" + csDir);
        IteratorCOB<CodeSystem> csys = cs.iteratorCodeSystems();
        // Code systems are handled before scheme sets, so each code-system ValueSet is sent before
        // any scheme-set ValueSet.
        for(CodeSystem csy : csys){
            stl.debug("found CodeSystem '" + csy.getKey() + "' with id :" + csy.code());
            udpateSystem(cs,csy,fhirObj, stl);
        }//-- for codeSystems

        IteratorCOB<SchemeSet> schemeSets = cs.iteratorSchemeSet();
        stl.debug("found '" + schemeSets.calculateCount() + ", scheme sets");
        //-- update each scheme set as a FHIR value set
        for(SchemeSet ss : schemeSets){
            try {
 
		// The id joins the parent system key and the scheme-set key, e.g. parent CDA and set roles
		// give CDA_roles.
		String idvs = ss.getCS().getKey() + "_" + ss.getKey();
                stl.debug("found SS '" + ss.getKey() + ", with :" + ss.getChilds().size() + " codes");
                JSONObject vsj = new JSONObject();
	        vsj.put("resourceType", "ValueSet");
		vsj.put("id", idvs);
	        vsj.put("purpose", ss.getCS().getName());
		vsj.put("name", ss.getAttrVal("name", ss.getDisplay()));
	        vsj.put("title", ss.getDisplay());
		vsj.put("status", ss.getAttrVal("status", ss.isActive() ? "active" : "retired"));
		JSONObject idjvs = new JSONObject();
		idjvs.put("system", ss.getCS().getName());
		idjvs.put("value", ss.getKey());
		vsj.put("identifier", idjvs);

                Iterator<String> attr = ss.getAttributes().keySet().iterator();
                while(attr.hasNext()){
                  String a = attr.next();
                   // name and status were set above and would be overwritten if copied; the other
                   // listed keys are left out, and every remaining attribute becomes a top-level
                   // string field.
                   if(a.equals("code")|| a.equals("display")||a.equals("name")
                         || a.equals("status") || a.equals("key") || a.equals("langRef")
                         || a.equals("addCodesToCS") ){
                      continue;
                   }
                   String v = ss.getAttrVal(a);
                   vsj.put(a,v);
                }
                IteratorCOB<Code> codes = ss.iteratorCodes();
                // A fresh map per scheme set keeps its compose and includes apart from those of
                // other scheme sets.
                addCodes(new HashMap<String,JSONObject>(),vsj,codes,(CodeObject) ss);
                fhirObj.update(vsj);
            } catch (JSONException e) {
			// A JSON failure ends the whole loop, so scheme sets after the failing one are not
			// sent.
			throw new SException(
	           SExceptionInfoCDR.UnableToCreateJsonObj
                  , e.getMessage()
                  ,ToFHIRValueSet.class.getSimpleName()
                  , e
                 );
            }
        }//-- scheme sets

    }//----------------------------------------

    /**
     * Builds the CodeSystem resource for csy and sends a ValueSet for each value set whose code
     * system equals csy. The CodeSystem gets concepts only from those value sets, so a code system
     * with no matching value set is sent with no concepts.
     */
    private void udpateSystem(SchemeSetSystem cs, CodeSystem csy, XdsFHIRObj fhirObj, STL stl) throws SException {
        JSONObject csj = new JSONObject();
	boolean update = true;
	try {
            // codeMap lives for the whole call, so a code listed by several value sets of this
            // code system is added to the CodeSystem once.
            Map<String,JSONObject> codeMap = new HashMap<>();
            String idv = csy.getCS().getKey() + "_" + csy.getKey();
	    csj.put("resourceType", "CodeSystem");
	    csj.put("id", idv);
	    csj.put("purpose", csy.getCS().getName());
	    csj.put("name", csy.getAttrVal("name", csy.getDisplay()));
	    csj.put("title", csy.getDisplay());
	    csj.put("status", csy.getAttrVal("status", csy.isActive() ? "active" : "retired"));

            Iterator<String> attr = csy.getAttributes().keySet().iterator();
            while(attr.hasNext()){
                String a = attr.next();
                // Unlike the ValueSet filters, langRef and addCodesToCS are copied here.
                if(a.equals("code")|| a.equals("display")||a.equals("name")
                         || a.equals("status") || a.equals("key") ){
                      continue;
                }

                String v = csy.getAttrVal(a);
                csj.put(a,v);
            }
            JSONObject id = new JSONObject();
            // The identifier carries only a value, with no system, unlike the ValueSet
            // identifiers.
            id.put("value", csy.code());
            csj.put("identifier", id);
            
            //-- update valuesets
            IteratorCOB<ValueSet> valueSets = cs.iteratorValueSet();
            for(ValueSet vs : valueSets){
                // A value set without a code system is skipped. The remaining value sets are
                // still checked.
                if(vs.getCodeSystem() == null){
                   stl.warn("code system of value set is null - unable to select codeSystem");
                   continue;
                }
                if(vs.getCodeSystem().equals(csy)){
                     stl.debug("found VS '" + vs.getKey() + "' for CS :" + idv + ", with :" + vs.getChilds().size() + " codes");

                     JSONObject vsj = new JSONObject();
                     String idvs = vs.getCS().getKey() + "_" + vs.getKey();
		     vsj.put("resourceType", "ValueSet");
		     vsj.put("id", idvs);
		     vsj.put("purpose", vs.getCS().getName());
		     vsj.put("name", vs.getAttrVal("name", vs.getDisplay()));
		     vsj.put("title", vs.getDisplay());
		     vsj.put("status", vs.getAttrVal("status", vs.isActive() ? "active" : "retired"));
		     JSONObject idjvs = new JSONObject();
		     idjvs.put("system", vs.getCS().getName());
		     idjvs.put("value", vs.getKey());
		     vsj.put("identifier", idjvs);

                     attr = vs.getAttributes().keySet().iterator();
                     while(attr.hasNext()){
                        String a = attr.next();
                          if(a.equals("code")|| a.equals("display")||a.equals("name")
                           || a.equals("status") || a.equals("key") || a.equals("langRef")
                           || a.equals("addCodesToCS") ){
                        continue;
                      }
                      String v = vs.getAttrVal(a);
                      vsj.put(a,v);
		     }
                     IteratorCOB<Code> codes = vs.iteratorCodes();

                     //-- add all codes also to code system
                     addCodes(codeMap,csj,codes,csy);
                     // The first pass reads through the iterator; reset is called between the
                     // passes so the ValueSet pass can read the same codes.
                     codes.reset();
                     // The ValueSet pass gets its own fresh map, so includes are grouped per value
                     // set, not across them.
                     addCodes(new HashMap<String,JSONObject>(),vsj,codes,vs);

                     fhirObj.update(vsj);
                }
            }//-- for valueSets
        }  catch (JSONException e) {
			throw new SException(
              SExceptionInfoCDR.UnableToCreateJsonObj
                      , e.getMessage()
                    ,ToFHIRValueSet.class.getSimpleName()
                    , e
                 );
	}
        // Reached only after every matching value set was sent. It is not reached after a
        // JSONException.
        fhirObj.update(csj);
     }//-----------------------------

    //-- build COB codes to json
    private void addCodes(Map<String,JSONObject> mapStore, JSONObject json, IteratorCOB<Code> codes, CodeObject cob) throws JSONException {
       // Each code becomes one concept with code, display, definition only for a CodeSystem owner,
       // and every other attribute except the excluded keys; where it goes depends on whether cob
       // is a CodeSystem, ValueSet or SchemeSet, and for any other kind the concept is built but
       // not placed.
       for(Code code : codes){
            JSONObject concept = new JSONObject();
            concept.put("code", code.getCode());
            concept.put("display", code.getDisplay());
            if(cob instanceof CodeSystem){
               concept.put("definition", code.getAttrVal("definition"));
            }
            Iterator<String> attr = code.getAttributes().keySet().iterator();
            while(attr.hasNext()){
                String a = attr.next();
                if(a.equals("code")|| a.equals("display")||a.equals("definition")
                        || a.equals("key") || a.equals("elemName")){
                      continue;
                }
                String v = code.getAttrVal(a);
                concept.put(a,v);
            }
            //-- add codes on parent levels
            if(cob instanceof CodeSystem){
               //-- skip codes already added to the code system
                JSONObject c  = mapStore.get(code.getCode());
                // Only the first concept for a code is kept: value sets listing A,B and then B,C
                // leave the CodeSystem with A, B, C.
                if(c == null) {
                    json.append("concept", concept);
                    mapStore.put(code.getCode(),concept);
                }
            }//--- is code system
            else if(cob instanceof ValueSet){
			// The include is looked up by the code's own system code; when none is found, a
			// compose with lockedDate, inactive and one include holding system and version is put
			// on the resource, replacing any compose already there, and the include is stored
			// under the value set's code-system code.
			JSONObject include  = mapStore.get(code.codeSystem().code());
			if(include == null){
				JSONObject compose = new JSONObject();
				compose.put("lockedDate", cob.getAttrVal("lockedDate"));
	                        compose.put("inactive", cob.getAttrVal("inactive"));
				include = new JSONObject();
				include.put("system", code.codeSystem().code()); 
				include.put("version", code.codeSystem().version()); 
				compose.append("include", include);
				mapStore.put(((ValueSet)cob).getCodeSystem().code(),include);
				json.put("compose", compose);
			}
			include.append("concept", concept);
	      }//-- is valueSet
	      else if(cob instanceof SchemeSet){
			// A scheme set has one compose, kept in the map under the key compose, and one include
			// per code system of its codes, so codes from systems X and Y end up in two includes.
			JSONObject compose  = mapStore.get("compose");
			if(compose == null){
                            compose = new JSONObject();
	                    compose.put("lockedDate", cob.getAttrVal("lockedDate"));
        		    compose.put("inactive", cob.getAttrVal("inactive"));
	                    json.put("compose", compose);
                            mapStore.put("compose",compose);
			}
			JSONObject include  = mapStore.get(code.codeSystem().code());
			if(include == null){
                              include = new JSONObject();
                              include.put("system", code.codeSystem().code());
                              include.put("version", code.codeSystem().version());
                              compose.append("include", include);
                              mapStore.put(code.codeSystem().code(),include);
			}
			include.append("concept", concept);
		
	     }//--- is schemeSet
        }//--- for codes
    }//--------------------------

    public static void main(String[] args) throws CodeSystemException, SException, JSONException {
        STLSysOut out = new STLSysOut();
        // The incoming arguments are replaced by a fixed list of code-system directories, so
        // command-line values are ignored; each is exported in turn against the same REST
        // endpoint.
        args = "CDA,ErrorCodes,XdsCodes,A2R2Codes,GeoAdminUnits,PatientDemographics".split(",");
        for(String cs : args ) {
            new ToFHIRValueSet((STL)out, cs, new WSEImpl("http://host.example:8081/CDR/REST"));
        }
        // An SException from any directory stops the run before later directories; otherwise the
        // JVM is ended explicitly here.
        System.exit(0);
    }
}
