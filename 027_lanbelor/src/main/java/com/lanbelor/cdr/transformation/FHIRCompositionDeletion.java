/*
 * Deletes a FHIR Composition together with every resource reachable from it through "reference"
 * values, using the FHIR REST server given by objCDRUrl. deleteCompositionAndReferences drives the
 * run. clear resets the shared state, and searchComposition fetches the Composition and its
 * references. searchAll then keeps batch-reading newly found references until none are left.
 * deleteComposition queues one batch delete per collected reference, and submitBatch sends them
 * all. While walking each JSON answer, collect and handleCollect gather reference strings and also
 * index every resource by id and by resourceType. doNotSearchAgain, allCompositionRefs, both maps
 * and clientWrite persist between calls, so a run has to start with clear.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentDescriptions;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FHIRCompositionDeletion
{
   private WSE objCDRUrl = null; 
   private STL objSTL = null; 
   /**
    * References already batch-read or queued for deletion. searchReferences skips these, which is
    * what lets the searchAll loop end.
    */
   private Set<String> doNotSearchAgain  = new HashSet<String>(); 
   /**
    * Resources seen in any answer, keyed by bare id without the type. Equal ids of different types
    * therefore share one entry, and the later one wins.
    */
   private Map<String, JSONObject> jsonIdMap = new HashMap<String, JSONObject>();
   /**
    * Resources grouped per resourceType. An object is appended only when its id was new to
    * jsonIdMap, so each list holds the first object seen for each id.
    */
   private Map<String, List<JSONObject>> jsonTypeMap = new HashMap<String, List<JSONObject>>();
   /**
    * Every reference found so far. searchAll grows it transitively, and deleteComposition adds the
    * Composition itself before deletion.
    */
   private Set<String> allCompositionRefs = new HashSet<String>(); 
   /**
    * Batch client for deletes. initWriteClient creates it lazily, and clear drops it so each run
    * starts a fresh batch.
    */
   private FHIRRestClient clientWrite = null;

 
   public FHIRCompositionDeletion(STL objSTL, WSE objCDRUrl)
   {
      this.objCDRUrl = objCDRUrl;  
      this.objSTL = objSTL; 
   }
   public void deleteCompositionAndReferences( String strID ) throws Exception
   {
      // Prints to stdout the elapsed milliseconds between now and the Long value of
      // objSTL.getCreaDate(); the same is printed at two later points.
      System.out.println("<SpeedPoint> start deleteCompositionAndReferences :" + (System.currentTimeMillis() - ((Long) objSTL.getCreaDate().value()).longValue()) + ".ms");
      // Without this reset, refs in doNotSearchAgain from an earlier run would be skipped and
      // stale references would be deleted again.
      clear();
      searchComposition(strID);
      compositionPrint();
      deleteComposition(true);
      System.out.println("<SpeedPoint> deleteCompositionAndReferences start submitBatch :" + (System.currentTimeMillis() - ((Long) objSTL.getCreaDate().value()).longValue()) + ".ms");
      submitBatch();
      System.out.println("<SpeedPoint> deleteCompositionAndReferences submitBatch done :" + (System.currentTimeMillis() - ((Long) objSTL.getCreaDate().value()).longValue()) + ".ms");
   }
   
   private void searchComposition(String compositionID) throws Exception
   {
      // The search answer is a Bundle. collect skips the Bundle itself but indexes each
      // Composition inside it and gathers their references.
      FHIRRestClient.FHIRRestRsp rsp = search("Composition", "_id="+compositionID );
      Set<String> refs = getReferences(rsp.jsonData());
      // The Composition type passed here is only used for refs without a slash in
      // searchReferences.
      searchAll(refs, "Composition");
   }
   
   
   private void compositionPrint() throws Exception
   {
     // This is only diagnostic. Any failure, such as several Compositions in resourceForType or a
     // Composition without subject, is logged as a warning and the deletion goes on.
     try 
     { 
       if( objSTL.shouldLog().trace() )
       {
         JSONObject composition = resourceForType("Composition");
         if( composition != null )
         {
            objSTL.trace("allCompositionRefs :" + allCompositionRefs ); 
            objSTL.trace("found patients :" + (resourcesForType("Patient") != null ? resourcesForType("Patient").size() : "0") );
            objSTL.trace("found compositions :" + (resourcesForType("Composition") != null ? resourcesForType("Composition").size() : "0") );
            objSTL.trace("found DiagnosticReport :" + (resourcesForType("DiagnosticReport") != null ? resourcesForType("DiagnosticReport").size() : "0") );
            objSTL.trace("found observations :" + (resourcesForType("Observation") != null ? resourcesForType("Observation").size() : "0") );
            objSTL.trace("found organization :" + (resourcesForType("Organization") != null ? resourcesForType("Organization").size() : "0") );
            objSTL.trace("found Practitioner :" + (resourcesForType("Practitioner") != null ? resourcesForType("Practitioner").size() : "0") );
            objSTL.trace("found Device :" + (resourcesForType("Device") != null ? resourcesForType("Device").size() : "0") );
            objSTL.trace("composition ID :" +  composition.get("id")  ); 
            String patientRef = ((JSONObject)composition.get("subject")).getString("reference");
            objSTL.trace("composition Subject :" + patientRef  );  
         }
         else
            objSTL.trace("no composition found "  ); 
       }
     } 
     catch( Exception e )
     {
       objSTL.warn("Unable to print composition details for deletion.",e);
     }
   }

   public void searchAll(Set<String> refs, String resource )  throws Exception
   {
      // An empty start set leaves allCompositionRefs empty, so afterwards only the Composition
      // itself is deleted.
      if( refs.size() > 0 )
      {
         allCompositionRefs.addAll(refs);
         // Each pass reads only refs not yet read and adds the references found in the answers.
         // Example: refs {Patient/1, Observation/2}; pass one reads both and finds Practitioner/3;
         // pass two reads only Practitioner/3; pass three has nothing new and returns.
         while( true )
         {
            JSONObject allCompositionRefsJson = searchReferences(allCompositionRefs, resource);
            if( allCompositionRefsJson == null )
            {
               objSTL.debug("no more refs available");
               return;
            }
            allCompositionRefs.addAll(getReferences(allCompositionRefsJson)); 
         }
      }
   }
   public void deleteComposition( boolean alsoDeleteComposition ) throws Exception
   {
      // Composition ids are taken from jsonTypeMap and put into Type/id form so deleteReferences
      // can split them.
      if( alsoDeleteComposition )
      {
         List<JSONObject> cs = resourcesForType("Composition");
         if( cs != null )
           for( JSONObject c : cs )
             allCompositionRefs.add( "Composition/" + c.getString("id") );
      }
      deleteReferences(allCompositionRefs);
  }

  
    
   private Set<String> getReferences(JSONObject json ) throws JSONException
   {
      Set<String> refs =  new HashSet<String>();
      // The key pattern "reference" must match a whole key name, while the value pattern ".*"
      // accepts every value.
      collect(refs, json, "reference", ".*");
      return refs;
   }
   
   private void collect(Set<String> list, JSONObject json, String atr, String val ) throws JSONException
   {
      if( json == null )
         return;
         
      String id = (String) json.get("id", false);
      String resourceType = (String) json.get("resourceType", false) ;
      // Bundle and OperationOutcome wrappers, and objects without resourceType such as nested
      // elements, are walked but never indexed.
      if( resourceType != null && !resourceType.equals("Bundle") && !resourceType.equals("OperationOutcome") )
      {
        objSTL.trace("add resourceType :" + resourceType + " with ID :" + id );
        Object object =  jsonIdMap.put(id, json ); 
        List<JSONObject> res = jsonTypeMap.get(resourceType);
        if( res == null )
        {
           res = new ArrayList<JSONObject>();
           jsonTypeMap.put(resourceType, res);
        }
        // put returns the previous entry for this id. A non-null result means the id was already
        // indexed, so the type list is not extended again.
        if( object == null )
          res.add(json); 
      }
            
      // Every key is walked, not only matching ones, so references at any depth and resources
      // inside Bundle entries are reached.
      JSONArray names = json.names();
      for( int i = 0; i< names.length(); i++ )
      {
         String name = names.get(i) + "";
         boolean atrMatch = false;  
         // atrMatch only marks scalar values under this key; objects under a matching key are
         // walked as usual.
         if( name.matches(atr) )
           atrMatch = true; 
         handleCollect( list, json.get(names.get(i) + ""), atr, val, atrMatch, resourceType );
      }  
   }
   
   /**
    * Dispatches one JSON value. Objects go back to collect, arrays are walked element by element,
    * nested arrays keep the key's atrMatch, and scalars are added when the key matched. A scalar
    * without a slash gets the enclosing object's resourceType as prefix: "7" inside an Observation
    * becomes "Observation/7", while "Patient/1" stays as is.
    */
   private void handleCollect(Set<String> list, Object obj, String atr, String val, boolean atrMatch, String resourceType ) throws JSONException
   {
      if( obj instanceof JSONArray )
      {
         for( int j = 0; j < ((JSONArray) obj).length(); j++ )
         {
             Object obj2 = ((JSONArray) obj).get(j);
             if( obj2 instanceof JSONObject )
                collect(list,  (JSONObject) obj2, atr, val); 
             else  if( obj2 instanceof JSONArray )
                handleCollect(list, obj2, atr, val, atrMatch, resourceType); 
             else if( atrMatch )
             {
               if( val == null ||  (obj2 + "").matches( val ) )
               {
                  obj2 = ( (obj2 + "").indexOf("/") == -1 ? (resourceType  + "/" + obj2) : obj2 );
                  list.add(obj2 + ""); 
               }
             }
         }
      }
      else if( obj instanceof JSONObject )
         collect( list,  (JSONObject) obj, atr, val ); 
      else if( atrMatch )
      {
        if( val == null ||  (obj + "").matches( val ) )
        {
           obj = ( (obj + "").indexOf("/") == -1 ? (resourceType + "/" + obj) : obj );
           list.add(obj + ""); 
        }
      }
   }

   /**
    * Expects at most one resource of the type. It returns null when there is none and throws when
    * there are several.
    */
   private JSONObject resourceForType(String type) throws Exception
   {
      List<JSONObject> list = jsonTypeMap.get(type);
      if( list == null )
         return null;
      if( list.size() > 1 )
         throw new Exception("more than one resources found"); 
      return list.get(0);  
   }
   private List<JSONObject> resourcesForType(String type)
   {
      return jsonTypeMap.get(type);
   }
   
   /**
    * Accepts "Type/id" or a bare id. "Patient/5" looks up "5", because jsonIdMap is keyed by bare
    * id.
    */
   public JSONObject resourceForId(String id)
   {
      String[] args = id.split("/"); 
      return jsonIdMap.get(args.length == 1 ? id : args[1]);  
   }
   
   /**
    * Marks each ref in doNotSearchAgain and queues one delete per ref in the single write batch.
    * An empty set queues nothing, so no write client is made and submitBatch sends nothing.
    */
   private void deleteReferences(Set<String> refs)  throws SException, JSONException
   {
      if( refs.size() == 0 )
      {
          objSTL.trace("no refs found - nothing to delete"  );
          return;
      }
    
      for( String ref : refs )
      {
          doNotSearchAgain.add(ref);
          // Refs must contain a slash here; a ref without one leaves args with one element, and
          // args[1] throws.
          String[] args = ref.split("/");
    
          initWriteClient();
          
          clientWrite.addDeleteResource(args[0], args[1]);
      }
   }
   
   /**
    * Creates the write client once and opens its batch at once, so every delete of the run lands
    * in the same batch.
    */
   private void initWriteClient() throws SException
   {
      if( clientWrite == null )
      {
        objSTL.trace("initClient and startBatch");
        clientWrite = new FHIRRestClient( objCDRUrl, objSTL, "", null , true); 
        clientWrite.startBatch(); 
      }
   }
   /**
    * Returns null when no delete was queued, otherwise the server answer for the batch.
    */
   private JSONObject submitBatch() throws SException
   {
      if( clientWrite == null )
      {
        objSTL.trace("clientWrite is null - nothing to submit");
        return null; 
      }
      return  clientWrite.submitBatch();
   }

   /**
    * Builds a fresh read batch from the refs not yet in doNotSearchAgain and returns its answer.
    * It returns null when refs is empty or every ref was already read, and that null ends the
    * searchAll loop.
    */
   private JSONObject searchReferences(Set<String> refs, String optResource ) throws Exception
   {
            
      objSTL.trace("searchReferences :" + refs );
      if( refs.size() == 0 )
      {
          objSTL.trace("no refs found - nothing to search"  );
          return null;
      }
    
      //* batch search resources
      FHIRRestClient client = new FHIRRestClient( objCDRUrl, objSTL, "", null , true); 
      client.startBatch(); 
    
      boolean added = false;
      for( String ref : refs )
      {
          // The first slash segment and then the second one, or optResource when there is no
          // slash, go to addReadResource in that order.
          String[] args = ref.split("/");
          String id = args[0];
          String resource = args.length > 1 ? args[1] : optResource;
          if( doNotSearchAgain.contains(ref) )
          {
            objSTL.trace("doNotSearchAgain for " + ref );
            continue; // do not check whole collection again
          }
          added = true;
          // Marking the ref before the batch is sent keeps it from being requested again in any
          // later pass.
          doNotSearchAgain.add(ref);
          client.addReadResource(id, resource, null, null);
      }
      return  added ? client.submitBatch() : null;
   }
   
   public FHIRRestClient.FHIRRestRsp search(String resource, String query ) throws SException , JSONException
   {
      // Each search uses its own client, and the full answer is logged as plain text at TRACE
      // level.
      FHIRRestClient client = new FHIRRestClient(objCDRUrl, objSTL , "", null , true);
      FHIRRestClient.FHIRRestRsp rsp = client.search(resource, query);
      objSTL.addContent(STLLevel.TRACE,new STLContentString(rsp.toString(true,true), STLContentDescriptions.PlainText));
      return rsp;
   }
   
   /**
    * Must run before a new deletion on the same instance; deleteCompositionAndReferences calls it
    * first.
    */
   public void clear() 
   {
      doNotSearchAgain.clear();
      jsonIdMap.clear();
      jsonTypeMap.clear();
      allCompositionRefs.clear();
      clientWrite = null; 
   }
   
}
