package com.lanbelor.ets.etsi.cades.LTA;

import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Encodable;
import org.bouncycastle.util.Store;

/**
 * Some helpful functions used by cades LTA
 */
public class cadesltaUtil {
	public final static ASN1ObjectIdentifier AtsHashIndexV3Ident = new ASN1ObjectIdentifier("0.4.0.1733.2.5"); //id-aa-ATSHashIndexv3

	private final SignerInformation signerInformation;
	private final Store<X509CertificateHolder> certificateStore;
	private final Store<X509CRLHolder> crlStore;
	private final ESUtil util;
	private final STL log;

	/**
	 * The stores and signer are only read when an index is built or checked, so their contents at
	 * that time decide the digests.
	 */
	public cadesltaUtil(SignerInformation signerInformation, Store<X509CertificateHolder> certificateStore, Store<X509CRLHolder> crlStore, STL log) {
		this.signerInformation = signerInformation;
		this.crlStore = crlStore;
		this.certificateStore = certificateStore;
		this.util = new ESUtil();
		this.log = log;
	}
	
	private ASN1Encodable findS(DEROctetString digestS, ASN1Sequence master) {
		for (Iterator<ASN1Encodable> iterator = master.iterator(); iterator.hasNext();) {
			ASN1Encodable asn1Encodable = iterator.next();
			// The cast assumes master only holds octet strings, which holds for sequences built by
			// _addToVector.
			DEROctetString masterdigestS = (DEROctetString)asn1Encodable;
			if (Arrays.equals(digestS.getOctets(), masterdigestS.getOctets())) {
				log.debug("master:"+masterdigestS);
				log.debug("digestS:"+ digestS);
				return asn1Encodable;
			}
		}
		return null;
	}
	
	/**
	 * Passes when every digest in seq occurs somewhere in master, in any order. Extra entries in
	 * master are allowed, repeated digests in seq match the same master entry, and an empty seq
	 * always passes.
	 */
	private void compare2S(ASN1Sequence seq, ASN1Sequence master, String errorTxt) throws Exception { 
		for (Iterator<ASN1Encodable> iterator = seq.iterator(); iterator.hasNext();) {
			ASN1Encodable asn1Encodable = iterator.next();
			DEROctetString digestS = (DEROctetString)asn1Encodable;
			ASN1Encodable masterE = findS(digestS, master);
			if (masterE==null) {
				throw new SException(SExceptionInfoETS.ETS_INTERNALERROR, errorTxt+": Can't find digest:"+digestS, getClass().getSimpleName());
			}
		}
	}
	
