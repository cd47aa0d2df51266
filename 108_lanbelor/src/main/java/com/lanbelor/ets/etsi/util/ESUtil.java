package com.lanbelor.ets.etsi.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.io.DigestInputStream;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

/**
 * Common operations to handle objects: 
 * CMSSignedData, SignerInformation, TSToken ,DigestInputStream, Store<X509CertificateHolder>,CollectionStore ...
 *
 */
public class ESUtil 
{ 
	public DigestInputStream createDigestInputStream(InputStream docIn,String digestAlgorithm) throws SException 
	{
		try {
			// Goes through getDigestAlgorithmIdentifier, so only digests in TSPAlgorithms.ALLOWED
			// are accepted. Any failure, including an unknown name, is rethrown as
			// ETS_AlgorithmError.
			ExtendedDigest  localExtendedDigest = BcDefaultDigestProvider.INSTANCE.get(new ESUtil().getDigestAlgorithmIdentifier(digestAlgorithm));
			// The digest only covers bytes that have been read, so the caller must read the stream
			// to its end before taking the digest.
			DigestInputStream digin=new DigestInputStream (docIn,localExtendedDigest);
			return digin;
		} catch (Exception e) { 
			throw new SException(SExceptionInfoETS.ETS_AlgorithmError, this.getClass().getSimpleName(),e);
		}
	}
 
