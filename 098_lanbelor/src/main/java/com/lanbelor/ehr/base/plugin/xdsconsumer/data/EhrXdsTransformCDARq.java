/*
 * Request carrying an InputStream and a class code string. It only holds the stream reference and
 * never reads, resets or closes it, so whoever consumes the stream also has to close it. Values
 * come from the two-argument constructor or the setters; the no-argument constructor leaves both
 * null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

public class EhrXdsTransformCDARq extends EhrRequestBase
{
    private static final long serialVersionUID = 1375629472389542198L;

    private InputStream _inputStream = null;
    private String _classCode       = null;
    
    // --------------------------------------------------------------------------------------------

    public EhrXdsTransformCDARq()
    {
    }
    
    // --------------------------------------------------------------------------------------------

    public EhrXdsTransformCDARq(InputStream in, String classCode)
    {
        // Takes the caller's stream object itself, so reading it elsewhere advances the same
        // position this request holds.
        _inputStream = in;
        _classCode  = classCode;
    }

    // --------------------------------------------------------------------------------------------
    
    @Override
    public String toString()
    {
        StringBuffer sb = toStringBaseRequest(this.getClass());

        // Reports only whether a stream is present, so logging the request never consumes any
        // stream data.
        sb.append("isInputStreamSet= " + (_inputStream != null) + "\n");
        // An unset class code prints as "classCode= null".
        sb.append("classCode= " + _classCode + "\n");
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

    public void setClassCode(String classCode)
    {
        _classCode = classCode;
    }

    public String getClassCode()
    {
        return _classCode;
    }
    
}