	public ASN1Sequence validateAtsHashIndex(TimeStampToken timeStampToken) throws Exception {
		// Only the first signer of the time-stamp token is read. A token without signers throws
		// NoSuchElementException.
		SignerInformation tssigInfo = (SignerInformation)timeStampToken.toCMSSignedData().getSignerInfos().iterator().next();
		List<ASN1Encodable> atsHashIndexL = util.getUnsignedAttributes(tssigInfo, cadesltaUtil.AtsHashIndexV3Ident);
		// Exactly one attribute value is required. Zero values or several values are both
		// rejected.
		if (atsHashIndexL.size()!=1) {
			throw new SException(SExceptionInfoETS.ETS_CAdESATSv3Error, "Error getting AtsHashIndex from TS:"+atsHashIndexL.size(), getClass().getSimpleName());
		}
		ASN1Encodable asn1Encodable = atsHashIndexL.get(0);
		ASN1Sequence seq = (ASN1Sequence) asn1Encodable;
		
		//Check that it contains 4 or 3 Elements [optional AlgorithmIdentifier,certificatesHashIndex, crLsHashIndex, unsignedAttributesHashIndex]
		ASN1Encodable[] encA = seq.toArray();
		// Three elements means the algorithm identifier was left out, and every position below
		// shifts down by one. That is what pos tracks.
		if (encA.length!=4 && encA.length!=3) {
			throw new SException(SExceptionInfoETS.ETS_CAdESATSv3Error, "Error AtsHashIndex must contain 4 or 3 Values. size="+encA.length, getClass().getSimpleName());
		}

		String DigestAlgorithm = null;
		int pos=0;
		if (encA.length==4) { // Do we have an AlgorithmIdentifier ?
			//Get optional AlgorithmIdentifier
			AlgorithmIdentifier algOID = null;
			// A bare OID in the first position is accepted and wrapped without parameters, so that
			// such indexes can still be read.
			if (encA[0] instanceof ASN1ObjectIdentifier) {
				log.warn("First value from AtsHashIndex should be an AlgorithmIdentifier but is from type ASN1ObjectIdentifier.");
				algOID = new AlgorithmIdentifier((ASN1ObjectIdentifier)encA[0], null);
			} else {
				algOID = AlgorithmIdentifier.getInstance(encA[0]);
			}	
			// The algorithm name found here is what the digests below are computed with, and it
			// must be a name ESUtil.createDigest accepts.
			DigestAlgorithm = new DefaultAlgorithmNameFinder().getAlgorithmName(algOID);
			pos++;
		} else {	
			// Without an algorithm identifier the index digests are taken to be SHA256.
			DigestAlgorithm = "SHA256";
			log.debug("AtsHashIndex doesn't contain AlgorithmIdentifier -> use default: "+DigestAlgorithm);
		}
		
		//compare certificatesHashIndex
		ASN1Sequence certificatesHashIndexS = ASN1Sequence.getInstance(encA[pos]);
		ASN1Sequence certHashes = _getCertificatesHashIndex(DigestAlgorithm);
		compare2S(certificatesHashIndexS, certHashes,"certificatesHashIndex");
		pos++;
		
		//compare crLsHashIndex
		ASN1Sequence crLsHashIndexS = ASN1Sequence.getInstance(encA[pos]);
		ASN1Sequence crLsHashes = _getCRLsHashIndex(DigestAlgorithm);
		compare2S(crLsHashIndexS, crLsHashes,"crLsHashIndex");
		pos++;
		
		//compare unsignedAttributesHashIndex
		ASN1Sequence unsignedAttributesHashIndexS = ASN1Sequence.getInstance(encA[pos]);
		// The expected digests are recomputed from this instance's stores and signerInformation,
		// so they must hold the same certificates, CRLs and unsigned attributes that were present
		// when the index was created.
		ASN1Sequence unsignedAttrHashes = _getUnsignedAttributesHashIndex(DigestAlgorithm);
		compare2S(unsignedAttributesHashIndexS, unsignedAttrHashes,"unsignedAttributesHashIndex");
		return seq;
	}
	
	public static String getSignedContentTypeOID(CMSSignedData cms) {
		return cms.getSignedContentTypeOID();
	}
	
	/**
	 * DER encode then used encapContent.getContentType.
	 * 
	 * @param cmsSignedData Signed Data
	 * @return DER encoded ContentType from cmsSignedData (encapContent.getContentType)
	 * @throws IOException
	 */
	private byte[] _getEncodedContentType(CMSSignedData cmsSignedData) throws IOException { 
		//ContentInfo Data
		ContentInfo contentInfo = cmsSignedData.toASN1Structure();
		//SignedData Data
		SignedData signedData = SignedData.getInstance(contentInfo.getContent());
		return signedData.getEncapContentInfo().getContentType().getEncoded("DER");
	}

