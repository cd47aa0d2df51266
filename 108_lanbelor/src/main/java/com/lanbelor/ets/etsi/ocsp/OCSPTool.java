/*
 * Finds the issuer of a certificate in a certificate store supplied by the caller, then asks the
 * shared OCSPClient whether the certificate is still valid. isRevokedByOCSP drives the flow.
 * getIssuerCert builds a chain by following issuer links through the store with IssuerSelector and
 * takes the second element as the issuer. Both holders are then converted to JCA certificates
 * before they are handed to the client.
 */
package com.lanbelor.ets.etsi.ocsp;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.security.certificate.ocsp.OCSPClient;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;

/**
 * Helper class which handles OCSP requests and OCSP validation
 */
public class OCSPTool {

    /**
     * Converts Bouncy Castle certificate holders into JCA X509Certificate objects, which the
     * client setters take.
     */
    private final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();

    /**
     * Looks up the issuer of cert in additionalCert and hands both to OCSPClient. Returns the inverse of
     * what checkValidity reports, and throws SException when no issuer is found in the store.
     */
    public boolean isRevokedByOCSP(X509CertificateHolder cert, Store<X509CertificateHolder> additionalCert, STL log) throws Exception {

        X509CertificateHolder issuer = getIssuerCert(cert,additionalCert,log);
        // The client comes from getInstance and is configured through setters, so the issuer and
        // the target must both be set before checkValidity runs.
        OCSPClient client = OCSPClient.getInstance();
        client.setIssuer(converter.getCertificate(issuer));
        client.setCertificateToCheck(converter.getCertificate(cert));

        return !client.checkValidity();
    }


    /**
     * Element 0 of the chain is always cert itself, so element 1 is the first issuer found in the
     * store. A chain of size 1 means the store held no matching issuer, or cert is self-signed,
     * and an SException is thrown.
     */
    private X509CertificateHolder getIssuerCert(X509CertificateHolder cert,Store<X509CertificateHolder> additionalCert, STL log) throws Exception {
        List<X509CertificateHolder> list = _getCertificateChain(cert,additionalCert,log);
        if(list!=null&&list.size()>=2){
            return list.get(1);
        }
        throw new SException(SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,"Can't find IssuerCert with name:"+cert.getIssuer(),this.getClass().getSimpleName());
    }

    private List<X509CertificateHolder> _getCertificateChain(X509CertificateHolder cert, Store certificatesStore, STL log) throws CertificateException, IOException {
        X509CertificateHolder certificateHolder=cert;
        CertificateFactory.getInstance("X.509");

        List<X509CertificateHolder> certificateChain = new LinkedList<X509CertificateHolder>();
        // Each pass adds the current certificate, then looks for a store entry whose subject
        // equals the current issuer. The walk stops when nothing matches, or when the match is
        // already in the chain, which ends loops such as A issued by B issued by A.
        while (true) {
            certificateChain.add(certificateHolder);
            log.debug("certificate: " + certificateHolder.getSubject());

            IssuerSelector issuerSelector = new IssuerSelector(certificateHolder);
            Collection<X509CertificateHolder> issuerCollection = certificatesStore.getMatches(issuerSelector);

            if (issuerCollection.isEmpty())
                break;

            // Only the first match is followed when several store entries share the issuer name.
            X509CertificateHolder issuerHolder = issuerCollection.iterator().next();
            if (certificateChain.contains(issuerHolder))
                break;

            certificateHolder = issuerHolder;
        }

        return certificateChain;
    }

    /**
     * Matches store entries whose subject equals the issuer name of the certificate it was built
     * from. For a self-signed certificate it matches nothing, so the chain walk ends there.
     */
    private static class IssuerSelector implements Selector<X509CertificateHolder> {

        private final X500Name subject;
        private final boolean isSelfSigned;

        public IssuerSelector(X509CertificateHolder certificateHolder) {
            this.subject = certificateHolder.getIssuer();
            this.isSelfSigned = certificateHolder.getSubject().equals(certificateHolder.getIssuer());
        }

        @Override
        public boolean match(X509CertificateHolder object) {
            X509CertificateHolder certificateHolder = object;

            if (isSelfSigned)
                return false;

            return certificateHolder.getSubject().equals(subject);
        }

        /**
         * Returns the same instance instead of a copy; both fields are final and set once.
         */
        @Override
        public Object clone() {
            return this;
        }
    }
}
