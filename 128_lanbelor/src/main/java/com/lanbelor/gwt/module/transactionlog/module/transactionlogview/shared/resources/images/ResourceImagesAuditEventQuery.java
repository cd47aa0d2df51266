package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.images.ResourceImagesTransactionlogOverviewModule;

/**
 *  GWT ClientBundle image resources accessible for all AuditEvent Query classes. 
 *  
 */
public interface ResourceImagesAuditEventQuery extends ClientBundle {
    
    /** Singleton-based access  to instance of this ClientBundle instance. */
    public static final ResourceImagesTransactionlogOverviewModule ACCESS = GWT.create(ResourceImagesTransactionlogOverviewModule.class);
    
    /**
     * Shared/public image.
     */
    @Source("twitter.png")
    public ImageResource shared();
    
}
