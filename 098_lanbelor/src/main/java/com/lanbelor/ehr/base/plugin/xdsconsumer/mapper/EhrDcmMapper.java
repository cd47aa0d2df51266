/*
 * Turns a DICOM Key Object Selection document read from a stream into an XDS-I client tree of
 * studies, series, instances and frames, each frame carrying a loader URI. mapKosToDto first
 * collects frame numbers per SOP instance UID from the root ContentSequence, then walks the
 * evidence sequence and hangs those frames under each referenced instance. createFrame picks a
 * retrieve endpoint for each frame, either from the WADO settings of the configuration or from the
 * endpoint passed in, and builds either WADO or XDS-I loader parameters depending on the endpoint
 * URL prefix. Once an endpoint is resolved it is stored in retrieveEndpoint, which
 * getImageRetrieveEndpoint exposes.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.mapper;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.WADO;
import com.lanbelor.ehr.base.plugin.xdsconsumer.stl.STLContentDcmDataset;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.url.UrlTool;
import com.lanbelor.translog.log.obj.STLContentDescriptions;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIKosInfoClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Mapper that transforms a (KOS) DicomDataset into XdsClientDto objects.
 *
 */
public class EhrDcmMapper {

  /**
   * Contains all infos to wado/xdsi the images referred by this KOS.
   */
  private XdsConsumerEBPCfg xdsConsumerConfig = null;

  /**
   * Consumer name to set as usedXdsCons if retrieval is xdsi.
   */
  private String xdsConsumer = null;

  /**
   * Endpoint provided by CLD which has precedence over the consumer's provided endpoints.
   */
  private WSE retrieveEndpoint = null;

  /**
   * Creates an instance of EhrDcmMapper.
   *
   * @param xdsConsumerConfig The XdsConsumerEBP Configuration (WADO and XDSI)
   * @param xdsConsumer the xdsConsumers name
   */
  public EhrDcmMapper( XdsConsumerEBPCfg xdsConsumerConfig, String xdsConsumer ) {
    this.xdsConsumerConfig = xdsConsumerConfig;
    this.xdsConsumer = xdsConsumer;
  }

  /**
   * Creates an instance of EhrDcmMapper.
   *
   * @param retrieveEndpoint the endpoint that has been provided for this reference.
   * @param xdsConsumer the xdsConsumers name
   */
  public EhrDcmMapper( WSE retrieveEndpoint, String xdsConsumer ) {
    this.retrieveEndpoint = retrieveEndpoint;
    this.xdsConsumer = xdsConsumer;
  }


