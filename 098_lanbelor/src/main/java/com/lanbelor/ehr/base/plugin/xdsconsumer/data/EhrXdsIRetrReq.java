/*
 * Request wrapping one XdsIFrameClientDto plus an xdsConsumer string, both null at first. The
 * one-argument constructor sets only the frame data, so the consumer must be set separately
 * through setXdsConsumer. toString prints both after the base request text.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

public class EhrXdsIRetrReq extends EhrRequestBase {

	private static final long serialVersionUID = 7095158904636056906L;


	private XdsIFrameClientDto _reqData				= null;
        private String xdsConsumer                                      = null;
	
	
	public EhrXdsIRetrReq() {}
	
	public EhrXdsIRetrReq(XdsIFrameClientDto requestData) {
		super();
		_reqData = requestData;
	}
	
	
	@Override
	public String toString() 
	{
		
		// Append the base request data
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		
		// The frame data prints through its own toString, or "null" when unset, and is followed by
		// the consumer line.
		sb.append(_reqData + "\n");
                sb.append("xdsConsumer: " + xdsConsumer + "\n");
		sb.append("\n");
		sb.append("\n");
		

		return sb.toString();
	}
	
	public void setRequestData(XdsIFrameClientDto requestData)
	{
		_reqData = requestData;
	}
	
	public XdsIFrameClientDto getRequestData()
	{
		return _reqData;
	}

        public String getXdsConsumer() {
            return xdsConsumer;
        }

        public void setXdsConsumer(String xdsConsumer) {
            this.xdsConsumer = xdsConsumer;
        }
}
