/*
 * Builds CAdES signatures over a document stream at a configured level and reports each creation
 * to an audit handler. afterInitCS reads the algorithms, the CRL, keystore and optional truststore
 * configuration, the TSA endpoint and policy, and two audit handlers. It also checks the signing
 * certificate for revocation when the resource is loaded. sign builds a basic signature while
 * digesting the document, then adds timestamp, CRL and archive-timestamp layers as the CAdESType
 * flags require. reSign adds a further archive timestamp to an existing LTA signature. Both
 * methods copy the TSA serial number, the From value and the type into the creation audit and send
 * it, or send the error when they fail.
 */
package com.lanbelor.ets.resource;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.cades.B.CAdES_B_Creator;
import com.lanbelor.ets.etsi.cades.CAdESType;
import com.lanbelor.ets.etsi.cades.LT.CAdES_LT_Creator;
import com.lanbelor.ets.etsi.cades.LTA.CAdES_LTA_Creator;
import com.lanbelor.ets.etsi.cades.T.CAdES_T_Creator;
import com.lanbelor.ets.etsi.certs.CertUtil;
import com.lanbelor.ets.etsi.util.CMSPrintUtil;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.ets.tsa.client.ClientAudit;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTSA;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.crypto.io.DigestInputStream;

public class CAdESCreator extends SusiResourceImpl
{
   /** "digestAlgorithm" - config attribute for the signature algorithm of the signature document digest (e.g. SHA-384) */
   private String digestAlgorithm;
   
   /** "signatureAlgorithm" - config attribute for the signature algorithm (e.g. SHA384withRSA) */
   private String signatureAlgorithm;
   
   /** "tsaPolicyOID" - config attribute for the policy OID of the TimeStamp authority */
   private String tsaPolicyOID;
   
   /**
    * Read from TsaHttpHeaderPropertyFrom; passed to each timestamp creator and recorded in the
    * audit under HTTP_RQ_HEADER_FROM.
    */
   private String fromName;
   
   /**
    * TSA endpoint configuration, looked up in the hierarchy and handed to the T and LTA creators
    * as their tsaUrl argument.
    */
   private WSE tsaCfgWse;

   /**
    * From the detachedSignature attribute (default true); only the B-level creator receives it.
    */
   private boolean detached;
   
   /** {@link CRLCfg} used for CRL fetching */
   private CRLCfg crlcfg;
   
   /** {@link KeyStoreCfg} configuration 
    * Browse the hierarchy for an object of this type */
   private KeyStoreCfg keyStoreCfg; 

   /** {@link TrustStoreCfg} configuration 
    * Browse the hierarchy for an object of this type (optional) */
   private TrustStoreCfg timeStampTruststoreCfg; 

   /**
    * Parsed from the CAdESType attribute; its mustContain flags decide which layers sign adds, and
    * checkMandatoryCAdESType compares against it.
    */
   private CAdESType UsedCAdESType;

   private SusiHandler timeStampAuditHandler;
   private SusiHandler createSigAuditHandler;
   private List<String> preferedCrlFilter;

   /**
    * Passed to every timestamp request; the initial 20 is replaced by maxNonceRetries, which also
    * defaults to 20.
    */
   private int MaxNonceRetries = 20;
   
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		
		digestAlgorithm = getAttrValNotNull( "digestAlgorithm" );
		signatureAlgorithm = getAttrValNotNull( "signatureAlgorithm" );
		detached = getAttrValBool( "detachedSignature", true );
		
		// The configured list defaults to a single entry, "http", and is passed to both CRL
		// fetching and signing.
		preferedCrlFilter = getAttrValStrgList( "preferedCRLProtokoll", "http" );
		MaxNonceRetries = getAttrValInt( "maxNonceRetries", 20 ); 
		
		timeStampAuditHandler =_readAuditHandler4( "TSClientAuditEventHandlerKey" );
		
		createSigAuditHandler = _readAuditHandler4( "CadesCreateAuditEventHandlerKey" );

		// Jede Resource muss mit der Konfiguration für
		// crl und keystore geladen werden
		crlcfg = (CRLCfg) filter.findObject( new COBIteratorFilterClass( CRLCfg.class ), true, true ); 
		keyStoreCfg = (KeyStoreCfg) 
		               filter.findObject( new COBIteratorFilterClass( KeyStoreCfg.class ), true, true );

		// Looked up with both flags false; the field comment marks it optional, so it may be null
		// when handed to the timestamp creators.
		timeStampTruststoreCfg = (TrustStoreCfg) filter.findObject( new COBIteratorFilterClass( TrustStoreCfg.class ), false, false );