  /**
    * Converts the provided KOS (an input stream in DICOM format), which is first read
    * into a DICOM Dataset, to a XdsIClientDto.
    */
  public XdsIClientDto mapKosToDto( DocumentClientDto document, InputStream in, STLSoap soap ) throws Exception {
    // The start time is reused for three separately timed phases; each log line reports
    // milliseconds since the most recent reset.
    long start = System.currentTimeMillis();

    // read dicom dataset
    Dataset ds = DcmObjectFactory.getInstance().newDataset();
    // Reads the whole stream into the dataset; the stream is consumed here and cannot be re-read
    // by the caller.
    ds.readFile( in, null, -1 );
    // A stream that parses to no elements is rejected before any DTO is built, so callers never
    // get an empty tree.
    if( ds.isEmpty() ) {
      throw new EhrException( EhrExceptionCode.XDSCONS, "DataSet is empty" );
    }

    XdsIClientDto xdsIClient = new XdsIClientDto();

    // Top-level KOS header data is filled from the root dataset, with study description fallbacks
    // taken from the document.
    xdsIClient.setKosInfo( _createKosInfo( document, ds, soap ) );

    soap.info( "EhrDcmMapper._mapKosToDto: read KOS and converted to DataSet in " + (System.currentTimeMillis() - start) );
    // The full dataset is attached to the transaction log at trace level only.
    soap.addContent( STLLevel.TRACE, new STLContentDcmDataset( ds, STLContentDescriptions.DicomDataset ) );


    // The frame map must be built before the evidence loop, because every instance looks up its
    // frames in it by SOP instance UID.
    start = System.currentTimeMillis();
    // create the frames and their uris
    HashMap<String,ArrayList<XdsIFrameClientDto>> framesPerInstMap = _createXdsIFrames( ds, soap );
    // The map size is the number of distinct referenced instance UIDs, not the total number of
    // frames.
    soap.info( "EhrDcmMapper._mapKosToDto: created " + framesPerInstMap.size() + " XdsIFrameDto's in " +
      (System.currentTimeMillis() - start) );

    // process the CurrentRequestedProcedureEvidenceSequence
    start = System.currentTimeMillis();
    // vm gives the number of items in the sequence and is used as the loop bound below.
    int styCnt = ds.vm ( 4236149 /* CurrentRequestedProcedureEvidenceSequence */ );
    soap.info( "EhrDcmMapper._mapKosToDto: found " + styCnt + " CurrentRequestedProcedureEvidenceSequences" );
    XdsIStudyClientDto iStudy;
    XdsISeriesClientDto iSeries;
    XdsIInstanceClientDto iInst;
    XdsIFrameClientDto iFrame;

    Dataset currReqProcEvSeq;
    Dataset series;
    Dataset inst;

    String studyUID;
    String seriesUID;
    String retrieveAET = null;
    // Kept outside all loops, so a missing RetrieveAETitle in one series falls back to the last
    // one seen, even one from an earlier study. If the first series has none, the value stays
    // null.
    String lastNotNullRetAet = null;
    String instanceUID;
    String retrieveLocation;
    String styDsc;
    String mod;
    String serDsc;
    String serNr;
    String instNr;
    String sopClassUID;

    // The root PatientID is passed to every frame; it is not read again per study.
    String patient = ds.getString( 1048608 /* PatientID */ );
    soap.info( "EhrDcmMapper._mapKosToDto: PatientID= " + patient );





    for( int styLoop = 0; styLoop < styCnt; styLoop++ ) {

      soap.debug( "EhrDcmMapper._mapKosToDto: Mapping currReqProcEvSeq[" + styLoop + "]" );
      currReqProcEvSeq = ds.getItem( 4236149 /* CurrentRequestedProcedureEvidenceSequence */, styLoop );

      // create the studyInstanceUID
      studyUID = currReqProcEvSeq.getString( 2097165 /* StudyInstanceUID */ );
      soap.debug( "EhrDcmMapper._mapKosToDto: studyInstanceUID= " + studyUID );

      styDsc = currReqProcEvSeq.getString( 528432 /* StudyDescription */ );
      soap.debug( "EhrDcmMapper._mapKosToDto: studyDescription= " + styDsc );


      // create new study
      iStudy = new XdsIStudyClientDto();
      // The study is added to the client before its series are filled, so the objects are attached
      // to the tree while they are still being populated.
      iStudy.setStudyInstanceUID( studyUID );
      iStudy.setStudyDescription( styDsc );
      xdsIClient.addStudie( iStudy );

      // process Series
      int seqCnt = currReqProcEvSeq.vm ( 528661 /* ReferencedSeriesSequence */ );
      soap.debug( "EhrDcmMapper._mapKosToDto: found " + seqCnt + " RefSeriesSeq" );

      for( int serLoop = 0; serLoop < seqCnt; serLoop++ ) {
        soap.trace( "EhrDcmMapper._mapKosToDto: Mapping RefSeriesSeq[" + serLoop + "]" );
        series = currReqProcEvSeq.getItem( 528661 /* ReferencedSeriesSequence */, serLoop );


        // A series DTO is created and attached for every sequence item, even one without a
        // SeriesInstanceUID.
        iSeries = new XdsISeriesClientDto();
        iStudy.addSerie( iSeries );


        seriesUID = series.getString( 2097166 /* SeriesInstanceUID */ );
        soap.trace( "EhrDcmMapper._mapKosToDto: seriesInstanceUID= " + seriesUID );
        iSeries.setSeriesInstanceUID( seriesUID );

        mod = series.getString( 524384 /* Modality */ );
        soap.trace( "EhrDcmMapper._mapKosToDto: modality= " + mod );
        iSeries.setModality( mod );

        serDsc = series.getString( 528446 /* SeriesDescription */ );
        soap.trace( "EhrDcmMapper._mapKosToDto: seriesDescription= " + serDsc );
        iSeries.setSeriesDescription( serDsc );

        serNr = series.getString( 2097169 /* SeriesNumber */ );
        // Without a SeriesNumber, the zero-based loop index is used. For example, the third series
        // item with no number gets "2".
        if( serNr == null ) {
          serNr = "" + serLoop;
        }
        soap.trace( "EhrDcmMapper._mapKosToDto: seriesNr= " + serNr );
        // parseInt throws NumberFormatException for a non-numeric SeriesNumber, which aborts the
        // whole mapping.
        iSeries.setSeriesNumber( Integer.parseInt( serNr ) );

        retrieveAET = series.getString( 524372 /* RetrieveAETitle */ );
        soap.trace( "EhrDcmMapper._mapKosToDto: retrieveAET= " + retrieveAET );

        // The retrieve location is read from the series item by its numeric tag and later passed
        // to createFrame as the repository UID.
        int RetrieveLocationUID = 4251665;
          retrieveLocation = series.getString( RetrieveLocationUID );
        soap.trace( "EhrDcmMapper._mapKosToDto: retrieveLocation= " + retrieveLocation );

        // For example, series A with AET "X" followed by series B with no AET gives B the AET "X"
        // as well.
        if( retrieveAET != null ) {
          lastNotNullRetAet = retrieveAET;
        }
        else {
          soap.warn( "EhrDcmMapper._mapKosToDto: retrieveAET == null in CurrentRequestedProcedureEvidenceSeq/RefSeriesSeq "
            + "for seriesUID= " + seriesUID + " --> using lastNotNullRetAet: " + lastNotNullRetAet );
          retrieveAET = lastNotNullRetAet;
        }
        // The series gets the possibly inherited AET, and createFrame receives the same value.
        iSeries.setRetrieveAET( retrieveAET );

        // process Instances
        int instCnt = series.vm ( 528793 /* ReferencedSOPSequence */ );
        soap.trace( "EhrDcmMapper._mapKosToDto: found " + instCnt + " RefSOPSeq" );
        // Instances are numbered from their own index in the same way as series when
        // InstanceNumber is absent.
        for( int instLoop = 0; instLoop < instCnt; instLoop++ ) {
          soap.trace( "EhrDcmMapper._mapKosToDto: Mapping Instance[" + instLoop + "]" );
          inst = series.getItem( 528793 /* ReferencedSOPSequence */, instLoop );

          iInst = new XdsIInstanceClientDto();
          iSeries.addInstance( iInst );

          instanceUID = inst.getString( 528725 /* ReferencedSOPInstanceUID */ );
          soap.trace( "EhrDcmMapper._mapKosToDto: sopInstanceUID= " + instanceUID );
          iInst.setSOPInstanceUID( instanceUID );

          sopClassUID = inst.getString( 528720 /* ReferencedSOPClassUID */ );
          soap.trace( "EhrDcmMapper._mapKosToDto: sopClass= " + sopClassUID );
          iInst.setSOPClassUID( sopClassUID );

          instNr = inst.getString( 2097171 /* InstanceNumber */ );
          if( instNr == null ) {
            instNr = "" + instLoop;
          }
          soap.trace( "EhrDcmMapper._mapKosToDto: instanceNr= " + instNr );
          // A non-numeric InstanceNumber makes parseInt throw.
          iInst.setInstNr( Integer.parseInt( instNr ) );

          // The list taken from the map is attached to the instance as-is. If the same instance
          // UID appears under several series, they share the same frame objects, and those are
          // stamped again on each pass.
          ArrayList<XdsIFrameClientDto> iFrames = framesPerInstMap.get( instanceUID );
          // Instances that no ContentSequence item referenced get one new frame with number 1.
          // This list is not put into the map.
          if( iFrames == null ) {
            iFrame = new XdsIFrameClientDto();
            iFrames = new ArrayList<XdsIFrameClientDto>();
            iFrames.add( iFrame );
            // no ContentSeq entry for this instance: assume frame 1
            soap.warn( "EhrDcmMapper._mapKosToDto: No ContentSeq found for this SOPInstUID --> having no FrameNr !!" );
            iFrame.setFrameNr( 1 );
          }
          iInst.setFrames( iFrames );
          soap.trace( "EhrDcmMapper._mapKosToDto: Found " + iFrames.size() + " XdsIFrame(s) for this Instance" );

          Iterator<XdsIFrameClientDto> frameIt = iFrames.iterator();
          while( frameIt.hasNext() ) {
            iFrame = frameIt.next();
            soap.trace( "EhrDcmMapper._mapKosToDto: Creating LoaderUri for FrameNr= " + iFrame.getFrameNrIntValue() );

            // Every frame of the instance gets the same study, series, AET, retrieve location and
            // home community values.
            createFrame( iFrame, patient, studyUID, seriesUID, instanceUID, retrieveAET, retrieveLocation,
              document.getHomeCommunityId(), soap );

            soap.trace( "EhrDcmMapper._mapKosToDto: loaderUri= " + iFrame.getLoaderUri() );
          } // endwhile frameIt.hasNext
        } // end for instLoop
      } // end for serLoop
    } // end for styLoop

    soap.info( "EhrDcmMapper.mapKosToXdsIDto: mapped currReqProcEvSeq(s) in " + (System.currentTimeMillis() - start) );

    return xdsIClient;
  }