	/**
	 * Concatenates the DER encoded eContentType of the EncapContentInfo, sigdata,
	 * the signed fields of the SignerInfo and the DER encoded atsHashIndex.
	 * 
	 * @param cms Beinhaltet die SignedData.
	 * @param sigdata encodedDigest (Message-Digest Attribute)
	 * @param atsHashIndex AtsHashIndexV3 value
	 * @return concatenated bytes
	 */
	public byte[] createArchiveTimeStampTokenMessageImprintDigest(CMSSignedData cms, byte[] sigdata, ASN1Sequence atsHashIndex) throws IOException {
		//ContentType DER encoded ContentType
		byte[] encodedContentType = _getEncodedContentType(cms);
		byte[] signedDataDigest = sigdata;
		// The signer fields come from this instance's signerInformation and not from cms, so both
		// must describe the same signer.
		byte[] encodedFields = _getSignedFields();
		//AtsHashIndexV3 DER encoded AtsHashIndexV3
		byte[] encodedAtsHashIndex = atsHashIndex.toASN1Primitive().getEncoded("DER");
		//Concatenate all together and return it
		byte[] messageImprint = concatenate(encodedContentType, signedDataDigest, encodedFields, encodedAtsHashIndex);
		return messageImprint;
	}
	
	/**
	 * Same as {@link #createArchiveTimeStampTokenMessageImprintDigest(CMSSignedData, byte[], ASN1Sequence)},
	 * using the first value of the AtsHashIndexV3 attribute.
	 * 
	 * @param cms Beinhaltet die SignedData.
	 * @param sigdata encodedDigest (Message-Digest Attribute)
	 * @param atsHashIndex AtsHashIndexV3 attribute
	 * @return concatenated bytes
	 */
	public byte[] createArchiveTimeStampTokenMessageImprintDigest(CMSSignedData cms, byte[] sigdata, Attribute atsHashIndex) throws IOException {
		//Get AtsHashIndexV3 Attribute
		return createArchiveTimeStampTokenMessageImprintDigest(cms, sigdata, (ASN1Sequence)atsHashIndex.getAttrValues().getObjectAt(0));
	}

	/**
	 * Creates the AtsHashIndex (Version 3) attribute [id-aa-ATSHashIndexv3] containing the
	 * AlgorithmIdentifier of the digest algorithm and the digests of all certificates, all CRLs
	 * and the unsigned attributes (except certValues and revocationValues).
	 * 
	 * @param DigestAlgorithm digest algorithm name
	 * @return Attribute AtsHashIndexV3
	 */
	public Attribute createAtsHashIndexV3(String DigestAlgorithm) throws SException, IOException, OperatorException {
		//AlgorithmIdentifier of the digest algorithm
		AlgorithmIdentifier algorithmIdentifier = util.getDigestAlgorithmIdentifier(DigestAlgorithm);
		//Certificates HashIndex
		ASN1Sequence certificatesHashIndex = _getCertificatesHashIndex(DigestAlgorithm);
		//CRL HashIndex
		ASN1Sequence crLsHashIndex = _getCRLsHashIndex(DigestAlgorithm);
		//unsignedAttributes HashIndex
		ASN1Sequence unsignedAttributesHashIndex = _getUnsignedAttributesHashIndex(DigestAlgorithm);
		//compose the attributes
		Attribute atsHashIndexV3 = _getComposedAtsHashIndex(algorithmIdentifier, certificatesHashIndex, crLsHashIndex, unsignedAttributesHashIndex);
		return atsHashIndexV3;
	}

	/**
	 * Calculate CertificatesHashIndex
	 * 
	 * @param DigestAlgorithm digest algorithm name
	 * @return Certificates ASN1Sequence
	 * @throws SException
	 * @throws OperatorCreationException
	 * @throws IOException
	 */
	private ASN1Sequence _getCertificatesHashIndex(String DigestAlgorithm) throws SException, OperatorCreationException, IOException {
		//Create holding vector
		ASN1EncodableVector certificatesHashIndexVector = new ASN1EncodableVector();
		//Iterate through all certificates and calculate every digest	
		for(X509CertificateHolder t: certificateStore.getMatches(null)){
			_addToVector(t, certificatesHashIndexVector, DigestAlgorithm);
		}
		return new DERSequence(certificatesHashIndexVector);
	}
	
