/*
 * Renders a CMS signed-data structure as indented text. The output covers its top-level
 * properties, its certificate, attribute-certificate and CRL stores, and each signer with its
 * counter signatures and its signed and unsigned attributes. Indentation depth lives in the
 * instance field level. Each helper raises it before printing children and lowers it afterwards,
 * so each helper must leave it where it found it. Time-stamp token attributes are parsed as CMS
 * signed data and printed through _dumpCms again, so the output recurses into nested signatures.
 */
package com.lanbelor.ets.etsi.util;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Consumer;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Hex;

/**
 *
 * Util class to print CMSSigneddata structure recursively
 */
public class CMSPrintUtil {

    /**
     * Current indentation depth, in units of two spaces, changed by every helper and anonymous
     * consumer of this instance. It starts at 0 and returns to 0 after a full dump only when each
     * raise is matched by a lowering.
     */
    private int level=0;

    /**
     * Writes the full encoded form from getEncoded to fname, creating or overwriting the file. The
     * log argument is not used.
     */
    public void write(CMSSignedData cms, String fname, STL log) throws Exception {

        File file = new File(fname);
        FileOutputStream fout = new FileOutputStream(file);

        fout.write(cms.getEncoded());
        fout.close();
    }

    public static void main(String args[]){

        try {
            String f0 = "/Users/exampleuser/Downloads/CAdES-EPES_full_set/Sample_Set_1/Signature-C-EPES-1.p7m";
            String f1 = "/Users/exampleuser/test2.p7m";
            String f2 = "/Users/exampleuser/Downloads/cades/CAdES-T_full_set/Sample_Set_20/Signature-C-T-2.p7m";
            String f3 = "/Users/exampleuser/Downloads/CAdES-Baseline_profile_LTA_full_set/Sample_Set_1/Signature-CBp-LTA-1.p7m";
            String f4 = "/Users/exampleuser/Downloads/CAdES-Baseline_profile_LTA_full_set/Sample_Set_4/Signature-CBp-LTA-3.p7m";
            String f5 = "/Users/exampleuser/repository/2010/04/23/META-INF/signature.p7s";
            String f6 = "/Users/exampleuser/Development2/svn/5.x.0/SusiETS/spiritCfg/testdata/signature.p7s";


            // The file is read with a single read call into a buffer sized from File.length,
            // parsed as CMS signed data, and the dump is printed to standard output.
            File file = new File(f6);
            int len = (int) file.length();
            FileInputStream fin = new FileInputStream(file);
            byte[] data = new byte[len];
            fin.read(data);
            fin.close();

            CMSSignedData cms = new CMSSignedData(data);

            CMSPrintUtil util = new CMSPrintUtil();
            System.out.println(util.dump(cms, new STLSysOut()));

        }
        catch(Exception e){
            e.printStackTrace();

        }
    }


    /**
     * Returns a new buffer filled by _dumpCms. The log parameter is not consulted.
     */
    public StringBuffer dump(CMSSignedData cms, STL log){

        StringBuffer sb = new StringBuffer();
        _dumpCms(cms, sb);

        return sb;
    }

    private StringBuffer _dumpCms(CMSSignedData cms, StringBuffer sb) {

        _write(sb, "isDetachedSignat : " + cms.isDetachedSignature());
        // A detached signature carries no encapsulated content, so getSignedContent is null and
        // only that null is printed. Otherwise both the content and its type are printed.
        if(cms.getSignedContent()==null)
            _write(sb, "getSignedContent : "+cms.getSignedContent());
        else{
            _write(sb, "getSignedContent : "+cms.getSignedContent().getContent());
            _write(sb, "getSignedContentType : "+cms.getSignedContent().getContentType());
        }
        _write(sb,  "getSignedContentTypeOID : "+cms.getSignedContentTypeOID());
        _write(sb,  "isCertificateManagementMessage : "+cms.isCertificateManagementMessage());

        _dumpCertificates(cms.getCertificates(), "CertificatesStore", sb);
        // Attribute certificates go through the same store printer, which prints any entry that is
        // not an X509CertificateHolder by its toString.
        _dumpCertificates(cms.getAttributeCertificates(), "AttributeCertificateStore", sb);
        _dumpSignerInformationStore(cms.getSignerInfos(), "SignerInformationStore", sb);
        _dumpCRLStore(cms.getCRLs(), "CRLStore", sb);

        return sb;
    }