  /**
   * Fills identity fields on the given frame, then resolves an endpoint and adds WADO or XDS-I
   * loader data according to the endpoint URL prefix. The frame passed in is modified and also
   * returned.
   */
  private XdsIFrameClientDto createFrame( XdsIFrameClientDto iFrame, String patient, String study, String series, String instance, String aet, String repositoryUID,
    String homeCommunity, STLSoap soap )  throws Exception{


    iFrame.setPatientID( patient );

    iFrame.setStudyUID(study);
    iFrame.setSeriesUID(series);
    iFrame.setInstanceUID(instance);

    // default size, no full series scan
    iFrame.setRows(128);
    // Rows and columns are fixed at 128 for every frame, regardless of the image.
    iFrame.setColumns(128);
    iFrame.setFullSeriesScan(false);

    // Only non-null values are set, so values already on a reused frame are kept when the new
    // value is null.
    if( aet != null ) {
      iFrame.setRetrieveAET( aet  );
    }
    if( repositoryUID != null ) {
      iFrame.setRetrieveLocationUID( repositoryUID );
    }
    if( homeCommunity != null ) {
      iFrame.setHomeCommunityID( homeCommunity );
    }

    // Only when the mapper was built entirely from nulls: the frame keeps just its identity fields
    // and gets no URL or loader URI.
    if( retrieveEndpoint == null && xdsConsumerConfig == null && xdsConsumer == null ) {
      return iFrame;
    }

    // No endpoint provided by CLD. Try to get a default endpoint from this consumer's config
    WSE endpoint = retrieveEndpoint;
    // When a configuration is present it always wins: the endpoint is looked up afresh from the
    // WADO settings for each frame, even if one was already resolved or passed in.
    if( endpoint == null || xdsConsumerConfig != null ) {
      WADO wadoCfg = xdsConsumerConfig.getWadoSettings();
      endpoint = null;
      if( aet != null ) {
        endpoint = wadoCfg.getWadoEndpointForAET( aet );
      }
      // A configured endpoint for the retrieve location UID overrides one found for the AET. The
      // same WADO lookup is used for both keys.
      if( repositoryUID != null && wadoCfg.getWadoEndpointForAET( repositoryUID ) != null ){
        endpoint = wadoCfg.getWadoEndpointForAET( repositoryUID );
      }

      // neither the retrieveAET nor the RetrieveLocationUID has a configured endpoint
      if( endpoint == null ) {
        // If neither key has a configured endpoint, this frame fails and the exception propagates
        // out of mapKosToDto.
        throw new Exception( "No configured WSE found in XdsConsumerEBP/WADO/Endpoints for aet: " + aet + " or retrieveLocationUID: " +
          repositoryUID );
      }
      // The last resolved endpoint is remembered and returned by getImageRetrieveEndpoint.
      retrieveEndpoint = endpoint;
    }

    // Check for direct image retrieve URL
    String imageRetrieveURL = endpoint.url();
    if( imageRetrieveURL.startsWith( "http" ) || imageRetrieveURL.startsWith( "wado:" ) ) {
      iFrame.setWadoUrl("wado:" + imageRetrieveURL.replace("wado:", "") );
      _createWadoIFrame( iFrame, study, series, instance, aet, soap );
      return iFrame;
    }

    // "rad69:" endpoints keep their URL unchanged and get XDS-I parameters built from the patient,
    // the repository UID and the home community.
    if( imageRetrieveURL.startsWith( "rad69:" ) ) {
      iFrame.setWadoUrl(imageRetrieveURL);
      _createXdsiIFrame( iFrame, patient, study, series, instance, repositoryUID, homeCommunity, soap );
    }
    else {
      // any other scheme: only the URL is set
      iFrame.setWadoUrl(imageRetrieveURL);
    }

    // For any other scheme, the frame has a URL but no loader URI or parameters.
    return iFrame;
  }