	/**
	 * Calculate CRLsHashIndex
	 * 
	 * @param DigestAlgorithm digest algorithm name
	 * @return CRLs ASN1Sequence
	 * @throws SException
	 * @throws OperatorCreationException 
	 * @throws IOException
	 */
	private ASN1Sequence _getCRLsHashIndex(String DigestAlgorithm) throws SException, OperatorCreationException, IOException {
		//Create crlVector
		ASN1EncodableVector crlsHashIndex = new ASN1EncodableVector();
		//Iterate through all CRLs
		for(X509CRLHolder t: crlStore.getMatches(null)){
			_addToVector(t, crlsHashIndex, DigestAlgorithm);
		}
		return new DERSequence(crlsHashIndex);
	}

	
	
	/**
	 * Calculate digest from {@link Encodable} and add it to the {@link ASN1EncodableVector}
	 * 
	 * @param enc {@link Encodable} to calculate digest from
	 * @param vector Storageplace for created {@link DEROctetString} digest
	 * @throws SException
	 * @throws OperatorCreationException
	 * @throws IOException
	 */
	private void _addToVector(Encodable enc, ASN1EncodableVector vector, String DigestAlgorithm) throws SException, OperatorCreationException, IOException {
		//Create Digest
		byte[] digest = util.createDigest(DigestAlgorithm, enc.getEncoded());
		//Add to Vector
		DEROctetString derOctetStringDigest = new DEROctetString(digest);
		vector.add(derOctetStringDigest);
	}
	
	/**
	 * Calculate _getUnsignedAttributesHashIndex
	 * 
	 * @param DigestAlgorithm digest algorithm name
	 * @return digests of the unsigned attributes
	 * @throws IOException
	 * @throws OperatorException
	 * @throws SException
	 */
	private ASN1Sequence _getUnsignedAttributesHashIndex(String DigestAlgorithm) throws IOException, OperatorException, SException {
		//Create unsigned attributes vector
		ASN1EncodableVector unsignedAttributesHashIndex = new ASN1EncodableVector();
		//read unsignedAttributesHashIndex
		AttributeTable unsignedAttributes = signerInformation.getUnsignedAttributes();
		ASN1EncodableVector asn1EncodableVector = unsignedAttributes.toASN1EncodableVector();
		for (int i = 0; i < asn1EncodableVector.size(); i++) {
			Attribute attribute = (Attribute) asn1EncodableVector.get(i);
			//exclude id_aa_ets_certValues and id_aa_ets_revocationValues 
			if (!PKCSObjectIdentifiers.id_aa_ets_certValues.equals(attribute.getAttrType()) && 
				!PKCSObjectIdentifiers.id_aa_ets_revocationValues.equals(attribute.getAttrType())) {
				log.debug("_getUnsignedAttributesHashIndex:"+attribute.getAttrType());
				_addToVector(attribute, unsignedAttributesHashIndex, DigestAlgorithm);
			}
		}
		return new DERSequence(unsignedAttributesHashIndex);
	}
		
	/**
	 * Compose all calculated values to a full Attribute V3
	 * 
	 * @return AtsHashIndexV3 attribute
	 */
	private Attribute _getComposedAtsHashIndex(AlgorithmIdentifier algorithmIdentifiers, ASN1Sequence certificatesHashIndex, ASN1Sequence crLsHashIndex,
			ASN1Sequence unsignedAttributesHashIndex) {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		// The order must be algorithm, certificates, CRLs, unsigned attributes.
		// validateAtsHashIndex reads the four elements by these positions.
		vector.add(algorithmIdentifiers);
		vector.add(certificatesHashIndex);
		vector.add(crLsHashIndex);
		vector.add(unsignedAttributesHashIndex);
		// The attribute holds exactly one value, the sequence. validateAtsHashIndex rejects any
		// other count.
		DERSet set = new DERSet(new DERSequence(vector));
		return new Attribute(AtsHashIndexV3Ident, set);
	}

