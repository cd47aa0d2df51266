/*
 * Wraps a DICOM dataset as translog log content: write renders the dataset as a text dump into a
 * byte array using the shared dumpParam options, and getType tags the entry as Dicom.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.stl;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentDescriptions;
import com.lanbelor.translog.log.obj.STLContentTypes;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Dataset;

public class STLContentDcmDataset extends STLContent<Dataset> {


    public STLContentDcmDataset(final Dataset content, final String description) {
        super(content, description);
    }

    public STLContentDcmDataset(final Dataset content, final STLContentDescriptions key) {
        super(content, key.name());
    }

    /**
     * Returns an empty array when content is null; if the dump throws, the error is logged and the
     * message text is returned as bytes, so the failure does not propagate to the caller.
     */
    public byte[] write(final STL log) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (content != null) {
                content.dumpDataset(bos, dumpParam);
            }
        } catch (final Exception e) {
            log.error("unable to create dataset content", e);
            return ("unable to create dataset content :" + e.getMessage()).getBytes();
        }
        return bos.toByteArray();
    }

    @Override
    public Dataset read(final byte[] out) {
        return null;
    }

    public String getType() {
        return STLContentTypes.Dicom.name();
    }

    /**
     * Raw map shared by every instance and filled once in the static block below; write hands it
     * to dumpDataset on each call.
     */
    private static final Map dumpParam = new HashMap();

    static {
        dumpParam.put("maxlen", "600");
        dumpParam.put("vallen", "512");
        dumpParam.put("prefix", "");
    }

}