		tsaPolicyOID = getAttrValNotNull( "tsaPolicyOID" );
		tsaCfgWse = (WSE) filter.findObject( new COBIteratorFilterClass( WSE.class ), false, true );

		// Enum.valueOf throws an unchecked IllegalArgumentException for a name that is no
		// CAdESType constant, which does not become a CodeSystemException.
		UsedCAdESType = CAdESType.valueOf( getAttrValNotNull( "CAdESType" ) );
		
		fromName = getAttrValNotNull( "TsaHttpHeaderPropertyFrom" );
      
      try
      {
         // Revocation of the keystore certificate is checked once at load and logged to STLSysOut,
         // since no transaction log exists here; any failure becomes a CodeSystemException and the
         // resource does not load.
         new CertUtil().fetchCrlAndCheckRevokation( filter(), 
                                                      preferedCrlFilter, 
                                                      keyStoreCfg, 
                                                      crlcfg, 
                                                      new STLSysOut());
      }
      catch(Exception e)
      {
         throw new CodeSystemException( getClass().getName() + ": KeyStoreCfg error:" + e.getMessage(), e );
      }
	}

   /**
    * Resolves the handler whose name is stored in the given attribute; a missing name or an object
    * that is not a SusiHandler fails with a CodeSystemException.
    */
   private SusiHandler _readAuditHandler4(String auditCSKey) throws CodeSystemException
   {
      String auditCSName = getAttrValNotNull( auditCSKey );
      CodeObject obj = filter.resolveHierarchical( auditCSName );
		if( obj == null )
			throw new CodeSystemException( "Can't find handler with key:" + auditCSName );
		if( !( obj instanceof SusiHandler) )
			throw new CodeSystemException( "Handler with key:" + auditCSName + " isn't instance of SusiHandler [" + obj.getClass().getName() + "]" );
		return (SusiHandler ) obj;
   }
	
	
   public void checkMandatoryCAdESType(CAdESType type) throws CodeSystemException
	{
	   // Called by handlers during their classLoaded, so a mismatch stops them from loading.
	   if( !UsedCAdESType.equals( type ) )
	      throw new CodeSystemException( getClass().getName() + ": Wrong CAdES Type configured. should be " + type );
	}
	
	public byte[] sign(SusiHttpTransactionInstance transaction, InputStream docIn, STL log) throws SException, CodeSystemException, IOException, CMSException
	{
	   log.startPart( this.getClass(), "start creating " + UsedCAdESType + " Signature." );
	   // Created outside the try so that the catch block can still send the failure audit.
	   ClientAudit createSigAudit = new ClientAudit( transaction, createSigAuditHandler, log );

	   try
	   {
	      ClientAudit timeStampAudit = new ClientAudit( transaction, timeStampAuditHandler, log );

		   CMSSignedData cms;
		   CAdES_B_Creator bcreator = new CAdES_B_Creator( log );

		   // The digest stream wraps the document, and the B-level creator reads through it, so
		   // the document digest is computed as a side effect of signing.
		   DigestInputStream digin = new ESUtil().createDigestInputStream( docIn, digestAlgorithm ); 
		   cms = bcreator.signData( filter(), preferedCrlFilter, digin, detached, digestAlgorithm, signatureAlgorithm, keyStoreCfg,
				crlcfg
			);

		   // Must run after signData has consumed the stream; the finished digest goes only to the
		   // archive-timestamp step.
		   byte[] messageDigest = new byte[ digin.getDigest().getDigestSize() ];
		   digin.getDigest().doFinal( messageDigest, 0 );
		   
		   // Also runs when only a CRL is required, so the LT step below always gets a timestamped
		   // signature.
		   if( UsedCAdESType.mustContainTimeStamp() || UsedCAdESType.mustContainCRL() )
		   {
            CAdES_T_Creator tcreator = new CAdES_T_Creator( log );
            cms = tcreator.signData( MaxNonceRetries,
                                     fromName,
                                     timeStampAudit,
                                     cms, 
                                     digestAlgorithm,
                                     tsaCfgWse,
                                     tsaPolicyOID,
                                     timeStampTruststoreCfg );
         }   

		   if( UsedCAdESType.mustContainCRL() )
		   {
		      CAdES_LT_Creator ltacreator = new CAdES_LT_Creator( log );
		      cms = ltacreator.signData( filter(), preferedCrlFilter, cms, crlcfg );
		   }

			if( UsedCAdESType.mustContainArchiveTimeStamp() )
			{
				// Receives the digest computed earlier rather than the document stream, which has
				// already been read to its end.
				cms = _addCAdES_LTA_Signature( messageDigest, fromName, timeStampAudit, cms, digestAlgorithm, tsaCfgWse, tsaPolicyOID, timeStampTruststoreCfg, log );
			}
			
			// dump the cms signed data 
			String info = new CMSPrintUtil().dump( cms, log ).toString();
			log.addContent( STLLevel.DEBUG, new STLContentString( info, "eSignatures" ) );

			// Encoded before the audit, so a failing audit still discards the signature by
			// throwing.
			byte[] cadesignatureData = cms.getEncoded();
			
			try 
                {
                        // The TSA serial number is copied from the timestamp audit's cache into
                        // the creation audit; any error here becomes TSA_CLIENT_AUDIT_FAILED.
                        String tmp = timeStampAudit.getFromCache( ClientAudit.AuditKeys.TSASerialNumber.name() );
			
			createSigAudit.addToCache( ClientAudit.AuditKeys.TSASerialNumber.name(), tmp );
			createSigAudit.addToCache( ClientAudit.AuditKeys.HTTP_RQ_HEADER_FROM.name(), fromName );
			createSigAudit.addToCache( ClientAudit.AuditKeys.CADESType.name(), UsedCAdESType.name() );
			createSigAudit.send( null, log );
            } 
                catch( Exception e ) 
		{
                	throw new SException( SExceptionInfoTSA.TSA_CLIENT_AUDIT_FAILED, getClass().getSimpleName(), e );
                }
						
			return cadesignatureData;
		}
	   catch(Exception e)
	   {
	      // Every failure, including a wrapped audit error, sends the creation audit with the
	      // exception before being rethrown.
	      createSigAudit.send( e, log );
	      throw e;
	   }
	   finally
	   {
	      log.stopActPart();
	   }
	}
	
	/**
	 * Parses the given LTA token and lets the LTA creator add a further archive timestamp over
	 * docIn; the audit records the configured type, not a type read from the token.
	 */
	public byte[] reSign(SusiHttpTransactionInstance transaction, InputStream docIn, byte[] cadesLTASignatureData, STL log) throws SException, CodeSystemException, CMSException, IOException
	{
		log.startPart( this.getClass(), "start creating a further CAdES-LTA Signature." );
		ClientAudit createSigAudit = new ClientAudit( transaction, createSigAuditHandler, log );
		try 
		{
			CMSSignedData oldcms = new ESUtil().readTokenAsCMS( cadesLTASignatureData );
			
			ClientAudit timeStampAudit = new ClientAudit( transaction, timeStampAuditHandler, log );
			
			CAdES_LTA_Creator ltacreator = new CAdES_LTA_Creator( log );
			CMSSignedData newcms = ltacreator.resignData( MaxNonceRetries, docIn, fromName, timeStampAudit, oldcms, digestAlgorithm, tsaCfgWse, tsaPolicyOID, timeStampTruststoreCfg );
			
			// dump the cms signed data 
			String info = new CMSPrintUtil().dump( newcms, log ).toString();
			log.addContent( STLLevel.DEBUG, new STLContentString( info, "eSignatures" ) );
			
			try
			{
				String tmp = timeStampAudit.getFromCache( ClientAudit.AuditKeys.TSASerialNumber.name() );
				createSigAudit.addToCache( ClientAudit.AuditKeys.TSASerialNumber.name(), tmp );
				createSigAudit.addToCache( ClientAudit.AuditKeys.HTTP_RQ_HEADER_FROM.name(), fromName );
				createSigAudit.addToCache( ClientAudit.AuditKeys.CADESType.name(), UsedCAdESType.name() );
				createSigAudit.send( null, log );
			}
			catch(Exception e)
			{
				throw new SException( SExceptionInfoTSA.TSA_CLIENT_AUDIT_FAILED, getClass().getSimpleName(), e );
			}
			
			return newcms.getEncoded();
		}
		catch(Exception e)
		{
			createSigAudit.send( e, log );
			throw e;
		}
		finally
		{
			log.stopActPart();
		}
	}
	
	/**
	 * Wraps the LTA creator's signData in its own log part, which is closed whether the call
	 * returns or throws.
	 */
	private CMSSignedData _addCAdES_LTA_Signature(byte[] messageDigest,String fromName, ClientAudit audit, CMSSignedData oldcms, String digestAlgorithm, WSE tsaUrl, String tsaPolicyOID, TrustStoreCfg trustcfg, STL log) throws SException 
	{
		log.startPart( this.getClass(), "_addCAdES_LTA_Signature" );
		try 
		{
			CAdES_LTA_Creator ltacreator = new CAdES_LTA_Creator( log );
			CMSSignedData newcms = ltacreator.signData( MaxNonceRetries, messageDigest, fromName, audit, oldcms, digestAlgorithm, tsaUrl, tsaPolicyOID, trustcfg );
			return newcms;
		}
		finally 
		{
			log.stopActPart();
		}
	}
}
