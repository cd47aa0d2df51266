/*
 * Request naming a document unique id and a size, both nullable. Only getters are provided, so the
 * values come from the two-argument constructor.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class EhrXdsBigAttachmentReq extends EhrRequestBase{
      
    private static final long serialVersionUID = 7095158904636056906L;

    private String            documentUniqueId				= null;
    private Long              size						    = null;
    
    public EhrXdsBigAttachmentReq() {}
    
    public EhrXdsBigAttachmentReq(String documentUniqueId, Long size) {
        this.documentUniqueId = documentUniqueId;
        this.size = size;

    }
    
    @Override
    public String toString() {
        // Prints just "id:size" without the base request text, for example "abc:1024", or
        // "null:null" after the no-argument constructor.
        return documentUniqueId + ":" + size;
    }
    
    public String getDocumentUniqueId() {
        return documentUniqueId;
    }
  
    public Long getSize() {
        return size;
    }
}