    /**
     * Prefixes two spaces per level and appends a newline. At level 3 the line starts with six
     * spaces.
     */
    private StringBuffer _write(StringBuffer sb, String txt) {
        StringBuffer tmp = new StringBuffer();
        for(int i=0;i<level;i++){
            tmp.append("  ");
        }
        return sb.append(tmp+txt+"\n");
    }

    private StringBuffer _dumpCRLStore(Store store, String label, final StringBuffer sb) {
        // getMatches(null) returns every entry of the store. It is called twice, once for the
        // count and once to iterate.
        _write(sb, label + " size : " + store.getMatches(null).size());
        level++;

        // lw is a counter held by this consumer, so the bracketed indexes restart at 0 for each
        // store dump.
        store.getMatches(null).forEach(new Consumer() { int lw = 0;

            @Override
            public void accept(Object t) {
                _write(sb, "X509CRLHolder " + "[" + (lw++) + "]");
                level++;
                X509CRLHolder crl = (X509CRLHolder) t;
                _write(sb, "getIssuer : " + crl.getIssuer());
                Collection<X509CRLEntryHolder> cl = crl.getRevokedCertificates();

                // Each entry header is printed one level deeper than its own fields. If the CRL's
                // fields sit at level 2, the entry header prints at level 3 (six spaces), while
                // getRevocationDate and the lines after it print at level 2.
                cl.forEach(new Consumer<X509CRLEntryHolder>() { int lw = 0;

                    @Override
                    public void accept(X509CRLEntryHolder t) {
                        level++;
                        _write(sb, "X509CRLEntryHolder " + "[" + (lw++) + "]");
                        level--;

                        _write(sb, "getRevocationDate : " + t.getRevocationDate());
                        _write(sb, "getCertificateIssuer : " + t.getCertificateIssuer());
                        _write(sb, "hasExtensions : " + t.hasExtensions());
                        _write(sb, "getExtensionOIDs : " + t.getExtensionOIDs());


                    }});
                level--;
            }});
        level--;
        return sb;
    }

    private StringBuffer _dumpCertificates(Store store, String label, final StringBuffer sb){

        _write(sb, label+" size : "+store.getMatches(null).size());
        level++;

        store.getMatches(null).forEach(new Consumer(){ int lw = 0;
            @Override
            public void accept(Object t) {
                _write(sb,t.getClass().getSimpleName()+" "+"["+(lw++)+"]");
                level++;
                // Entries that are not X509CertificateHolder, such as
                // X509AttributeCertificateHolder from the attribute certificate store, print only
                // their toString. level is lowered before returning so that the raise above is
                // balanced.
                if(!(t instanceof X509CertificateHolder)){
                    _write(sb, "value : "+t);
                    level--;
                    return;
                }
                X509CertificateHolder cert = (X509CertificateHolder) t;
                _write(sb, "getIssuer : "+cert.getIssuer());
                _write(sb, "getVersionNumber : "+cert.getVersionNumber());
                _write(sb, "getNotAfter : "+cert.getNotAfter());
                _write(sb, "getNotBefore : "+cert.getNotBefore());
                _write(sb, "getSerialNumber : "+cert.getSerialNumber());
                _write(sb, "getSignatureAlgorithm : "+cert.getSignatureAlgorithm().getAlgorithm());
                _write(sb, "getSubject : "+cert.getSubject());
                _write(sb, "getSubjectPublicKeyInfo.getAlgorithm : "+cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
                _write(sb, "getExtensions : "+cert.hasExtensions());

                if(cert.hasExtensions()){
                    level++;

                    Extensions extensions = cert.getExtensions();
                    Enumeration en = extensions.oids();
                    while(en.hasMoreElements()){
                        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) en.nextElement();
                        Extension extens = extensions.getExtension(oid);
                        // getExtnValue holds the encoded extension value. For the CRL distribution
                        // points extension, these bytes are turned into a String with the platform
                        // charset. For any other extension, the array reference is concatenated.
                        byte[] b = extens.getExtnValue().getOctets();
                        if(oid.equals(Extension.cRLDistributionPoints)){
                            _write(sb, oid+" : "+new String(b));
                        }
                        else{
                            _write(sb, oid+" : "+b);
                        }
                    }
                    level--;
                }

                level--;}});
        level--;
        return sb;
    }


