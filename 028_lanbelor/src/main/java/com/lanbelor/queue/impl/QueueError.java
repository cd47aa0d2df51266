/*
 * A configured rule mapping a failing SException to a handling mode: GroupThread's isBlockingError
 * matches its text or code regex against the error and returns the handling's name.
 */
package com.lanbelor.queue.impl;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.queue.impl.QueueErrorStatusDef.QueueErrorDef;

public class QueueError extends CP
{
    private static final long serialVersionUID = 1L;

    private String text;
    private String code;
    private QueueErrorDef errorHandling;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        this.text = getAttrVal("text");
        this.code = getAttrVal("code");
        // At least one pattern is required. A missing errorHandling attribute defaults to
        // ERROR_BLOCKING, and an unknown name makes valueOf throw IllegalArgumentException.
        if (text == null && code == null)
        {
            throw new CodeSystemException("text and code attribute are null");
        }
        
        this.errorHandling = QueueErrorDef.valueOf(getAttrVal("errorHandling",QueueErrorDef.ERROR_BLOCKING.name()));
    }


    public String text()
    {
        return text;
    }

    public String code()
    {
        return code;
    }

	public QueueErrorDef getErrorHandling() {
		return errorHandling;
	}

}
