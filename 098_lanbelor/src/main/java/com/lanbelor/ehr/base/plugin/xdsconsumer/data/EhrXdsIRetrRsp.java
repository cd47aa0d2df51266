/*
 * Response holding a retrieval result: an XdsIClientDto, raw image bytes, an encryption flag with
 * encryption and signature method names, store, home community and repository identifiers, and a
 * Base64 assertion string. Each field is independent and stays null or false until its setter is
 * called. No method checks or links the fields to one another.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

public class EhrXdsIRetrRsp extends EhrResponseBase
{

    private static final long serialVersionUID = -8617273670301059586L;
    
    
    private XdsIClientDto _rspData = null;
    /**
     * The setter and getter pass the same array reference through, so a caller who changes the
     * array after setWadoImage or getWadoImage changes what this object holds.
     */
    private byte[] wadoImage = null;
    private boolean isEncrypted = false;
    private String encryptionMethod = null;
    private String signatureMethod = null;
    private String storeID = null;
    private String homeCommunityID = null;
    private String repositoryUID = null;
    private String base64Assertion = null;
    
    @Override
    public String toString()
    {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        
        // Only the response data appears in the text, and an unset value prints "NOT_SET". The
        // image, flag, methods, identifiers and assertion are left out.
        sb.append((_rspData == null) ? "NOT_SET" : _rspData.toString());
        sb.append("\n");
        
        sb.append("\n");
        
        return sb.toString();
    }
    
    public void setResponseData(XdsIClientDto rspData)
    {
        _rspData = rspData;
    }
    
    public XdsIClientDto getResponseData()
    {
        return _rspData;
    }

    public void setWadoImage(byte[] wadoImage) {
        this.wadoImage = wadoImage;
    }

    public byte[] getWadoImage() {
        return wadoImage;
    }
    
    /**
     * Boolean getter named isEncrypted next to setEncrypted, so bean-style tools see a property
     * named encrypted.
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getSignatureMethod() {
        return signatureMethod;
    }

    public void setSignatureMethod(String signatureMethod) {
        this.signatureMethod = signatureMethod;
    }
    
    public String getStoreID() {
        return storeID;
    }
    
    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }
    
    public String getRepositoryUID() {
        return repositoryUID;
    }

    public void setRepositoryUID(String repositoryUID) {
        this.repositoryUID = repositoryUID;
    }

    public String getHomeCommunityID() {
        return homeCommunityID;
    }

    public void setHomeCommunityID(String homeCommunityID) {
        this.homeCommunityID = homeCommunityID;
    }
    
    public String getBase64Assertion() {
        return base64Assertion;
    }

    public void setBase64Assertion(String base64Assertion) {
        this.base64Assertion = base64Assertion;
    }
    
}
