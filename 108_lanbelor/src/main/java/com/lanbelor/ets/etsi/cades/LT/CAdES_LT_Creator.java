/*
 * Extends an existing CMS signature to CAdES-LT by attaching CRLs for every certificate embedded
 * in it, then checks the attached CRLs, and validates signatures in that form. Creation runs
 * signData, _createCadesLT, _addCRL and _copyCRL in that order, each handing the CMS or
 * certificate store to the next. The single CertificateRevokedTool in crlT serves both sides: it
 * fetches CRLs when creating and checks revocation when validating. validate requires embedded
 * CRLs and at least one signature timestamp. It checks every embedded certificate for validity and
 * revocation at the time of the last timestamp, and checks that the signer and timestamp
 * certificates are in the outer store.
 */
package com.lanbelor.ets.etsi.cades.LT;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.ets.etsi.CRL.CertificateRevokedTool;
import com.lanbelor.ets.etsi.cades.cades.cades;
import com.lanbelor.ets.etsi.certs.CertUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.naming.NamingException;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;
import org.bouncycastle.x509.util.StreamParsingException;

public class CAdES_LT_Creator extends cades {

    /**
     * Created once per instance with the same log and reused for CRL fetching, attached-CRL checks
     * and revocation checks.
     */
    private final CertificateRevokedTool crlT ;

    public CAdES_LT_Creator (STL log) throws SException
    {
        super(log);
        crlT = new CertificateRevokedTool (log); 
    } 

    public CMSSignedData signData (
            SusiCOBFilter SSLcsFilter, List<String> preferedCrlFilter,  
            CMSSignedData oldCms, CRLCfg crlcfg) throws SException {
        try {
            log.startPart(this.getClass(), "start signData");

            // The signer count is checked here and again in _createCadesLT; a failure is an
            // SException and passes through unchanged.
            this._checkSignerInformationCnt(oldCms);

            return this._createCadesLT(SSLcsFilter, preferedCrlFilter, oldCms, crlcfg); 

        } catch (SException e) {
            throw e;
        } catch (Exception e) {
            throw new SException(SExceptionInfoETS.ETS_CAdESLTCreationError,this.getClass().getSimpleName(), e );
        } finally {
            log.stopActPart();
        }
    }

    /**
     * createCadesLT
     * 
     * @param oldCms
     * @return the CMS with the CRLs attached
     * @throws SException
     * @throws CRLException
     * @throws CertificateException
     * @throws IOException
     * @throws StreamParsingException
     * @throws CMSException 
     * @throws NamingException 
     * @throws CodeSystemException 
     */
    private CMSSignedData _createCadesLT( 
            SusiCOBFilter SSLcsFilter, List<String> preferedCrlFilter, 
            CMSSignedData oldCms, CRLCfg crlcfg) throws SException, CRLException, CertificateException,
    IOException, StreamParsingException, CMSException, NamingException, CodeSystemException 
    {
        this._checkSignerInformationCnt(oldCms);

        // CRLs are attached first, and only the resulting new CMS is checked by verifyAttachedCRL;
        // if that check throws, the extended CMS is never returned.
        CMSSignedData cms = this._addCRL(SSLcsFilter, preferedCrlFilter,  oldCms, crlcfg);  
        crlT.verifyAttachedCRL (SSLcsFilter, preferedCrlFilter, cms, crlcfg);
        return cms;
    }

    /**
     * addCRL
     * 
     * @param cms
     * @return the CMS with the CRLs attached
     * @throws IOException
     * @throws StreamParsingException
     * @throws CMSException
     * @throws CRLException
     * @throws CertificateException
     * @throws NamingException
     * @throws CodeSystemException
     * @throws SException
     */
    private CMSSignedData _addCRL (
            SusiCOBFilter csFilter, List<String> preferedCrlFilter, 
            CMSSignedData cms, CRLCfg crlcfg) throws IOException, StreamParsingException, CMSException, CRLException,
            CertificateException, NamingException, CodeSystemException, SException {
        log.debug("addCRL");

        // CRLs are fetched only for certificates already embedded in the CMS, so the chain added
        // at the B level decides which CRLs are attached.
        Store<?> store = cms.getCertificates();
        List crllist = this._copyCRL (csFilter, preferedCrlFilter, store, crlcfg);  
        return util.appendCRL(cms, crllist, log) ;
    }

    /**
     * _copyCRL 
     * 
     * @param store Store<X509CertificateHolder>
     * @return List<X509CRLHolder>
     * @throws IOException
     * @throws StreamParsingException
     * @throws CRLException
     * @throws CertificateException
     * @throws NamingException
     * @throws CodeSystemException
     * @throws SException
     */
    private List<X509CRLHolder> _copyCRL (
            SusiCOBFilter csFilter, List<String> preferedCrlFilter, 
            Store<?> store,  CRLCfg crlcfg) throws IOException, StreamParsingException, CRLException,
            CertificateException, NamingException, CodeSystemException, SException {

        // The list starts as null and is passed into and returned from each fetch call, so CRLs
        // collect across iterations. With an empty store the null list reaches appendCRL.
        List<X509CRLHolder> list = null; 
        // One cache map is shared by every fetch call in this loop, so the tool can reuse a CRL it
        // has already loaded for a later certificate.
        HashMap<String, X509CRL> chachedCrlMap = new HashMap<String, X509CRL>();
        // getMatches(null) selects every entry; the cast below assumes the store holds only
        // certificate holders.
        Collection<?> cl = store.getMatches(null);
        for (Iterator<?> it = cl.iterator(); it.hasNext();){
            X509CertificateHolder cert = (X509CertificateHolder) it.next();   

            // fetches the CRLs of every certificate in the store
            list = crlT.fetchWithoutCheckCRLs(csFilter, preferedCrlFilter, cert,  
                    list, crlcfg, chachedCrlMap );
        }

        return list;
    }


