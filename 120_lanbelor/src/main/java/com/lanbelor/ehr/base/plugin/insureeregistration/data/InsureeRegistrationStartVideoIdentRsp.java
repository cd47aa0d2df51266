/*
 * Adds nothing to its parent response. The status-only constructor passes null as the url to the
 * parent's two-argument constructor, and the other passes its url through.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.videoident.status.VideoIdentStatus;

public class InsureeRegistrationStartVideoIdentRsp extends InsureeRegistrationQueryVideoIdentStatusRsp {
	private static final long serialVersionUID = 3467946630855654797L;
	
	public InsureeRegistrationStartVideoIdentRsp() {
		
	}
	
	public InsureeRegistrationStartVideoIdentRsp(VideoIdentStatus status) {
		super(status, null);		
	}
	
	public InsureeRegistrationStartVideoIdentRsp(VideoIdentStatus status, String url) {
		super(status, url);		
	}
	
}