  private XdsIFrameClientDto _createWadoIFrame( XdsIFrameClientDto iFrame, String study, String series, String instance, String aet, STLSoap soap )
    throws Exception {

    // The WADO query asks for a JPEG of one frame. For example, frame 3 ends with
    // "&frameNumber=3".
    String mfPs = "requestType=WADO&contentType=image/jpeg&studyUID=" +
      study + "&seriesUID=" + series +
      "&objectUID=" + instance +
      "&frameNumber=" + iFrame.getFrameNrIntValue();
    // The whole parameter string is escaped with UrlTool so it can be embedded as one value of the
    // wadoParams loader parameter.
    mfPs = UrlTool.escapeStr( mfPs );

    // calledAet is appended after the escaped block and may be the text "null" when no AET was
    // resolved.
    String loaderUri =  "LoaderServlet?Act=loadWado&wadoParams=" + mfPs +
    "&calledAet=" + aet;
    iFrame.setLoaderUri( loaderUri );
    iFrame.setWadoParameter( mfPs );

    return iFrame;
  }



  private XdsIFrameClientDto _createXdsiIFrame( XdsIFrameClientDto iFrame, String patient, String study, String series, String instance, String repositoryUID, String homeCommunity, STLSoap soap )
    throws Exception {

    // usedXdsCons carries the consumer name given to the constructor; it is concatenated even when
    // that name is null.
    String mfPs = "requestType=XDSI&patientID=" +
      patient + "&studyUID=" + study +
      "&seriesUID=" + series +
      "&objectUID=" + instance +
      "&frameNumber=" + iFrame.getFrameNrIntValue() +
      "&usedXdsCons=" + xdsConsumer;

    String loaderUri =  "LoaderServlet?Act=loadXdsi&xdsiParams=" + mfPs;
    // The retrieve location and the home community are appended only when they are non-null and
    // non-empty, so a null never turns into the text "null" here.
    if( repositoryUID != null && repositoryUID.length() != 0 ) {
      loaderUri += "&retrieveLocationUID=" + repositoryUID;
    }

    if( homeCommunity != null && homeCommunity.length() != 0 ) {
      loaderUri += "&homeCommunityID=" + homeCommunity;
    }

    iFrame.setLoaderUri( loaderUri );
    iFrame.setWadoParameter( mfPs );
    return iFrame;
  }