	public static DERTaggedObject _getDERSignedAttributes(SignerInformation signerInformation) throws IOException {
		//Implicitly Tagged SignedAttributes buffer
		byte[] encodedSignedAttributes = signerInformation.getEncodedSignedAttributes();
		// Null means the signer has no signed attributes.
		if (encodedSignedAttributes == null)
			return null;
		//Get encoded SignedAttributes
		ASN1Set asn1Set = _toASN1Primitive(encodedSignedAttributes);
		//Tag it
		DERTaggedObject taggedObject = new DERTaggedObject(false, 0, asn1Set);
		return taggedObject;
	}

	@SuppressWarnings("unchecked")
	public static <T extends ASN1Primitive> T _toASN1Primitive(byte[] bytes) throws IOException {
		// The cast is unchecked. A wrong type only fails with ClassCastException where the caller
		// assigns the result, as at the ASN1Set assignment above.
		T asn1Primitive = (T) ASN1Primitive.fromByteArray(bytes);
		return asn1Primitive;
	}
	
	/**
	 * Concatenates the DER encodings of the following SignerInfo fields:
	 * version, sid, digest algorithm, signed attributes (implicitly tagged [0]),
	 * signature algorithm and signature.
	 */
	private byte[] _getSignedFields() throws IOException {
		//SignerInformation Data
		SignerInfo signerInfo = signerInformation.toASN1Structure();
		//Version
		ASN1Integer version = signerInfo.getVersion();
		//Sid
		SignerIdentifier sid = signerInfo.getSID();
		//DigestAlgorithmIdentifier
		AlgorithmIdentifier digestAlgorithm = signerInfo.getDigestAlgorithm();
		//SignedAttributes
		DERTaggedObject signedAttributes = _getDERSignedAttributes(signerInformation);
		//SignatureAlgorithmIdentifier
		AlgorithmIdentifier digestEncryptionAlgorithm = signerInfo.getDigestEncryptionAlgorithm();
		//Signature
		ASN1OctetString encryptedDigest = signerInfo.getEncryptedDigest();

		//Get byte buffer for each field
		byte[] derEncodedVersion = version.getEncoded("DER"); 
		byte[] derEncodedSid= sid.getEncoded("DER"); 
		byte[] derEncodedDigestAlgorithm = digestAlgorithm.getEncoded("DER"); 
		byte[] derEncodedSignedAttributes =  signedAttributes.getEncoded("DER"); 
		byte[] derEncodedDigestEncryptionAlgorithm = digestEncryptionAlgorithm.getEncoded("DER"); 
		byte[] derEncodedEncryptedDigest = encryptedDigest.getEncoded("DER"); 
		
		//Concatenate it and return it
		byte[] concatenatedArrays = concatenate(derEncodedVersion, derEncodedSid, derEncodedDigestAlgorithm, derEncodedSignedAttributes, derEncodedDigestEncryptionAlgorithm, derEncodedEncryptedDigest);
		return concatenatedArrays;
	}
	
	/**
	 * Add numerous byte buffer to one. Null entries are ignored. 
	 * @param arrays byte buffers to join
	 * @return joined buffer, or null if there is nothing to join
	 */
	public static byte[] concatenate(byte[]...arrays) {
	    //Check if empty or null
	    if (arrays == null 
	            || arrays.length==0
	            || (arrays.length==1 && arrays[0]==null))
	        return null;
	    //Single array: return a copy
	    else if (arrays.length==1)
	        return arrays[0].clone();
	    //Concatenate
	    else{
	        int joinedLength = 0;
	        // Null entries are skipped. For example {1,2}, null, {3} gives {1,2,3} with length 3.
	        // Two or more null entries give an empty array and not null.
	        for (byte[] array : arrays)
	            if (array != null)
	                joinedLength += array.length;
	        byte[] joinedArray = new byte[joinedLength];
	        int destinationIndex = 0;
	        for (byte[] array : arrays){
	            if (array != null) {
	                System.arraycopy(array, 0, joinedArray, destinationIndex, array.length);
	                destinationIndex += array.length;
	            }
	        }
	        return joinedArray;
	    }
	}	
}
