package com.lanbelor.ehr.shared.exception;

import java.io.Serializable;

/***
 * EhrException is the EHR2 main exception class. It is based on messages, details and error codes.
 *
 */
public class EhrException extends java.lang.Exception implements Serializable
{
	/***
	 * EHR2 serial version UID.
	 */
	private static final long serialVersionUID = 7902914442833106063L;
	
	/**
	 * Null until a constructor sets it, so the no-argument constructor leaves getExceptionCode()
	 * returning null.
	 */
	private EhrExceptionCode _exceptionCode;
	/**
	 * Replaced by the cause's class name only when a non-null cause is wrapped.
	 */
	private String _oriExceptionType = "EhrException";
	private String _stackTraceStrg = "stackTraceStrg_not_given";
	private String _soapErrorString = null;
	
	/***
	 * <i>Message</i> field of the exception, returned by <i>getMessage()</i>. Default is <i>not given</i>.
	 */
	private String _message = "oriMsg_not_given";
	
	/***
	 * <i>Context ID</i> of the exception.
	 */
	private String contextID = null;
	
	/***
	 * <i>STL ID</i> of the exception.
	 */
	private String stlID = null;
	private String level = null;
	
	
	/***
	 * <i>Level</i> field of the exception, returned by <i>getLevel()</i>.
	 * 
	 * @return Level level
	 */
	public String getLevel() {
		return level;
	}

	/***
	 * <i>Level</i> field of the exception.
	 * 
	 * @param level Level level
	 */
	public void setLevel(String level) {
		this.level = level;
	}
	
	
	/***
	 * creates an object of EhrException. The wrapped <i>message</i> is <i>not given</i>, the <i>stack trace</i> is <i>not given</i>, the <i>original Exception-Type</i>
	 * is <i>EhrException</i>.
	 */
	public EhrException() {
		
	}
	
	/***
	 * Creates am object of EhrException based on message and the EHR error-code. We don't handle a parent exception in this case,
	 * therefore the <i>stack trace</i> is the one of this exception, the <i>original Exception-Type</i> is <i>EhrException</i>.
	 * 
	 * @param exceptionCode EHR2 exception code, ref package exception.type
	 * 
	 * @param message Message of concrete exception
	 */
	public EhrException(EhrExceptionCode exceptionCode, String message) {
		super(message);
		
		this._message = message;
		this._exceptionCode = exceptionCode;
		// The trace is captured as text once, here. Later changes through setStackTrace() do not
		// alter getStackTraceStrg().
		this._stackTraceStrg = _convertStackTrace(this.getStackTrace());
	}
	
	/***
	 * Creates an object of EhrException by adopting the main field values of the parent exception (message, stack trace, original exception type) 
	 * and setting the current error code.
	 *  
	 * @param exceptionCode EHR2 exception code, ref package exception.type
	 * 
	 * @param cause Parent exception to be adopted.
	 */
	public EhrException(EhrExceptionCode exceptionCode, Throwable cause) {
		// With a null cause the superclass message is "Received cause is NULL", but _message keeps
		// "oriMsg_not_given". getMessage() returns the latter, and the type and stack trace keep
		// their defaults.
		super((cause != null ? cause.getMessage() : "Received cause is NULL"), cause);
		
		if (cause != null) {
			// The cause may have a null message, in which case getMessage() returns null.
			this._message = cause.getMessage();
			// Takes the cause's trace, not this exception's, so the text points at where the
			// original failure happened.
			this._stackTraceStrg = _convertStackTrace(cause.getStackTrace());
			this._oriExceptionType = cause.getClass().getName();
		}
		
		this._exceptionCode = exceptionCode;
	}
	
	/***
	 * Sets field <i>contextID</i> of the exception and return the exception.
	 * 
	 * @param contextID Can be <i>null</i>.
	 * 
	 * @return EhrException
	 */
	public EhrException setContextID(String contextID) {
		// Returns this so the setters can be chained, e.g. new EhrException(code,
		// msg).setContextID(c).setSTLID(s).
		this.contextID = contextID;
		
		return this;
	}
	
	/***
	 * Sets field <i>stlID</i> of the exception and return the exception.
	 * 
	 * @param stlID Can be <i>null</i>.
	 * 
	 * @return EhrException
	 */
	public EhrException setSTLID(String stlID) {
		this.stlID = stlID;
		
		return this;
	}
	
	
	/***
	 * String representation of the exception containing <i>exception-type</i>, <i>Ehr-error code</i>, <i>messages</i> and <i>stack trace</i>.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** EhrException ***\n");
		sb.append(" Message: " + this._message + "\n");
		sb.append(" OriExceptionType: " + this._oriExceptionType + "\n");
		sb.append(" EhrExceptionCode: " + this._exceptionCode + "\n\n");

		// context ID
		
		if (this.contextID != null) {
			sb.append(" ContextID: " + this.contextID + "\n");
		}

		if (this.stlID != null) {
			sb.append(" STL ID: " + this.stlID + "\n\n");
		}
		
		// The stack trace text ends the output. It is "" when the trace array was null or empty.
		sb.append(this._stackTraceStrg);
		
		return sb.toString();
	}
	
	/***
	 * Helper method to convert a stack trace ("StackTraceElement[]") to a string ("String").
	 *  
	 * @param stElArry Stack trace as StackTraceElement[]
	 * 
	 * @return Stack trace as string object
	 */
	private static String _convertStackTrace(StackTraceElement[] stElArry) {
		String s = "";
		
		// A null or empty array yields "". Otherwise each element is followed by "\n", so two
		// frames give "f1\nf2\n".
		if (stElArry != null && stElArry.length > 0) {
			for (int i=0; i < stElArry.length; i++) {
				s += stElArry[i] + "\n";
			}
		}
		
		return s;
	}
	
	/***
	 * @see Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Returns _message rather than the superclass message, and the two differ when the cause
		// was null.
		return _message;
	}
	
	/***
	 * Return the EhrExceptionCode object of the current instance.
	 * 
	 * @return Ehr enum exception-code value
	 */
	public EhrExceptionCode getExceptionCode() {
		return _exceptionCode;
	}
	
	/***
	 * Returns the original type of the exception (Name of the Class-Type)
	 * 
	 * @return Class name
	 */
	public String getOriExceptionType() {
		return _oriExceptionType;
	}
	
	/***
	 * Returns the stack trace of the current exception as string.
	 * 
	 * @return String stack trace 
	 */
	public String getStackTraceStrg() {
		return _stackTraceStrg;
	}

	/**
	 * Sets the SOAP error string.
	 * <p><b>Attention:</b> The caller is responsible to provide the correct SOAP error string.</p>
	 * 
	 * @param soapErrorStrg SOAP error description
	 */
	public void setSoapErrorString(String soapErrorStrg) {
		// Stored as given, with no check. Null clears it.
		this._soapErrorString = soapErrorStrg;
		return;
	}
	
	/**
	 * Returns the wrapped SOAP error string, <i>null</i> if none was set.
	 * 
	 * @return SOAP error string
	 */
	public String getSoapErrorString() {
		return this._soapErrorString;
	}

	
} // END-class
