/*
 * Serves document queries and retrievals from a FHIR server through the XDS plugin interface. A
 * query turns the request's custom arguments into a DocumentReference search, follows "next" links
 * until every page is read, and maps each DocumentReference into a DocumentClientDto whose loader
 * URI points at the document's binary. A retrieval reads a Binary by URL and streams its bytes to
 * a listener. Both public entry points go through wrapper fields whose exec overrides forward to
 * the protected underscore methods. The FHIR client for each call is looked up by consumer name in
 * the handler configuration.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.DateClientParam;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.NumberClientParam;
import ca.uhn.fhir.rest.gclient.StringClientParam;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.xdsconsumer.NonKisConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGrouping;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.generalpurpose.utils.url.UrlTool;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Resource;

public class NonKisQueryHandler extends EhrBasePluginHandler<NonKisConsumerEBPCfg>{
  public static final String HANDLER_NAME = NonKisQueryHandler.class.getSimpleName();

  @Override
  protected String getHandlerName(){
    return HANDLER_NAME;
  }
  
  @Override
  protected Component getLicenseProfile(){
    // Ties this handler to the XDS_b license component.
    return Component.XDS_b;
  }
  
  public EhrXdsQRsp queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException{
    return (EhrXdsQRsp) this.queryDocument.execBase(request, connectionContext, stl);
  }
  /**
   * Both exec overloads forward to _queryDocument, and the one without a context passes null; this
   * works because _queryDocument never reads connectionContext.
   */
  private SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq> queryDocument = new SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq>(this, "queryDocument"){
    @Override
    protected EhrXdsQRsp exec(EhrXdsQArgsReq request, STLSoap stl) throws Exception{
      return _queryDocument(request, null, stl);
    }
    @Override
    protected EhrXdsQRsp exec(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception{
      return _queryDocument(request, connectionContext, stl);
    }
  };
  
  protected EhrXdsQRsp _queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception{
    FhirClient fhirClient = this.getCfg().getFhirClientForName(request.getXdsConsumer());
    log.info("FhirDocumentQueryHandler._queryDocument usedFhirClient: " + fhirClient.getKey());
    IGenericClient iclient = fhirClient.createClient();
    // The interceptor is registered on this client instance before the search is built, so it
    // covers the first search and every later page load, since all of them use iclient.
    fhirClient.registerCustomClientInterceptor(iclient, HANDLER_NAME, log);
    IQuery<IBaseBundle> query = iclient.search().forResource(DocumentReference.class);
    
    HashMap<String, String> queryArguments = request.getQueryArguments().getCustomQueryArguments();
    if(queryArguments != null){
      // The year bounds are removed from the map so the loop below does not also send them as
      // string matches.
      String von = queryArguments.remove("nonkis-jahrvon");
      String bis = queryArguments.remove("nonkis-jahrbis");
      
      // With both bounds the two conditions form a closed range on nonkis-datum; for example
      // von=2018 and bis=2019 give nonkis-datum >= 2018 and nonkis-datum <= 2019. The year strings
      // are passed through without date conversion.
      if(von != null && bis != null){
        query.and(new DateClientParam("nonkis-datum").afterOrEquals().day(von));
        query.and(new DateClientParam("nonkis-datum").beforeOrEquals().day(bis));
      }else{
        if(von != null){
          query.and(new DateClientParam("nonkis-datum").afterOrEquals().day(von));
        }else if(bis != null){
          query.and(new DateClientParam("nonkis-datum").beforeOrEquals().day(bis));
        }
      }
      
      // Each remaining key picks its parameter type by prefix: nonkis-datum keys become date
      // parameters, nonkis-nummer keys become number parameters, and any other key becomes a
      // string match.
      for(Iterator<String> it = queryArguments.keySet().iterator(); it.hasNext();){
        String key = it.next();
        String value = queryArguments.get(key);
        
        if(key.startsWith("nonkis-datum")){
          if(key.equals("nonkis-datumvon")){
            // Here the key itself is the parameter name, unlike the year filters above. Values are
            // converted from dotted form, so 01.03.2019 is sent as 2019-03-01.
            query.and(new DateClientParam(key).afterOrEquals().day(this.toFhirDate(value)));
          }else if(key.equals("nonkis-datumbis")){
            query.and(new DateClientParam(key).beforeOrEquals().day(this.toFhirDate(value)));
          }else{
            // Any other nonkis-datum key, including plain nonkis-datum, is matched exactly on the
            // converted day.
            query.and(new DateClientParam(key).exactly().day(this.toFhirDate(value)));
          }
        }else if(key.startsWith("nonkis-nummer")){
          if(key.equals("nonkis-nummervon")){
            // A lower and an upper number bound each compare against the document's own range
            // field of the same name.
            query.and(new NumberClientParam("nonkis-nummervon").greaterThanOrEqual().number(value));
          }else if(key.equals("nonkis-nummerbis")){
            query.and(new NumberClientParam("nonkis-nummerbis").lessThanOrEqual().number(value));
          }else{
            // a single number has to lie within the document's number range
            query.and(new NumberClientParam("nonkis-nummervon").lessThanOrEqual().number(value));
            query.and(new NumberClientParam("nonkis-nummerbis").greaterThanOrEqual().number(value));
          }
        }else{
          // All other keys are passed through as plain string matches with their value unchanged.
          query.and(new StringClientParam(key).matches().values(value));
        }
      }
    }
    
    // Execute query
    Bundle bundleDocumentReference = (Bundle) query.returnBundle(Bundle.class).execute();
    // Passing null makes parseDocuments start a new list. Each later page is appended to that same
    // list, so the result holds the entries of all pages.
    ArrayList<DocumentClientDto> documentList = this.parseDocuments(request, bundleDocumentReference, null);
    while(bundleDocumentReference.getLink("next") != null){
      bundleDocumentReference = (Bundle) iclient.loadPage().next(bundleDocumentReference).execute();
      documentList = this.parseDocuments(request, bundleDocumentReference, documentList);
    }
    
    // Construct response object
    PatientContentClientDto patientContent = new PatientContentClientDto();
    patientContent.setDocuments(documentList);
    
    EhrXdsQRsp response = new EhrXdsQRsp();
    response.setResponseData(patientContent);
    // The date groups come from a fresh DateGrouping and are not derived from the documents found.
    response.setDateGroups(new DateGrouping().getDateGroupList());
    return response;
  }
  
  /**
   * Builds the XDS timestamp form yyyyMMddHHmmss from a partial ISO date, filling missing parts
   * with the first day and noon.
   */
  private String toXDSDate(String dateValue){
    if(dateValue.length() == 4){
      return dateValue + "0101120000"; // 2019 -> 20190101120000
    }else if(dateValue.length() == 7){
      return dateValue.replace("-", "") + "01120000"; // 2019-01 -> 20190101120000
    }else if(dateValue.length() == 10){
      return dateValue.replace("-", "") + "120000"; // 2019-01-01 -> 20190101120000
    }else{
      // Other lengths only lose their hyphens, so a value that is already a full timestamp keeps
      // its digits.
      return dateValue.replace("-", "");
    }
  }
  
  /**
   * Converts dotted dates (MM.yyyy or dd.MM.yyyy) to ISO form by fixed positions, which assumes
   * two-digit day and month. Any other length is returned unchanged, so 1.1.2019 (8 characters) is
   * sent as it stands.
   */
  private String toFhirDate(String dateValue){
    if(dateValue.length() == 4){
      return dateValue; // 2019 -> 2019
    }else if(dateValue.length() == 7){
      return dateValue.substring(3, 7) + "-" + dateValue.substring(0, 2); // 01.2019 -> 2019-01
    }else if(dateValue.length() == 10){
      return dateValue.substring(6, 10) + "-" + dateValue.substring(3, 5) + "-" + dateValue.substring(0, 2); // 01.01.2019 -> 2019-01-01
    }else{
      return dateValue;
    }
  }
  
  /**
   * Reverses toFhirDate by fixed positions, turning ISO year-month or year-month-day strings back
   * into dotted form.
   */
  private String fromFhirDate(String dateValue){
    if(dateValue.length() == 4){
      return dateValue; // 2019 -> 2019
    }else if(dateValue.length() == 7){
      return dateValue.substring(5, 7) + "." + dateValue.substring(0, 4); // 2019-01 -> 01.2019
    }else if(dateValue.length() == 10){
      return dateValue.substring(8, 10) + "." + dateValue.substring(5, 7) + "." + dateValue.substring(0, 4); // 2019-01-01 -> 01.01.2019
    }else{
      return dateValue;
    }
  }
  
  /**
   * Appends to the given list, or to a new one when it is null, and returns it so the caller can
   * carry the list across pages. Bundle entries that are not DocumentReference resources are
   * skipped.
   */
  private ArrayList<DocumentClientDto> parseDocuments(EhrXdsQArgsReq request, Bundle bundleDocumentReference, ArrayList<DocumentClientDto> documentList) throws Exception{
    if(documentList == null){
      documentList = new ArrayList<DocumentClientDto>();
    }
    
    if(bundleDocumentReference != null){
      List<Bundle.BundleEntryComponent> bundleEntries = bundleDocumentReference.getEntry();
      
      if(bundleEntries != null){
        for(Bundle.BundleEntryComponent bundleEntry: bundleEntries){
          Resource resource = bundleEntry.getResource();
          
          if(resource instanceof DocumentReference){
            DocumentReference documentReference = (DocumentReference)resource;
            
            DocumentClientDto documentMetadata = new DocumentClientDto();
            // The resource id serves as both unique id and UUID. Size, repository id, visibility,
            // handling type and status are fixed values, because the FHIR resource carries no XDS
            // registry metadata for them.
            documentMetadata.setUniqueId(documentReference.getId());
            documentMetadata.setUUID(documentReference.getId());
            documentMetadata.setSize(0L);
            documentMetadata.setRepositoryUniqueId("1234567890");
            documentMetadata.setFlagVisible();
            documentMetadata.setDocHandlingType(0);
            documentMetadata.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
            
            // Only the first content attachment is used. In HAPI, getContentFirstRep adds an empty
            // element when there is none, so mimeType and url can be null here.
            String mimeType = documentReference.getContentFirstRep().getAttachment().getContentType();
            String url = documentReference.getContentFirstRep().getAttachment().getUrl();
            
            documentMetadata.setMimeType(mimeType);
            // The loader URI carries the URL-encoded mime type and binary URL, so the loader
            // servlet can later fetch the content without this metadata.
            documentMetadata.setLoaderUri("LoaderServlet?Act=fhirBinary&mimeType=" + UrlTool.encodeUrl(mimeType, "UTF-8") + "&docUri=" + UrlTool.encodeUrl(url, "UTF-8"));
            if(request.getXdsConsumer() != null){
              documentMetadata.setUsedXdsCons(request.getXdsConsumer());
              // Recording the consumer on the document and in the URI lets _retrieveDocument pick
              // the same FHIR client later. This value is appended without URL encoding.
              documentMetadata.setLoaderUri(documentMetadata.getLoaderUri() + "&usedXdsCons=" + request.getXdsConsumer());
            }
            
            // Custom slots come from sub-extensions of this extension: each sub-extension's url is
            // the slot name, and its primitive value is the slot value.
            Extension customSlots = documentReference.getExtensionByUrl("http://www.lknoe.at/fhir/StructureDefinition/non-kis");
            if(customSlots != null){
              List<Extension> slotList = customSlots.getExtension();
              if(slotList != null){
                documentMetadata.setCustomSlotMap(new ArrayList<CustomSlotClientDto>());
                for(Extension slot: slotList){
                  String slotName = slot.getUrl();
                  // Sub-extensions without a primitive value produce null here and are skipped by
                  // the check below.
                  String slotValue = slot.getValueAsPrimitive() != null ? slot.getValueAsPrimitive().getValueAsString() : null;
                  
                  if(slotName != null && slotValue != null){
                    CustomSlotClientDto customSlot = new CustomSlotClientDto();
                    customSlot.setName(slotName);
                    customSlot.setValue(new ArrayList<String>());
                    
                    // Date slots are stored in XDS timestamp form; for example nonkis-datum
                    // "2019-05" becomes "20190501120000". Only the slot named exactly nonkis-datum
                    // also sets the creation time.
                    if(slotName.startsWith("nonkis-datum")){
                      customSlot.getValue().add(this.toXDSDate(slotValue));
                      
                      if(slotName.equals("nonkis-datum")){
                        documentMetadata.setCreationTime(this.toXDSDate(slotValue));
                      }
                    }else{
                      customSlot.getValue().add(slotValue);
                    }
                    
                    documentMetadata.getCustomSlotMap().add(customSlot);
                  }
                }
              }
            }
            
            documentList.add(documentMetadata);
          }
        }
      }
    }
    
    return documentList;
  }
  
  public EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException{
    return (EhrXdsRetrRsp) this.retrieveDocument.execBase(request, retrieveListener, connectionContext, stl);
  }
  
  /**
   * Follows the same forwarding pattern as the query wrapper; _retrieveDocument also never reads
   * connectionContext.
   */
  private SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener> retrieveDocument = new SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener>(this, "retrieveDocument"){
    @Override
    protected EhrXdsRetrRsp exec(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, STLSoap stl) throws Exception{
      return _retrieveDocument(request, retrieveListener, null, stl);
    }
    
    @Override
    protected EhrXdsRetrRsp exec(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception{
      return _retrieveDocument(request, retrieveListener, connectionContext, stl);
    }
  };
  
  protected EhrXdsRetrRsp _retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception{
    FhirClient fhirClient = null;
    // The client is chosen in this order: the consumer named in the request, then the consumer
    // recorded on the document when it was queried, then the configuration's lookup for null.
    if(request.getXdsConsumer() != null){
      fhirClient = this.getCfg().getFhirClientForName(request.getXdsConsumer());
    }else if(request.getRequestData().getUsedXdsCons() != null){
      fhirClient = this.getCfg().getFhirClientForName(request.getRequestData().getUsedXdsCons());
    }else{
      fhirClient = this.getCfg().getFhirClientForName(null);
    }
    
    log.info("FhirDocumentQueryHandler._retrieveDocument usedFhirClient: " + fhirClient.getKey());
    
    IGenericClient iclient = fhirClient.createClient();
    fhirClient.registerCustomClientInterceptor(iclient, HANDLER_NAME, log);
    // The Binary is read by the URL stored in the request data rather than by resource id.
    Binary binary = iclient.read().resource(Binary.class).withUrl(request.getRequestData().getUri()).execute();
    
    // The full binary content is held in memory and handed to the listener as a stream. The
    // returned response is empty because the content reaches the caller only through the listener.
    retrieveListener.loadDocument(new ByteArrayInputStream(binary.getContent()));
    return new EhrXdsRetrRsp();
  }
}
