/*
 * Callback through which the XDS consumer plugin hands a retrieved document or image stream to its
 * caller.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import java.io.InputStream;

public interface EhrXdsRetrieveListener {


    public void loadDocument(InputStream docStream) throws Exception;

    public void loadImage(InputStream imageStream, String mimeType) throws Exception;

}
