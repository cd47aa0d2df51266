package com.lanbelor.archive.client;

import com.lanbelor.archive.client.extractor.ConversionUtils;
import com.lanbelor.archive.client.extractor.DocumentExtractor;
import com.lanbelor.archive.client.soap.FindGenericDocumentCreator;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.generalpurpose.utils.thread.pool.FixedThreadPool;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;

import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * The Generic document finder class.
 */
public class GenericDocumentFinder extends ArchiveClient
{
  //--------------------------------------------------------------------------------------------------------------------
  // Attributes
  
  /**
   * Shared thread pool of the finder.
   */
  public static FixedThreadPool THREAD_POOL = new FixedThreadPool("GenericDocumentFinderPool", 5, 10, Integer.MAX_VALUE, true);
  
  /**
   * The max parallel queries.
   */
  private int maxParallelQueries = 1;
  
  //--------------------------------------------------------------------------------------------------------------------
  // Constructor
  
  /**
   * Instantiates a new Archive client.
   * 
   * @param endpoint the endpoint
   */
  public GenericDocumentFinder(WSE endpoint)
  {
    super(endpoint);
  }
  
  /**
   * Instantiates a new Archive client.
   * 
   * @param endpoint the endpoint
   * @param maxParallelQueries - The max parallel queries.
   */
  public GenericDocumentFinder(WSE endpoint, int maxParallelQueries)
  {
    // This overload always logs SOAP messages.
    this(endpoint, true, maxParallelQueries);
  }
  
  /**
   * Instantiates a new Archive client.
   * 
   * @param endpoint           the endpoint
   * @param logSoap            <code>true</code> if you want to log soap messages.
   * @param maxParallelQueries - The max parallel queries.
   */
  public GenericDocumentFinder(WSE endpoint, boolean logSoap, int maxParallelQueries)
  {
    super(endpoint, logSoap);
    // A value of 1 or less makes findDocuments query the containers one at a time on the calling
    // thread.
    this.maxParallelQueries = maxParallelQueries;
  }

  //--------------------------------------------------------------------------------------------------------------------
  // logic
  
  /**
   * Find Generic Documents for the given Filter parameters.
   * 
   * @param patientId   - The Patient Identifier, can be <code>null</code>.
   * @param createdFrom - The Document Created From time.
   * @param createdTo   - The Document Create To time.
   * @param modifiedFrom - The Document Modified From time.
   * @param modifiedTo   - The Document Modified To time.
   * @param unitNames   - The unit names that can be requested.
   * @param maxResults  - The Max results on each query.
   * @param stl         - The Debugger and Telemetry.
   * @return the list of Documents with the Metadata.
   * @throws SException - If something Happens.
   */
  public List<DocumentMetadata> findDocuments(String patientId, Temporal createdFrom, Temporal createdTo, Temporal modifiedFrom, Temporal modifiedTo, String[] unitNames, int maxResults, STLSoap stl) throws SException
  {
    // This is a two-step search. First the generic containers matching the filter are found, then
    // one query per container fetches its files. Each file becomes one DocumentMetadata built
    // together with its container element.
    List<DocumentMetadata> ret = new ArrayList<DocumentMetadata>();
    
    try
    {
      stl.info(DateTimeUtils.currentTime() + ": Creating SOAP and Sending to Archive");
      // ConversionUtils gets true for each lower bound (From) and false for each upper bound (To).
      SOAPMessage rsp = createAndSend(new FindGenericDocumentCreator(endpoint.url(), endpoint.userAuthentication().userName(), endpoint.userAuthentication().password(), patientId, ConversionUtils.toString(createdFrom, true), ConversionUtils.toString(createdTo, false), ConversionUtils.toString(modifiedFrom, true), ConversionUtils.toString(modifiedTo, false), unitNames, maxResults), stl);
      
      stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
      List<Element> returnElt = XMLUtils.getChildElements(XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "findGenericDocumentsResponse"), "return");
      // A missing list of return elements is reported as an empty archive response.
      if (returnElt == null)
      {
        throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved,
                             "Empty Response from Archive", "DocumentRetrieve");
      }
      stl.info(DateTimeUtils.currentTime() + ": Parsing Response Documents");
      
      stl.info(DateTimeUtils.currentTime() + ": " + returnElt.size() + " Documents returned.");
      
      stl.info(DateTimeUtils.currentTime() + ": Getting the Generic Files For ALL Containers");
      GenericFilesForContainer client = new GenericFilesForContainer(endpoint, logSoap);
      // Threads are used only when more than one container came back. A single container is
      // queried inline.
      if (maxParallelQueries > 1 && returnElt.size() > 1)
      {
        // Invoke by threads, for the multiple threads.
        MultiRunnableContainer<Element, List<Element>> threadContainer = new MultiRunnableContainer<Element, List<Element>>(maxParallelQueries, stl);
        
        for (Element containerElt : returnElt)
        {
          // Containers without a genericContainer id are skipped and only logged, so they add no
          // documents.
          String containerId = XMLUtils.extractElementContent(XMLUtils.getFirstChildElement(containerElt, "genericContainer"), "id");
          if (containerId != null)
          {
            stl.info(DateTimeUtils.currentTime() + ": Creating Generic File Query For Container: " + containerId);
            threadContainer.add(new BaseMultiRunnable<Element, List<Element>>("GenericContainer-" + containerId, containerElt, stl)
            {
              @Override
              public List<Element> exec(Element container) throws Throwable
              {
                // The same client is used by every worker thread.
                return client.findDocumentsPerContainer(containerId, stl);
              }
            });
          }
          else
          {
            stl.info(DateTimeUtils.currentTime() + ": containerId is NULL, No Generic File Query is created For Container");
          }
        }
        
        // Blocks until every container query has ended, before any result is read.
        threadContainer.waitForAll();
        
        // Get The Documents from the container
        for (BaseMultiRunnable<Element, List<Element>> thread : threadContainer)
        {
          List<Element> documents = thread.getRsp();
          // A container whose query produced no list adds nothing to the result.
          if (documents != null)
          {
            stl.info(DateTimeUtils.currentTime() + ": " + documents.size() + " Generic Files Returned For Container: " + thread.getThName());
            
            for (Element fileElt : documents)
            {
              ret.add(DocumentExtractor.extractGenericDocumentMetadata(thread.getRq(), fileElt));
            }
          }
        }
      }
      else
      {
        for (Element containerElt : returnElt)
        {
          String containerId = XMLUtils.extractElementContent(XMLUtils.getFirstChildElement(containerElt, "genericContainer"), "id");
          // Serial branch: the queries run one after another, and each container's files are added
          // in the order the containers were returned.
          if (containerId != null)
          {
            stl.info(DateTimeUtils.currentTime() + ": Creating Generic File Query For Container: " + containerId);
            List<Element> documents = client.findDocumentsPerContainer(containerId, stl);
            if (documents != null)
            {
              stl.info(DateTimeUtils.currentTime() + ": " + documents.size() + " Generic Files Returned For Container: " + containerId);
              
              for (Element fileElt : documents)
              {
                ret.add(DocumentExtractor.extractGenericDocumentMetadata(containerElt, fileElt));
              }
            }
          }
          else
          {
            stl.info(DateTimeUtils.currentTime() + ": containerId is NULL, No Generic File Query is created For Container");
          }
        }
      }
      
      stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");
    }
    catch (Exception e)
    {
      // An SException passes through unchanged. Anything else is wrapped as
      // DocumentRetrieveFailed, with the cause's message.
      if (e instanceof SException)
      {
        throw (SException) e;
      }
      else
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
      }
    }
    return ret;
  }
}
