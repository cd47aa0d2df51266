package com.melvitro.dto.util;

/**
 *  Holds an original value together with its escaped form.
 */
public class EscapeStringHolder
{
    private String escapedValue;
    private String orgValue = null;
    private boolean escapeDone = false;

    /**
     * Constructor with attributes
     * @param orgValue
     * @param filterStr
     */
    public EscapeStringHolder(String orgValue, String filterStr) {
        // The second argument is stored as the escaped form; escapeDone starts false whatever is
        // passed, so callers set it separately.
        this.escapedValue = filterStr;
        this.orgValue = orgValue;
    }

    /**
     * @return the escapeDone
     */
    public boolean isEscapeDone()
    {
        return escapeDone;
    }

    /**
     * @param escapeDone the escapeDone to set
     */
    public void setEscapeDone(boolean escapeDone)
    {
        this.escapeDone = escapeDone;
    }

    /**
     * Resets the Escaped String Holder
     * @return the escapeDone value before the reset
     */
    public boolean reset()
    {
        final boolean oldEscapeDone = escapeDone;
        this.escapedValue = null;
        this.orgValue = null;
        this.escapeDone = false;
        return oldEscapeDone;
    }

    public String getOrgValue()
    {
        return orgValue;
    }

    /**
     * Setting the original value leaves the escaped value and escapeDone unchanged, so they may no
     * longer match it.
     */
    public void setOrgValue(String orgValue)
    {
        this.orgValue = orgValue;
    }

    /**
     * @return the escapedValue
     */
    public String getEscapedValue()
    {
        return escapedValue;
    }

    /**
     * @param escapedValue the escapedValue to set
     */
    public void setEscapedValue(String escapedValue)
    {
        this.escapedValue = escapedValue;
    }
}
