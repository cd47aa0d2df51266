/*
 * Configuration for the document service. On start it reads the PDQm and MHD endpoints and the XDS
 * domain from named resources, and sets the assertion and token options inherited from
 * UserServiceCfg. It then builds a map of MHD metadata classifications keyed by code, and start
 * fails unless that map ends up with at least one entry. The getters return whatever the start
 * step stored, so they yield null before it runs.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DocumentServiceCfg extends UserServiceCfg {
    private WSE pdqmEndpoint = null;
    private WSE mhdEndpoint = null;
    private Domain xdsDomain = null;
    
    private Map<String, IHEClassification> mhdMetadata = null;
    
    private static final long serialVersionUID = 1L;
    
    @Override
    protected void serviceStart(STL l) throws Throwable {
        super.serviceStart(l);
        pdqmEndpoint = (WSE) filter.resource("pdqmEndpoint");
        mhdEndpoint = (WSE) filter.resource("mhdEndpoint");
        xdsDomain = (Domain) filter.resource("xdsDomain");
        
        setAssertionRequired(getAttrValBool("isAssertionRequired", false));
        setTokenIssuer(getAttrVal("tokenIssuer"));
        
        SusiResource mhdMetadataResource = filter.resource("mhdMetadata");
        if (mhdMetadataResource != null) {
            mhdMetadata = new ConcurrentHashMap<String, IHEClassification>();
            for(CodeObject codeObject : mhdMetadataResource.getChilds()){
                // Children without a value are skipped, and a repeated key replaces the earlier
                // entry, so the map can be smaller than the child list.
                if (codeObject.getValue() != null) {
                    mhdMetadata.put(codeObject.getKey(), new XdsMetaDataClassificationEntry(codeObject));
                }
            }
        }
        
        // Covers both a missing mhdMetadata resource and one whose children all lack values. In
        // either case serviceStart ends with this exception instead of keeping an empty map.
        if (mhdMetadata == null || mhdMetadata.size() == 0) {
            throw new CodeSystemException("mhdMetadata can NOT be Null!!");
        }
        
    }     
    
    
    public WSE getPdqmEndpoint() {
        return pdqmEndpoint;
    }


    public WSE getMhdEndpoint() {
        return mhdEndpoint;
    }


    public Domain getXdsDomain() {
        return xdsDomain;
    }


    public Map<String, IHEClassification> getMhdMetadata() {
        return mhdMetadata;
    }
}
