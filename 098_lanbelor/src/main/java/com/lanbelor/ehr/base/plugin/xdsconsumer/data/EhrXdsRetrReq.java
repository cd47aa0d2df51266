/*
 * Retrieval request wrapping one DocumentClientDto and an xdsConsumer string. The one-argument
 * constructor sets only the document, leaving the consumer null until setXdsConsumer is called.
 * toString lists both after the base request text.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class EhrXdsRetrReq extends EhrRequestBase {

    private static final long    serialVersionUID = -1849114136830874972L;
    private DocumentClientDto                       _reqData         = null;
    private String               xdsConsumer      = null;

    public EhrXdsRetrReq() {
    }

    public EhrXdsRetrReq(DocumentClientDto requestData) {
        super();
        _reqData = requestData;
    }

    @Override
    public String toString() {

        // Append the base request data
        StringBuffer sb = toStringBaseRequest(this.getClass());

        // The document prints via its own toString, or "null". The consumer line always appears,
        // showing "xdsConsumer: null" when unset, and two blank lines follow.
        sb.append(_reqData + "\n");
        sb.append("xdsConsumer: " + xdsConsumer + "\n");
        sb.append("\n");
        sb.append("\n");

        return sb.toString();
    }

    public void setRequestData(DocumentClientDto requestData) {
        _reqData = requestData;
    }

    public DocumentClientDto getRequestData() {
        return _reqData;
    }

    public String getXdsConsumer() {
        return xdsConsumer;
    }

    public void setXdsConsumer(String xdsConsumer) {
        this.xdsConsumer = xdsConsumer;
    }
}
