package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 *  GWT ClientBundle image resources accessible for all AuditEvent Query classes. 
 *  
 */
public interface ResourceImagesAuditEventQuery extends ClientBundle {
    
    /** Singleton-based access  to instance of this ClientBundle instance. */
    public static final ResourceImagesAuditEventQuery ACCESS = GWT.create(ResourceImagesAuditEventQuery.class);
    
    /**
     * Shared/public image.
     */
    @Source("twitter.png")
    public ImageResource shared();
    
}
