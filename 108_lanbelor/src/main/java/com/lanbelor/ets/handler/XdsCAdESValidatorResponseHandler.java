package com.lanbelor.ets.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ets.XdsESignature;
import com.lanbelor.ets.etsi.cades.CAdESType;
import com.lanbelor.ets.resource.CAdESValidator;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsQueryRetrieveHandler;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;

/**
 * Special Responder Handler which verifies the attached ETSI-eSignature in a retrieve document response.<br>
 * Called Resource:<br>
 * {@link CAdESValidator}: responsible for CADES-LTA ETSI eSignatures verification.<br>
 */
public final class XdsCAdESValidatorResponseHandler extends XdsQueryRetrieveHandler
{
   /**
    * Special flag to remove the token info slot list from the retrieve response.<br>
    * <br>
    * property = "removeResponseSlotList" (optional; default false)<br>
    */
   private boolean removeResponseSlotList = false;
   
   /**
    * Special flag to throw a exception if no eSignature was found in the response..<br>
    * <br>
    * property = "throwExceptionForMissingSignatur" (optional; default true)<br>
    */
   private boolean throwExceptionForMissingSignatur = true;
   
   /**
    * Resource implementation for ETSI-eSignature verification
    */
   private CAdESValidator caderesource;
   
   /**
    * load the configuration and reference data<br>
    * <li> caderesource is required with eSignature type CAdES_LTA
    */
   @Override
   public void classLoaded() throws CodeSystemException
   {
      super.classLoaded();
      caderesource = (CAdESValidator) handler().filter().findObject( new COBIteratorFilterClass( CAdESValidator.class ), true, true );
      caderesource.checkMandatoryCAdESType( CAdESType.CAdES_LTA );
      // Defaults: the slot list is kept, and a missing signature is an error.
      removeResponseSlotList = handler().getAttrValBool( "removeResponseSlotList", false );
      throwExceptionForMissingSignatur = handler().getAttrValBool( "throwExceptionForMissingSignatur", true );
   }

   /**
    * not supported (throws SException.UnsupportedAction)
    */
   public HandlerTerminationCondition query(XdsTransactionInstance trans) throws SException
   {
      throw new SException( SExceptionInfo.UnsupportedAction,
                            "the " + handler().buildCfgHierarchyInfo() + " only supports retrieve actions and not :" + trans.data().soapActionRqStr(),
                            handler().buildCfgHierarchyInfo() );
   }

   /**
    * Validates the ETSI eSignature for every document in response.<br>
    * The method handles the retrieve request.<br>
    */
   public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException
   {
      trans.stl().startPart( getClass(), "start eSignature validation" );
      try 
      {
         // The response is logged before it is validated or modified.
         trans.stl().addSoapResponse( trans.data().soapRspMessage(), "retrieve" );
         
         XdsESignature tokenUtil = new XdsESignature( trans.stl() );
         try 
         {
            XdsRetrieveRspParser parser = trans.retrieveResponseParser();
            // A failed retrieve status is passed on unchanged, without validation.
            if( parser.status().failed() ) {
               return HandlerTerminationCondition.CONTINUE;
            }

            // read all uuids and their tsa tokeninfos
            HashMap<String, String[]> tokenInfoH = tokenUtil.readTokenInfoSlotFromResponseSlotList( parser.getBodyRootElem() );
            StringBuffer tokenSB = new StringBuffer();
            List<XdsRetrieveItemRsp> list = parser.items();
            for (Iterator<XdsRetrieveItemRsp> iterator = list.iterator(); iterator.hasNext();)
            {
               XdsRetrieveItemRsp xdsRetrieveItemRsp = iterator.next();
               String uid = xdsRetrieveItemRsp.docUid();
               @SuppressWarnings("unchecked")
               Iterator<AttachmentPart> attit = (Iterator<AttachmentPart>) trans.data().soapRspMessage().getAttachments();
               AttachmentPart soapAttachment = null;
               while( attit.hasNext() ) {
                  soapAttachment = attit.next();
                  if( soapAttachment.getContentId().equals( "<" + uid + ">" ) )
                     break;
                  // The variable is reset so it stays null when the loop ends without a match.
                  soapAttachment = null;
               }
               
               if( soapAttachment == null )
                  throw new SException( SExceptionInfoXDS.IHE_XDSMissingDocument, "Can't find Attachment with id:" + uid, getClass().getSimpleName() );
               
               DataHandler attachdh = soapAttachment.getDataHandler();

               // find eSignature
               String[] tokeninfo = tokenInfoH.get( uid );
               trans.stl().debug( "tokenInfoH:" + tokenInfoH );
               String tokenDataString = null;
               // log warning/exception if there are no eSignature information and we don't need to verify signatur
               if( tokeninfo == null ) {
                  // With the flag off, the document passes unvalidated and stays in the response.
                  if( !throwExceptionForMissingSignatur ) {
                     trans.stl().warn( "No eSignature found for doc:" + uid + " -> no validation." );
                     continue;
                  }
                  else throw new SException( SExceptionInfoXDS.DocumentRetrieveDenied, "Missing eSignature.", trans.actHandlerExecuted().buildCfgHierarchyInfo() );
               }
               // Only the first element of the token info is used as the encoded token.
               tokenDataString = tokeninfo[0];
               tokenSB.append( tokenUtil.createTokenInfo( uid, tokenDataString ) );

               // verify eSignature
               double startTime = System.currentTimeMillis();
               // This stream is opened per document and closed in the finally block, even when
               // validation throws.
               InputStream input = attachdh.getInputStream();
               try
               {
                  // do ETSI eSignature verification
                  byte[] signature = tokenUtil.readCompressedTokenBase64( tokenDataString );
                  caderesource.validate( input, signature, trans.stl() );
                  trans.stl().debug( "Time used for eSignatur verification:" + (System.currentTimeMillis() - startTime) + " ms. for docUUID [" + uid + "]" );
               } finally 
               {
                  input.close();
               }
            }
            // update the retrieve response by removing the reponse slot list from the metadata if configured
            trans.stl().debug( "removeResponseSlotList:" + removeResponseSlotList );
            // The slot list is removed only after every item has been validated. saveChanges is
            // needed so the edited body is written back into the SOAP message.
            if( removeResponseSlotList ) 
            {
               tokenUtil.removeResponseSlotListFromRetrieveResponse( parser.getBodyRootElem() );
               trans.data().soapRspMessage().saveChanges();
            }
         }
         catch (SException e) 
         {
            // The SException is rethrown unchanged to keep its info code. Other exceptions are
            // wrapped as UnexpectedError.
            throw e;
         }
         catch (Exception e) 
         {
            throw new SException( SExceptionInfoXDS.UnexpectedError, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e );
         }
      }
      finally
      {
         trans.stl().stopActPart();
      }
      return HandlerTerminationCondition.CONTINUE;
   }
}
