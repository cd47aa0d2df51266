/*
 * Response carrying an InputStream and its MIME type. It holds the stream reference without
 * reading or closing it, so the receiver owns consuming and closing it. Values come from the
 * two-argument constructor or the setters; the no-argument constructor leaves both null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.InputStream;

public class EhrXdsTransformCDARsp extends EhrResponseBase
{
    private static final long serialVersionUID = -786600278403175370L;

    private InputStream _inputStream = null;
    private String     _mimeType    = null;

    // --------------------------------------------------------------------------------------------

    public EhrXdsTransformCDARsp()
    {
    }
    
    // --------------------------------------------------------------------------------------------

    public EhrXdsTransformCDARsp(InputStream in, String mimeType)
    {
        // Keeps the stream object given, so its read position is shared with anyone else holding
        // the same reference.
        _inputStream = in;
        _mimeType    = mimeType;
    }

    // --------------------------------------------------------------------------------------------
    
    @Override
    public String toString()
    {
        StringBuilder sb = toStringBaseRsp(this.getClass());

        // Prints only whether a stream is present, never its content, so logging leaves the stream
        // unread.
        sb.append("isInputStreamSet= " + (_inputStream != null) + "\n");
        // An unset MIME type prints as "mimeType= null".
        sb.append("mimeType= " + _mimeType);
        sb.append("\n");

        return sb.toString();
    }

    // --------------------------------------------------------------------------------------------

    public void setInputStream(InputStream inputStream)
    {
        _inputStream = inputStream;
    }

    public InputStream getInputStream()
    {
        return _inputStream;
    }

    // --------------------------------------------------------------------------------------------

    public void setMimeType(String mimeType)
    {
        _mimeType = mimeType;
    }

    public String getMimeType()
    {
        return _mimeType;
    }
    
}