    /**
     * Called again for each signer's counter signatures, each of which is itself a
     * SignerInformation with its own counter signatures and attributes. The indentation of the
     * output therefore follows the counter-signature depth.
     */
    private StringBuffer _dumpSignerInformationStore(SignerInformationStore store, String label, final StringBuffer sb){
        _write(sb, label+" size : "+store.size());
        level++;

        store.forEach(new Consumer<SignerInformation>(){ int lw = 0 ;
            @Override
            public void accept(SignerInformation t) {

            _write(sb, "SignerInformation "+"["+(lw++)+"]");
            level++;
            // Remembers the depth after the header, so the catch block can restore it if a nested
            // helper throws midway and leaves level raised. The level-- after the try then returns
            // to the depth before the header.
            int tmplevel = level;
            try{
                _write(sb, "getSID.getIssuer : "+t.getSID().getIssuer());
                _write(sb, "getSID.getSerialNumber : "+t.getSID().getSerialNumber());
                _write(sb, "getVersion : "+t.getVersion());
                _write(sb, "getContentType : "+t.getContentType());
                _write(sb, "getDigestAlgOID : "+t.getDigestAlgOID());
                _write(sb, "getEncryptionAlgOID : "+t.getEncryptionAlgOID());
                _write(sb, "isCounterSignatur : "+t.isCounterSignature());

                _dumpSignerInformationStore(t.getCounterSignatures(), "CounterSignatures", sb);
                _dumpAttributeTable(t.getSignedAttributes(), "getSignedAttributes", sb);
                _dumpAttributeTable(t.getUnsignedAttributes(), "getUnsignedAttributes", sb);
            }
            catch(Exception e){
                e.printStackTrace();
                level = tmplevel;
            }
            level--;
            }});

        level--;
        return sb;
    }


    /**
     * A null table, as getUnsignedAttributes gives when a signer has no unsigned attributes,
     * prints one "is NULL" line and leaves level unchanged.
     */
    private StringBuffer _dumpAttributeTable(AttributeTable table, String label, StringBuffer sb) throws Exception {

        if (table == null) {
            _write(sb,
                    label + " is NULL");
            return sb;
        }

        // vpos counts attribute positions across the whole table, not per key. It starts at -1 so
        // that the first attribute is pos 0.
        int vpos = -1;
        _write(sb, label + " size : " + table.size());
        level++;

        // The value for each attribute type is either a single Attribute or a Vector of them. Both
        // shapes are brought into a Vector here so that a single loop handles them.
        Hashtable map = table.toHashtable();
        for (Object key : map.keySet()) {
            Object attribvalue = map.get(key);

            Vector<Attribute> v = new Vector<Attribute>();
            if (attribvalue instanceof Vector)
                v = (Vector<Attribute>) attribvalue;
            else
                v.add((Attribute) attribvalue);

            for (Attribute value : v) {
                vpos++;

                // Keys equal to this OID string or to the PKCS signature time-stamp token OID are
                // treated as time-stamp tokens. Each value is re-encoded and parsed as CMS signed
                // data. A value that fails to parse throws out of this method, and the signer
                // loop's catch block catches it.
                if ("0.4.0.1733.2.4".equals(key.toString()) || PKCSObjectIdentifiers.id_aa_signatureTimeStampToken.getId().equals
                        (key.toString())) {
                    _write(sb, ":" + key + ": pos:" + vpos);
                    level++;
                    _write(sb, "TimeStampToken size : " + value.getAttributeValues().length);
                    level++;
                    int lw = 0;
                    for (ASN1Encodable enc : value.getAttributeValues()) {
                        _write(sb,"TimeStampToken Encodable : ");

                        byte[] data = enc.toASN1Primitive().getEncoded();
                        CMSSignedData cms = new CMSSignedData(data);
                        _dumpTimeStampToken(cms, "TimeStampToken [" + (lw++) + "]", sb);

                    }
                    // Undoes the two raises made for the key line and the size line.
                    level -= 2;
                }
                else {
                    _write(sb, ":" + key + ":");
                    level++;
                    // tmplevel holds the raised depth, so restoring tmplevel - 1 returns level to
                    // the depth it had before the key line.
                    int tmplevel = level;
                    ASN1Set set = value.getAttrValues();
                    // Printing starts at encLevel 0. This is the bracketed ASN.1 nesting depth
                    // shown at the front of each value line.
                    _dumpASN1Encodable(set.toArray(), sb, 0);
                    level = tmplevel - 1;
                }

            }
        }
        level--;
        return sb;
    }