    /**
     * Validate a CAdES-LT signature
     * 
     * @throws SException
     */
    public void validate(CMSSignedData cms) 
            throws SException {
        log.startPart(this.getClass(), "verify CAdES-LT:" + cms.hashCode() );
        // Runs before the try block and returns the signer whose timestamps give the reference
        // time below.
        SignerInformation sigInfo = this._checkSignerInformationCnt(cms);
        try { 
            Store crlStore = cms.getCRLs();
            // An LT signature with no embedded CRL is rejected before any timestamp or certificate
            // is examined.
            if (crlStore.getMatches(null).isEmpty()) {
                throw new SException (SExceptionInfoETS.ETS_CAdESValidationError, 
                        "eSignature missing CRL regarding the CAdES-LT Type",
                        this.getClass().getSimpleName());
            }
            List<TimeStampToken> tsL = util.getSortedTimeStampTokenFromUnsignedAttributes (sigInfo, PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            log.debug("found "+tsL.size() +" TimeStampToken From UnsignedAttributes for:"+ PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            if (tsL.isEmpty()) {
                throw new SException  (SExceptionInfoETS.ETS_CAdESTMISSINGTS, this.getClass().getSimpleName() );                
            }
            TimeStampToken ts = tsL.get((tsL.size()-1)  ); // use the last
            // The generation time of that token is the single reference date for every validity
            // and revocation check below.
            Date tsdate = ts.getTimeStampInfo().getGenTime();

            Store<X509CertificateHolder> certStore = cms.getCertificates();
            Iterator<X509CertificateHolder> it = certStore.getMatches(null).iterator();
            while (it.hasNext()) {
                X509CertificateHolder cert = it.next();
                log.debug("start validating cert "+cert.getSerialNumber()+" used Date:" + tsdate.toGMTString());
                // Every embedded certificate must be valid on the timestamp date; for example, a
                // certificate that expired before the token was generated fails here even if it is
                // not revoked.
                if (!cert.isValidOn( tsdate )) {
                    throw new SException (SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
                            "Certificate with sertialNr.:"+cert.getSerialNumber() +" was not valid on " + tsdate.toGMTString() + ".",
                            this.getClass().getSimpleName() 
                            );
                }
                // Revocation is judged only against the CRLs embedded in the CMS, at the timestamp
                // date.
                crlT.isRevoked(tsdate, cert, crlStore);
            }
            log.debug("Now check if all signing certs are part of the certStore of the root cms");
            util.checkIfSignerCertPartOf (cms, certStore, log);

            log.debug("Now check if all TimeStamp certs are part of the certStore of the root cms");
            // Each signer's timestamp tokens are opened as their own CMS, and their signing
            // certificates must also appear in the outer certificate store.
            Iterator<SignerInformation> its = cms.getSignerInfos().getSigners().iterator();
            while (its.hasNext()) {
                SignerInformation si = its.next();
                List<TimeStampToken> list = util.getSortedTimeStampTokenFromUnsignedAttributes(si, PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);  

                for (TimeStampToken timeStampToken : list) {
                    log.debug("got TimeStampToken from UnsignedAttributes (OID="+ 
                            PKCSObjectIdentifiers.id_aa_signatureTimeStampToken.getId() +")" +
                            " with SerialNr.:"+timeStampToken.getTimeStampInfo().getSerialNumber()); 
                    CMSSignedData timeStampCMS = timeStampToken.toCMSSignedData();
                    util.checkIfSignerCertPartOf(timeStampCMS, certStore,  log);
                }
            }

            log.debug("Now check CertificatePath."); 
            final CertUtil certutil = new CertUtil();
            Collection<X509CertificateHolder> col = certStore.getMatches(null);
            final X509Certificate[] certA = new X509Certificate[col.size()];
            // The anonymous consumer fills certA in iteration order with its own position counter;
            // a conversion failure is logged and leaves that slot null instead of aborting
            // validation.
            col.forEach( new Consumer<X509CertificateHolder>() {
                private int pos = 0;

                @Override 
                public void accept(X509CertificateHolder t) {  
                    try {
                        certA[pos] = certutil.convert(t);
                    } catch (SException e) {
                        log.error(e);
                    }
                    pos++;
                }
            });

        } catch (SException e) {
            // SExceptions keep their specific codes; anything else, such as a timestamp parsing
            // failure, becomes ETS_CAdESLTValidationError.
            throw e;
        } catch (Exception e ) {
            throw new SException (SExceptionInfoETS.ETS_CAdESLTValidationError, this.getClass().getSimpleName(), e);
        }   finally {
            log.stopActPart();
        }
    }

}