	public SignerInformation checkSignerInformationCnt(CMSSignedData cms) throws SException {
	    	// Exactly one signer is required. Zero or several are rejected the same way.
	    	if (cms==null || cms.getSignerInfos()==null || cms.getSignerInfos().size() != 1) 
	    		throw new SException(SExceptionInfoETS.ETS_SIGNERINFOERROR, "No or More than one SignerInfos found.",this.getClass().getSimpleName());
	    	// Safe to take the first element because the size was checked to be exactly 1.
	    	return (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
	}
	/**
	 * appends all entries of store that are not yet in list
	 * @param store
	 * @param list
	 */
	private void _copyStore(Store<?> store,List<Object> list)
	{
		// A null selector matches every entry of the store.
		store.getMatches(null).forEach(new Consumer<Object>(){
			@Override
			public void accept(Object t) {
				// contains uses equals and scans the list, so merging costs grow with the square
				// of the entry count.
				if (! list.contains(t)) list.add(t);
			}});
	}
	/**
	 * Appends crl's to CMS
	 * @param cms
	 * @param crllist
	 * @param log
	 * @return
	 * @throws CMSException
	 * @throws SException
	 */
	public CMSSignedData appendCRL(CMSSignedData cms,List<Object> crllist,STL log) throws CMSException,SException 
	{	
		return _copyTSCertToCMS( null, cms, crllist,log);
	}
	/**
	 * Copies all Certificates in tstoken to cms
	 * @param tstoken
	 * @param cms
	 * @param log
	 * @return
	 * @throws CMSException
	 * @throws SException
	 */
	public CMSSignedData copyTSCertToCMS(TimeStampToken tstoken,CMSSignedData cms,STL log) throws CMSException,SException 
	{	
		return _copyTSCertToCMS( tstoken, cms, null,log);
	}
	/**
	 * Certifiactes,Attrib Certificates,CRL's and Certificate Information's  from tstoken are added to CMSSignedData if found
	 * @param tstoken
	 * @param cms
	 * @param log
	 * @return
	 * @throws CMSException
	 * @throws SException
	 */
	private CMSSignedData _copyTSCertToCMS(TimeStampToken tstoken,CMSSignedData cms,List<Object> crllist,STL log) throws SException,CMSException {	
				log.debug("_copyTSCertToCMS used crllist:"+ crllist);
				// copy ts certificate to cms
				ArrayList<Object> certlist = new ArrayList<Object>();
				ArrayList<Object> attributeCertList = new ArrayList<Object>();
				
				// When crllist is given, the caller's own list is extended with the token's and
				// the cms's CRLs.
				if (crllist==null) crllist= new ArrayList<Object>();
		
				Store store=null;
				// tstoken is null when called from appendCRL; then only the cms entries and the
				// given CRLs are merged.
				if (tstoken!=null)
				{
					store = tstoken.getCertificates();
					_copyStore(store,certlist);
		
					store=tstoken.getCRLs();
					_copyStore(store,crllist);
					
					store  =tstoken.getAttributeCertificates();
					_copyStore(store,attributeCertList);
				}
				
				// Token entries are added before the cms entries. A duplicate keeps its first
				// position, and entries are compared with equals.
				store=cms.getCertificates();
				_copyStore(store,certlist);
			
				
				store  =cms.getCRLs();
				_copyStore(store,crllist);
				
				
				store=cms.getAttributeCertificates();
				_copyStore(store,attributeCertList);
		
				CollectionStore newCrlStore = new CollectionStore(crllist) ;
				CollectionStore newCertStore = new CollectionStore(certlist) ;
				CollectionStore newAttributeCertStore = new CollectionStore(attributeCertList) ;
		
				CMSSignedData newCms= CMSSignedData.replaceCertificatesAndCRLs(cms, newCertStore,newAttributeCertStore,newCrlStore); 
				// Checks that every merged CRL made it into the new cms. With an empty list the
				// check is skipped.
				if (crllist.size()>0 && newCms.getCRLs().getMatches(null).size()!=crllist.size())
				{
					throw new SException(SExceptionInfoETS.ETS_INTERNALERROR, "CMS creation failed. Can't add CRLs to cms.",this.getClass().getSimpleName());
				}
				return newCms;
		}
	/**
	 * Does extracting the TS Certificate from Cmssignedata
	 * @param log
	 * @param signedData
	 * @return Returns first TS Certificate Information Object.
	 * @throws IOException
	 */
	public X509CertificateHolder getCertificateHolder(STL log,CMSSignedData signedData) throws IOException {
		return _getCertificateHolder(log, signedData);
	}
    /**
     * Does extracting the TS Certificate from Cmssignedata
     * @param log
     * @param signedData
     * @return Returns first TS Certificate Information Object.
     * @throws IOException
     */
    private X509CertificateHolder _getCertificateHolder(STL log, CMSSignedData signedData) throws IOException {
        // The cast requires the certificate store to be a CollectionStore.
        CollectionStore store = (CollectionStore) signedData.getCertificates();
		Iterator iterator = store.getMatches(null).iterator();
		X509CertificateHolder cert;
		// Only the first certificate of the store is returned. Null means the store is empty.
		if (iterator.hasNext()) {
			cert = (X509CertificateHolder) iterator.next();
			log.debug("token included cert serial number:"+cert.getSerialNumber());
			return cert;
		}
		log.debug("No certificate found in signed data, probably the TSA did not provide it");
		return null;
    }
    /**
     * Does extracting the SignatureTime from SignerInformation
     * @param signer
     * @return
     */
	public Date getSignatureTime(SignerInformation signer) {
		    AttributeTable atab=signer.getSignedAttributes();
		    Date result = null;
		    if (atab!=null) {
		    	Attribute attr= atab.get(CMSAttributes.signingTime);
		    	if (attr!=null) {    
		    		
		            // Only the first value of the signingTime attribute is read. Time accepts both
		            // UTCTime and GeneralizedTime.
		            Time t = Time.getInstance(attr.getAttrValues().getObjectAt(0).toASN1Primitive());
		            result = t.getDate();
		            
			    }
		    }
		    // Null when there are no signed attributes or no signingTime.
		    return result;
		}
	
	public AttributeTable appendUnsignedAttributeTable(ASN1ObjectIdentifier  oid, DERSet data, CMSSignedData cms,STL log) {
		   Attribute value = new Attribute(oid,data);
		   // Only the first signer's unsigned attributes are extended. A null cms yields a table
		   // that holds only the new attribute.
		   SignerInformation sinfo = cms==null ? null : ((SignerInformation) cms.getSignerInfos().getSigners().iterator().next());
		   
		   return appendUnsignedAttributeTable(sinfo,value,log);
		}
	    /**
	     * creates a AttributeTable from the unsigned attributes of sinfo with value appended
	     * @param sinfo
	     * @param value
	     * @param log
	     * @return
	     */
	public AttributeTable appendUnsignedAttributeTable(SignerInformation sinfo,Attribute value,STL log) {
		   // A missing signer or a signer without unsigned attributes yields a table that holds
		   // only value.
		   if (sinfo==null) return  new AttributeTable(value);

		   AttributeTable table = sinfo.getUnsignedAttributes();
		   if (table==null) return  new AttributeTable(value);
		   
		   // Existing attributes keep their order and value is appended after them, even if an
		   // attribute with the same OID is already present.
		   ASN1EncodableVector v = table.toASN1EncodableVector();
		   v.add(value);
		   return new AttributeTable(v);
		   
	   }

    /**
     * Method to add an attribute to the unsigned attributes of a cms signed data.
     * 
     * @param value             new unsigned attribute to add
     * @param oldToken          to which tokedata we add the new attribute 
     * @param log               to write logging information to
     */
    public CMSSignedData addUnsignedAttributesToCMSSignedData(Attribute value,CMSSignedData oldToken,STL log) {
		   // Only the first signer is used. The result holds only that one rebuilt signer, so any
		   // further signers of oldToken are not carried over.
		   SignerInformation sinfo = oldToken==null ? null : ((SignerInformation) oldToken.getSignerInfos().getSigners().iterator().next());

		   AttributeTable unsignedAttributes = appendUnsignedAttributeTable(sinfo,value,log);
		   SignerInformation newsinfo = SignerInformation.replaceUnsignedAttributes(sinfo, unsignedAttributes);
		   CMSSignedData newcms = CMSSignedData.replaceSigners(oldToken, new SignerInformationStore(newsinfo));
		   return newcms;
	   }

    /**
     * Method to add an attribute to the unsigned attributes of a cms signed data.
     * 
     * @param tagOID            new one OID
     * @param data              data that should be saved for the new OID
     * @param oldToken          to which tokedata we add the new attribute 
     * @param log               to write logging information to
     */
    public CMSSignedData addUnsignedAttributesToCMSSignedData(ASN1ObjectIdentifier tagOID, byte[] data,CMSSignedData oldToken, STL log) throws IOException {
		// data must hold exactly one encoded ASN.1 object. It becomes the single value of the
		// attribute's set.
		Attribute value = new Attribute (tagOID, new DERSet(ASN1Primitive.fromByteArray(data)));
      return addUnsignedAttributesToCMSSignedData(value, oldToken, log);
     }
    /**
     * returns the values of all Attributes with the specified identifier or an empty list.
     * 
     * @param signerInformation containing AttributeTable to search the Attribute in
     * @param ident             the OID to retrieve the attribute for
     * @return <b>List&lt;ASN1Encodable&gt;</b> a list containing the attribute values (maybe more than one, if it appears more than once)
     */
    
	public List<ASN1Encodable> getUnsignedAttributes(SignerInformation signerInformation, ASN1ObjectIdentifier ident) {
		List<ASN1Encodable> list = new ArrayList<ASN1Encodable>();

		AttributeTable unsignedAttributes = signerInformation.getUnsignedAttributes();
		if( unsignedAttributes == null )
		    return list;

	    // getAll returns every attribute with this OID, or an empty vector when there is none.
	    ASN1EncodableVector allAttributes = unsignedAttributes.getAll(ident);

	    for(int ii = 0; ii < allAttributes.size(); ii++) {

	        Attribute attribute = (Attribute) allAttributes.get(ii);

	        ASN1Set attrValues = attribute.getAttrValues();
	        // All values of each matching attribute are flattened into one list.
	        for (ASN1Encodable value: attrValues.toArray()) {
              list.add(value);
	        }
	    }

		return list;
    }
    /**
     * 
     * @param cms
     * @param unsignedAttribOID
     * @return
     * @throws SException
     * @throws IOException
     * @throws CMSException
     * @throws TSPException
     */
	public Date getLastTimeStampTokenDate(CMSSignedData cms,ASN1ObjectIdentifier unsignedAttribOID) throws SException,IOException,CMSException,TSPException {
		TimeStampToken tstoken=getLastTimeStampToken( cms,  unsignedAttribOID);
		// A null token means no signer carries a timestamp under unsignedAttribOID.
		if (tstoken==null) throw new SException(SExceptionInfoETS.ETS_INTERNALERROR, "First you have to use CAdES_T_Creator.signData.",this.getClass().getSimpleName()); 
		return tstoken.getTimeStampInfo().getGenTime();
	}	
    /**
     * Gives the latest TimeStampToken from the unsignedattributes of the last signer that has any
     * @param cms 		input CMSSignedData
     * @param unsignedAttribOID   unsigned attribute OID
     * @return TimeStampToken or null
     * @throws IOException
     * @throws	CMSException, TSPException
     */
	public TimeStampToken getLastTimeStampToken(CMSSignedData cms,ASN1ObjectIdentifier unsignedAttribOID) throws IOException, CMSException, TSPException {
		TimeStampToken lastts = null;
		Iterator<SignerInformation> it = cms.getSignerInfos().getSigners().iterator();
    	while (it.hasNext()) {
			SignerInformation t = it.next();
			// The token taken is the latest one of the last signer that has any. It is not the
			// latest across all signers.
			List<TimeStampToken> list= getSortedTimeStampTokenFromUnsignedAttributes( t, unsignedAttribOID);
    		// The list is sorted by genTime ascending, so its last element is the latest.
    		if (list!= null && ! list.isEmpty())lastts = list.get(list.size() - 1);
    	}
		return lastts; 
	}

    /**
     * Gives all TimeStampToken from unsignedattributes, sorted by genTime. Earliest date is first
     * @param signerInformation SignerInformation
     * @param unsignedAttribOID   unsigned attribute OID
     * @return List of TimeStampToken
     * @throws IOException
     * @throws	CMSException, TSPException
     */
	public List<TimeStampToken> getSortedTimeStampTokenFromUnsignedAttributes(SignerInformation signerInformation,ASN1ObjectIdentifier unsignedAttribOID) throws IOException, CMSException, TSPException {
	   
		List<TimeStampToken> list = new ArrayList<TimeStampToken>();
		AttributeTable unsignedAttributes = signerInformation.getUnsignedAttributes();
		if( unsignedAttributes == null )
		    return list;

	    ASN1EncodableVector allAttributes = unsignedAttributes.getAll(unsignedAttribOID);

	    for(int ii = 0; ii < allAttributes.size(); ii++) {

	        Attribute attribute = (Attribute) allAttributes.get(ii);

	        ASN1Set attrValues = attribute.getAttrValues();
	        for (ASN1Encodable value : attrValues.toArray()) {
                byte[] encoded=value.toASN1Primitive().getEncoded();
                // Every value must parse as a timestamp token. One bad value throws and no list is
                // returned.
                TimeStampToken tstoken= readTokenAsTimeStamp(encoded);
                list.add(tstoken);
	        }
	    }	
	    // Collections.sort is stable, so tokens with equal genTime keep their attribute order.
	    Collections.sort(list,new Sortbyroll());
		return list;
 
    }
    /**
     * Orders tokens by genTime, earliest first.
     */
    class Sortbyroll implements Comparator<TimeStampToken> 
    { 
        public int compare(TimeStampToken a, TimeStampToken b) 
        { 
            Date time_a=a.getTimeStampInfo().getGenTime();
            Date time_b=b.getTimeStampInfo().getGenTime();
            // earliest genTime first
            return time_a.compareTo(time_b); 
        } 
	}	 

	/**
	 * 
	 * @param encodedTimestampToken
	 * @return
	 * @throws CMSException
	 */
	public CMSSignedData readTokenAsCMS(byte[] encodedTimestampToken) throws CMSException {
	    CMSSignedData signedData =  new CMSSignedData(encodedTimestampToken);
    	
	    return signedData;
    }
    /**
     * 
     * @param encodedTimestampToken
     * @return
     * @throws CMSException
     * @throws TSPException
     * @throws IOException
     */
	public TimeStampToken readTokenAsTimeStamp(byte[] encodedTimestampToken) throws CMSException, TSPException, IOException {
	    CMSSignedData signedData =  new CMSSignedData(encodedTimestampToken);
	    TimeStampToken token = new TimeStampToken(signedData);
    	
	    return token;
    }
	/**
	 * 
	 * @param Algorithm e.g. SHA256withRSA
	 * @return AlgorithmIdentifier
	 * @throws SException
	 */
	public AlgorithmIdentifier getSignatureAlgorithmIdentifier(String Algorithm) throws SException {
		DefaultSignatureAlgorithmIdentifierFinder algorithmFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		AlgorithmIdentifier ai = algorithmFinder.find(Algorithm);
		// The finder may return an identifier without an algorithm, so both cases count as not
		// found.
		if (ai ==null || ai.getAlgorithm()==null)
		throw new SException(SExceptionInfoETS.ETS_AlgorithmError, "Can't find Signature Algorithm Identifier for :"+Algorithm,this.getClass().getSimpleName());  		 
		
		return ai;
	}
	
	/**
	 * 
	 * @param Algorithm e.g. SHA256
	 * @return AlgorithmIdentifier
	 * @throws SException
	 */
	public AlgorithmIdentifier getDigestAlgorithmIdentifier(String Algorithm) throws SException {
		DigestAlgorithmIdentifierFinder algorithmFinder =new  DefaultDigestAlgorithmIdentifierFinder();
		AlgorithmIdentifier ai = algorithmFinder.find(Algorithm);
		if (ai ==null || ai.getAlgorithm()==null)
			throw new SException(SExceptionInfoETS.ETS_AlgorithmError, "Can't find Digest AlgorithmIdentifier for :"+Algorithm,this.getClass().getSimpleName());
			// Digests outside TSPAlgorithms.ALLOWED are rejected. This limits createDigest and
			// createDigestInputStream as well.
			if (TSPAlgorithms.ALLOWED.contains(ai.getAlgorithm())==false)
				throw new SException(SExceptionInfoETS.ETS_AlgorithmError, "Not allowed Digest Algorithm for TS:"+Algorithm,this.getClass().getSimpleName());
		// Only the OID is kept. Any parameters returned by the finder are dropped, so the
		// identifier is encoded without a parameters field.
		ai=new AlgorithmIdentifier(ai.getAlgorithm(),null);//TODO was ist mit DERNull.INSTANCE
		return ai;
	}
	
	public String getDigestAlgorithmNameFromToken(TimeStampToken token) {
	
	    ASN1ObjectIdentifier algOID = token.getTimeStampInfo().getHashAlgorithm().getAlgorithm();
	    
        return new DefaultAlgorithmNameFinder().getAlgorithmName(algOID);
	}

	/**
	 * 
	 * @param Algorithm e.g. SHA256
	 * @return
	 * @throws IOException
	 * @throws OperatorCreationException
	 * @throws SException
	 */
	public byte[] createDigest(String Algorithm,byte[] data) throws IOException, OperatorCreationException, SException {
	 
		
		  AlgorithmIdentifier hashAlgoid=getDigestAlgorithmIdentifier(Algorithm);
		  DigestCalculator dc=new BcDigestCalculatorProvider().get(hashAlgoid);
		  OutputStream out = dc.getOutputStream();
		  out.write(data);
          // getDigest completes the digest over everything written to out.
          byte[] digest = dc.getDigest(); 
          return digest; 
	}

   public byte[] readCompressedTokenBase64(String tokenData,STL log) throws UnsupportedEncodingException, IOException 
   {
	   // The basic Base64 decoder rejects line breaks and any character outside the alphabet.
	   return _readCompressedToken(Base64.getDecoder().decode(tokenData.getBytes("UTF-8")),log);
   }
   private byte[] _readCompressedToken(byte[] tokenData,STL log)throws IOException
   {
	   log.debug("_readCompressedToken LEN:"+tokenData.length);
	   double time=System.currentTimeMillis();
	   // Expects zlib-wrapped deflate data, as written by _writeTokenCompressedAndBase64.
	   InflaterInputStream gis = new InflaterInputStream(new ByteArrayInputStream(tokenData));
	   ByteArrayOutputStream bout=new ByteArrayOutputStream();

	   byte[] cbuf = new byte[8 * 1024];
	   int len = 0;
	   try {
		   // Reads until end of stream. The whole decompressed token is held in memory.
		   while ((len = gis.read(cbuf)) != -1) {
			   bout.write(cbuf, 0, len);
		   }
	   } finally {
		   gis.close();
	   }

	   log.debug("time to decompress:"+( (System.currentTimeMillis() - time))+ " ms.");
	   return bout.toByteArray();
   }
   public String writeTokenCompressedAndBase64(byte[] tokenData,STL log) throws IOException
   {
	   return _writeTokenCompressedAndBase64(tokenData,log);
   }
   private String _writeTokenCompressedAndBase64(byte[] data,STL log) throws IOException
   {
	   int len=data.length;
	   double time=System.currentTimeMillis();
	   ByteArrayOutputStream out = new ByteArrayOutputStream();
	   DeflaterOutputStream gzip = new DeflaterOutputStream(out);
	   gzip.write(data);
	   // close finishes the deflate stream and writes its trailer. Reading out before this would
	   // give truncated data.
	   gzip.close();
	   byte[] tokendata = Base64.getEncoder().encode(out.toByteArray());
	   // The compressed length is the size before Base64, which adds about a third, e.g. 300 bytes
	   // become 400 characters.
	   log.debug("time to compress:"+( (System.currentTimeMillis() - time))+ " ms., decompressed len:"+len+" compressed len:"+out.size() );
	   // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters.
	   return new String(tokendata,"UTF-8");	   
  }
   /**
    * 
    * @param cms
    * @param certStore
    * @param log
    * @throws SException 
    */
   public void checkIfSignerCertPartOf(CMSSignedData cms,Store<X509CertificateHolder>certStore, STL log)throws SException 
   {  
       Iterator<SignerInformation> its = cms.getSignerInfos().getSigners().iterator();
       while (its.hasNext()) 
       {
           SignerInformation si=its.next();     
           // getMatches(SID) selects certificates that match the signer identifier. The first
           // signer without a match stops the check with an exception.
           Iterator<X509CertificateHolder> certIt = certStore.getMatches(si.getSID()).iterator();
           log.debug("check if cert "+si.getSID().getSerialNumber()+" is part of CertStore");
           if (certIt.hasNext()==false) {
               throw new SException(SExceptionInfoETS.ETS_CAdESValidationError, "No certificate with serialNr.:["+si.getSID().getSerialNumber()+"] found.", this.getClass().getSimpleName());
           } 
       }

   }

   public Iterator<SignerInformation> getSignerInformation(InputStream origDataIn, CMSSignedData cms, STL log) throws CMSException, IOException, SException {
       DigestCalculatorProvider digestCalculatorProvider = new BcDigestCalculatorProvider();
       // The signature is treated as detached: the signed content comes from origDataIn, not from
       // cms.
       CMSSignedDataParser signedDataParser = new CMSSignedDataParser( digestCalculatorProvider,new CMSTypedStream(origDataIn),cms.getEncoded());
       CMSTypedStream signedContent=signedDataParser.getSignedContent();  
       // The signer digests are computed while the content is read, so the content must be drained
       // before the returned signers are verified.
       signedContent.drain();

       log.debug(" signedDataParser.getSignerInfos().size():"+signedDataParser.getSignerInfos().size());
       Iterator<SignerInformation> it = signedDataParser.getSignerInfos().getSigners().iterator();
       // At least one signer is guaranteed for the returned iterator.
       if (it.hasNext()==false) {
           throw new SException(SExceptionInfoETS.ETS_CAdESValidationError, "Signature doesn't contain any Signers.", this.getClass().getSimpleName());
       }
       return it;
   }
   public SignerInformationVerifier createSignerInformationVerifier(X509CertificateHolder cert) throws OperatorCreationException, CertificateException  {

       JcaSimpleSignerInfoVerifierBuilder builder = new  JcaSimpleSignerInfoVerifierBuilder();
       
       // The verifier checks signatures against the public key of cert.
       SignerInformationVerifier simpleVerifier = builder.build(cert);
       return simpleVerifier;
   }
}
