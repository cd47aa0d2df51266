/*
 * Signs each document of an XDS submit request with a CAdES-LTA eSignature and checks that
 * signature before the request goes on. classLoaded looks up the creator and validator resources
 * and refuses a creator set to another CAdES type. executeSubmitRq walks the parsed document
 * metadata and matches each entry to its SOAP attachment. It then reuses a token already stored in
 * the metadata, or creates a signature and writes it and its timestamp creation time back into the
 * metadata. Last it validates the signature against the document content. Query responses are
 * refused with UnsupportedAction.
 */
package com.lanbelor.ets.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ets.XdsESignature;
import com.lanbelor.ets.etsi.cades.CAdESType;
import com.lanbelor.ets.resource.CAdESCreator;
import com.lanbelor.ets.resource.CAdESValidator;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.XdsQueryRspSubmitRqHandler;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Special Requestor Handler which creates a CADES-LTA ETSI eSignature for the attached documents in a XDS-Document-Repository<br>
 * Called Resource:<br>
 * {@link CAdESCreator}: responsible for ETSI-eSignature creation.<br>
 */
public final class XdsCAdESCreateRequestorHandler extends XdsQueryRspSubmitRqHandler
{
   /**
    * ETSI-eSignature creator
    */
   private CAdESCreator cadesCreate;
   
   /**
    * ETSI-eSignature validator
    */
   private CAdESValidator cadesValidate;
   
   /**
    * loads the required CAdESCreator and CAdESValidator resources
    */
   @Override
   public void classLoaded() throws CodeSystemException
   {
     super.classLoaded();
     cadesCreate = (CAdESCreator) handler().filter().findObject( new COBIteratorFilterClass( CAdESCreator.class ), true, true );
     // Class loading fails with a CodeSystemException when the creator's configured type is not
     // CAdES_LTA, so this handler never produces a lower signature level.
     cadesCreate.checkMandatoryCAdESType( CAdESType.CAdES_LTA );
     cadesValidate = (CAdESValidator) handler().filter().findObject( new COBIteratorFilterClass( CAdESValidator.class ), true, true );
   }
   
   /**
    * not supported (throws SException.UnsupportedAction)
    */
   protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException
   {
      // The message names both this handler's configuration path and the SOAP action of the
      // request that was rejected.
      throw new SException( SExceptionInfo.UnsupportedAction,
                            "the " + handler().buildCfgHierarchyInfo() + " only supports submit actions and not :" + trans.data().soapActionRqStr(),
                            handler().buildCfgHierarchyInfo() );
   }
   
   protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
   {
      // Opens a log part for the whole loop; the finally block closes it even when a document
      // throws.
      trans.stl().startPart( getClass(), "start eSignature handling" );
      try 
      {
         XdsDocs docs = trans.submitRequestParser().getDocs();
         for (XdsDoc xdsdoc : docs) {
            // The attachment comes back either as a byte[] or as an AttachmentPart, and
            // _getInputStreamForAttach handles both forms.
            Object docData = xdsdoc.attachmentForUUID( trans.data().soapRqMessage(), trans.stl(), true );
            if( docData == null )
               throw new SException( SExceptionInfoXDS.IHE_XDSMissingDocument, "Found Document Metadata without Attachment. [uuid=" + xdsdoc.getUUID( true ) + "]" );

            XdsESignature util = new XdsESignature( trans.stl() );
            byte[] signature = null;
            try 
            {
               // A token string already present in the metadata is decoded and reused instead of
               // signing again, but it still goes through the validation below.
               String tokenData = util.readESStringValue( xdsdoc );
               if( tokenData != null ) {
                  trans.stl().debug( "XdsDocument already signed." );
                  signature = util.readCompressedTokenBase64( tokenData );
               }
               else {
                  trans.stl().debug( "Sign document with uniqueID:" + xdsdoc.getUniqueId( true ) );
                  // Signing consumes this stream, so validation further down opens a second stream
                  // on the same attachment data.
                  signature = cadesCreate.sign( trans, _getInputStreamForAttach( docData, trans.stl() ),trans.stl() );
                  // Takes the date of the last signature-timestamp token in the new CMS structure
                  // and stores it in the creation-time slot, removing that slot first.
                  Date tsdate = util.getESUtil().getLastTimeStampTokenDate( util.getESUtil().readTokenAsCMS( signature ), PKCSObjectIdentifiers.id_aa_signatureTimeStampToken );
                  xdsdoc.removeSlot( XdsDoc.T_TsCreationTime, trans.stl() );
                  xdsdoc.addSlotValue( XdsDoc.T_TsCreationTime, DateFormater.formatDate( tsdate ), trans.stl() );
                  util.addCompressedBase64TokenToXdsMetadata( signature, xdsdoc );
               }
               trans.stl().debug( "Verify signed document with uniqueID:" + xdsdoc.getUniqueId( true ) );
               // Checks the new or reused signature against the document bytes before the request
               // continues.
               cadesValidate.validate( _getInputStreamForAttach( docData, trans.stl() ), signature, trans.stl() );
            } catch (SException e) {
               // SExceptions pass through unchanged; any other failure, such as stream or CMS
               // errors, is wrapped as UnexpectedError with this handler's configuration path.
               throw e;
            }
            catch (Exception e) {
               throw new SException( SExceptionInfoXDS.UnexpectedError, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e );
            }
         }
      }
      finally {
         trans.stl().stopActPart();
      }
      // Reached only after every document was signed or reused and then validated; an empty
      // document list also just continues.
      return HandlerTerminationCondition.CONTINUE;
   }
   
   /**
    * A byte[] is wrapped in a new ByteArrayInputStream; any other object is cast to AttachmentPart
    * and read through its DataHandler, so each call gives a fresh stream.
    */
   private InputStream _getInputStreamForAttach(Object docData, STL log) throws IOException, SOAPException 
   {
      if( docData instanceof byte[] ) {
         log.debug( "got data as byte[] create a new ByteArrayInputStream" );
         ByteArrayInputStream in = new ByteArrayInputStream( (byte[]) docData );
         return in;
      }
      AttachmentPart attach = (AttachmentPart) docData;
      InputStream is = attach.getDataHandler().getInputStream();
      log.debug( "got data as AttachmentPart use InputStream:" + is );
      return is;
   }
}