    private StringBuffer _writeS(StringBuffer sb, String txt) {
        String tmp = "";
        for(int i=0;i<level;i++){
            tmp+=("  ");
        }
        return sb.append(""+tmp+txt);
    }

    /**
     * Prints each value on its own line, tagged in brackets with its ASN.1 nesting depth. A
     * sequence prints its size, then recurses with encLevel + 1 and one more indent, so its
     * elements show [1] under its [0] line. Types not listed below fall to the last branch and
     * print their toString.
     */
    private StringBuffer _dumpASN1Encodable(ASN1Encodable[] encValues, StringBuffer sb, int encLevel) throws ParseException, IOException {

        for(int i=0;i<encValues.length;i++){
            ASN1Encodable val = encValues[i];
            if(val instanceof DERSequence){
                DERSequence v = (DERSequence) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" len: "+v.size());
                level++;
                _dumpASN1Encodable(v.toArray(),sb,encLevel+1);
                level--;
            }
            else if(val instanceof DEROctetString){
                DEROctetString v = (DEROctetString) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+v);
            }
            else if(val instanceof DERTaggedObject){
                DERTaggedObject v = (DERTaggedObject) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+v);
            }
            else if(val instanceof ASN1Boolean){
                // boolean values are not printed
            }
            else if(val instanceof ASN1String){
                ASN1String o = (ASN1String) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+o);
            }
            else if(val instanceof Time){
                Time o = (Time) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+o.getDate());
            }
            else if(val instanceof ASN1UTCTime){
                ASN1UTCTime o = (ASN1UTCTime) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+o.getDate());
            }
            else if(val instanceof ASN1GeneralizedTime){
                ASN1GeneralizedTime o = (ASN1GeneralizedTime) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+o.getDate());
            }
            else if(val instanceof SigningCertificateV2){
                SigningCertificateV2 o = (SigningCertificateV2) val;
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+o.getCerts());
            }
            else{
                _write(sb,"["+encLevel+"] "+val.getClass().getSimpleName()+" value:"+val);
            }
        }

        return sb;
    }

    /**
     * Wraps the CMS structure as a TimeStampToken, which throws if it does not hold time-stamp
     * token info. It prints the info fields, then prints the token's own CMS structure through
     * _dumpCms one level deeper. The token's own signer attributes can lead back into this method.
     */
    private StringBuffer _dumpTimeStampToken(CMSSignedData cms,String label, StringBuffer sb) throws Exception{

        _write(sb, label);
        level++;

        TimeStampToken ts = new TimeStampToken(cms);

        _write(sb,"cms.getSignedContentTypeOID : "+cms.getSignedContentTypeOID());
        _write(sb, "getTsa : " + ts.getTimeStampInfo().getTsa());
        // Accuracy is optional in the token info. When it is absent, the null is printed in place
        // of the seconds, millis and micros parts.
        if (ts.getTimeStampInfo().getAccuracy() != null) {
            _write(sb, "getAccuracy.getSeconds : " + ts.getTimeStampInfo().getAccuracy().getSeconds());
            _write(sb, "getAccuracy.getMillis : " + ts.getTimeStampInfo().getAccuracy().getMillis());
            _write(sb, "getAccuracy.getMicros : " + ts.getTimeStampInfo().getAccuracy().getMicros());
        } else
            _write(sb, "getAccuracy : " + ts.getTimeStampInfo().getAccuracy());

        _write(sb, "getGenTime : " + ts.getTimeStampInfo().getGenTime());
        _write(sb, "getGenTimeAccuracy : " + ts.getTimeStampInfo().getGenTimeAccuracy());
        _write(sb, "getNonce : " + ts.getTimeStampInfo().getNonce());
        _write(sb, "getPolicy : " + ts.getTimeStampInfo().getPolicy());
        _write(sb, "getSerialNumber : " + ts.getTimeStampInfo().getSerialNumber());

        // The message imprint digest is printed as hexadecimal text.
        _write(sb, "getMessageImprintDigest : " + new String(Hex.encode(ts.getTimeStampInfo().getMessageImprintDigest
                ())));
        _write(sb, "getMessageImprintAlgOID : " + ts.getTimeStampInfo().getMessageImprintAlgOID());

        _dumpCms(cms, sb);


        level--;
        return sb;
    }


}