  /**
   * Copies header attributes from the root KOS dataset into a new info DTO. Missing attributes are
   * passed on as whatever the dataset getters return, with no defaults, except for the study
   * description.
   */
  private XdsIKosInfoClientDto _createKosInfo( DocumentClientDto document, Dataset ds, STLSoap soap ){

    XdsIKosInfoClientDto iInfo = new XdsIKosInfoClientDto();

    iInfo.setAccessionNumber( ds.getString(524368 /* AccessionNumber */) );

    iInfo.setPatientName( ds.getString(1048592 /* PatientName */) );
    iInfo.setPatientID( ds.getString(1048608 /* PatientID */) );
    // Date and time tags are combined into a single value by the dataset's getDateTime.
    iInfo.setPatientBirthDateTime( ds.getDateTime(1048624 /* PatientBirthDate */, 1048626 /* PatientBirthTime */) );
    iInfo.setPatientSex( ds.getString(1048640 /* PatientSex */) );

    iInfo.setSOPClassUID( ds.getString(524310 /* SOPClassUID */) );
    iInfo.setSOPInstanceUID( ds.getString(524312 /* SOPInstanceUID */) );
    iInfo.setStudyInstanceUID( ds.getString(2097165 /* StudyInstanceUID */) );
    iInfo.setStudyID( ds.getString(2097168 /* StudyID */) );

    String studyDescription = ds.getString(528432 /* StudyDescription */);
    // The study description falls back in order: KOS StudyDescription, then the document name,
    // then the document description, then a fixed text. Each step runs only if the previous result
    // is null or empty.
    if( studyDescription == null || studyDescription.isEmpty() ) {
      // the KOS may not contain a study description, then use the document info instead
      studyDescription = document.getName();
    }
    if( studyDescription == null || studyDescription.isEmpty() ) {
      studyDescription = document.getDescription();
    }
    if( studyDescription == null || studyDescription.isEmpty() ) {
      // hard default
      studyDescription = "Unbekannte Studie";
    }
    iInfo.setStudyDescription( studyDescription );

    iInfo.setStudyDateTime( ds.getDateTime(524320 /* StudyDate */, 524336 /* StudyTime */) );
    iInfo.setSeriesInstanceUID( ds.getString(2097166 /* SeriesInstanceUID */) );
    // getInteger is used here, unlike the evidence loop, which parses strings and substitutes the
    // loop index when the number is missing.
    iInfo.setSeriesNumber( ds.getInteger(2097169 /* SeriesNumber */) );
    iInfo.setContentDateTime( ds.getDateTime(524323 /* ContentDate */, 524339 /* ContentTime */) );
    iInfo.setModality( ds.getString(524384 /* Modality */) );

    iInfo.setManufacturer( ds.getString(524400 /* Manufacturer */) );
    iInfo.setInstitutionName( ds.getString(524416 /* InstitutionName */) );
    iInfo.setReferringPhysicanName( ds.getString(524432 /* ReferringPhysicianName */) );

    return iInfo;
  }


