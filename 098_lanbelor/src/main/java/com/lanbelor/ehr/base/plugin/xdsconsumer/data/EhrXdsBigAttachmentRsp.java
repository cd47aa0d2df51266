/*
 * Response carrying two int values, status and percentage. Both are 0 unless set through the
 * two-argument constructor, since there are no setters.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class EhrXdsBigAttachmentRsp extends EhrResponseBase {
	
	private static final long serialVersionUID = -8617273670301059586L;

	private int status = 0;
	private int percentage = 0;
	
	
    public EhrXdsBigAttachmentRsp() {
		
    }
    
    public EhrXdsBigAttachmentRsp(int status, int percentage) {
		this.status = status;
		this.percentage = percentage;
    }
    
    
    @Override
    public String toString() {
        // Renders as "status:percentage", for example "1:50", and omits the base response text.
        return status + ":" + percentage;
    }
    
    public int getStatus() {
        return status;
    }
 
    public int getPercentage() {
        return percentage;
    }
}
