/*
 * Wraps a dcm4che Dataset as log content, so it can be attached to an STL log as a text dump of
 * type Dicom.
 */
package com.lanbelor.susi.dcm.srv.util;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentDescriptions;
import com.lanbelor.translog.log.obj.STLContentTypes;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Dataset;

public class STLContentDcmDataset extends STLContent<Dataset> {
    public STLContentDcmDataset(Dataset content, String description) {
        super(content, description);
    }
    
    public STLContentDcmDataset(Dataset content, STLContentDescriptions key) {
        super(content, key.name());
    }

    /**
     * Dumps the dataset using the fixed dumpParam settings. A null dataset yields an empty array.
     * On failure, the error is logged and the message text is returned as the bytes instead of
     * throwing.
     */
    public byte[] write( STL l ) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if( content != null ) {
                content.dumpDataset(bos, dumpParam);
            }
        } catch (Exception e) {
            l.error("unable to create dataset content", e);
            return ("unable to create dataset content :" + e.getMessage())
                    .getBytes();
        }

        return bos.toByteArray();
    }

    @Override
    public Dataset read( byte[] out ) {
        return null;
    }

    public String getType() {
        return STLContentTypes.Dicom.name();
    }
    /**
     * Shared by every instance and filled once by the static block below. Each dump passes these
     * entries to dumpDataset.
     */
    private final static Map dumpParam = new HashMap();
    static {
        dumpParam.put("maxlen", "600");
        dumpParam.put("vallen", "512");
        dumpParam.put("prefix", "");

    }
}