  /**
   * The ContentSequence associates FrameNr's to SopInst UID's.
   *
   * @param rootDs the root dataset
   * @return a HashMap keyed by SopInstUID's containing all frames as list
   */
  private HashMap<String,ArrayList<XdsIFrameClientDto>> _createXdsIFrames( Dataset rootDs, STLSoap soap ) {

    // Each ContentSequence item may reference several SOP instances, and each reference adds one
    // frame to the list for its instance UID.
    HashMap<String,ArrayList<XdsIFrameClientDto>> framesPerInstMap = new HashMap<String,ArrayList<XdsIFrameClientDto>>();

    int contSeqCnt = rootDs.vm ( 4237104 /* ContentSequence */ );
    soap.info( "EhrDcmMapper._createXdsIFrames: found " + contSeqCnt + " ContentSequences" );
    int refSOPSeqCnt;
    String refSOPInstUID;
    String refFrameNr;

    XdsIFrameClientDto iFrame;
    ArrayList<XdsIFrameClientDto> iFrames;

    Dataset contSeq;
    Dataset sop;
    for( int contSeqLoop = 0; contSeqLoop < contSeqCnt; contSeqLoop++ ) {
      contSeq = rootDs.getItem( 4237104 /* ContentSequence */, contSeqLoop );
      soap.trace( "EhrDcmMapper._createXdsIFrames: Mapping ContentSeq[" + contSeqLoop + "]" );

      // A vm of -1 or 0 means this content item has no referenced SOP sequence and is skipped.
      refSOPSeqCnt = contSeq.vm ( 528793 /* ReferencedSOPSequence */ );
      // if an ContentSeq does not contain a RefSOPSeq, there is nothing to do here
      if( refSOPSeqCnt == -1 || refSOPSeqCnt == 0 ) {
        soap.trace( "EhrDcmMapper._createXdsIFrames:  no RefSOPSeq found --> checking next ContentSequence" );
      }
      else {
        soap.trace( "EhrDcmMapper._createXdsIFrames:   found " + refSOPSeqCnt + " RefSOPSequences" );
        for( int refSOPSeqLoop = 0; refSOPSeqLoop < refSOPSeqCnt; refSOPSeqLoop++ ) {
          soap.trace( "EhrDcmMapper._createXdsIFrames:   Mapping RefSOPSeq[" + refSOPSeqLoop + "]" );
          sop = contSeq.getItem( 528793 /* ReferencedSOPSequence */, refSOPSeqLoop );

          iFrame = new XdsIFrameClientDto();
          // A missing UID is still used as a map key. HashMap accepts a null key, but such frames
          // match no evidence instance.
          refSOPInstUID = sop.getString( 528725 /* ReferencedSOPInstanceUID */ );
          soap.trace( "EhrDcmMapper._createXdsIFrames:    found refSOPInstUID= " + refSOPInstUID );


          refFrameNr = sop.getString( 528736 /* ReferencedFrameNumber */ );
          soap.trace( "EhrDcmMapper._createXdsIFrames:    found refFrameNr= " + refFrameNr );

          // no frame number given: default to frame 1
          int frNr = 1;
          // A reference without ReferencedFrameNumber is frame 1; a non-numeric value makes
          // parseInt throw. Only a single number per reference is parsed.
          if( refFrameNr != null ) {
            frNr = Integer.parseInt( refFrameNr );
          }

          soap.trace( "EhrDcmMapper._createXdsIFrames:    setting frNr= " + frNr );
          iFrame.setFrameNr( frNr );

          // A repeated instance UID appends to the existing list. For example, two references to
          // UID "U" with frames 1 and 2 give U a list of two frames.
          iFrames = framesPerInstMap.get( refSOPInstUID );
          if( iFrames == null ) {
            iFrames = new ArrayList<XdsIFrameClientDto>();
            framesPerInstMap.put( refSOPInstUID, iFrames );
          }
          iFrames.add( iFrame );
        } // end for refSOPSeq
      }
    } // end for contSeq
    // Only instances that had at least one reference appear in the returned map.
    return framesPerInstMap;
  }



  /**
   * When constructed with the config, this stays null until a frame is mapped. After that it is
   * the endpoint resolved from the WADO settings for the last mapped frame.
   */
  public WSE getImageRetrieveEndpoint() {
    // The same endpoint object is returned that createFrame last resolved or that the constructor
    // received.
    return retrieveEndpoint;
  }

} // end class EhrDcmMapper
