package com.lanbelor.exception;

import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.translog.log.msg.STL;

/**
 * The exception of the susi/server code: carries the error info (level, text, prefix and code), the
 * message parts the thrower adds (detail text, location such as a configuration path) and the
 * cause. The message starts with the info's code in brackets, e.g. "[susi-1] Unexpected Error: ...".
 */
public class SException extends Exception {

	private static final long serialVersionUID = 1L;

	private SExceptionInfoBase info = null;
	private String[] params = null;
	private String location = null;
	private boolean suppressErrorCallBack = false;

	public SException(SExceptionInfoBase info, String... params) {
		this(info, params, null);
	}

	public SException(SExceptionInfoBase info, String param, Throwable cause) {
		this(info, new String[] {param}, cause);
	}

	public SException(SExceptionInfoBase info, String param1, String param2, Throwable cause) {
		this(info, new String[] {param1, param2}, cause);
	}

	public SException(SExceptionInfoBase info, String param1, String param2, String param3, Throwable cause) {
		this(info, new String[] {param1, param2, param3}, cause);
	}

	public SException(SExceptionInfoBase info, String param1, String param2, String param3, String param4, Throwable cause) {
		this(info, new String[] {param1, param2, param3, param4}, cause);
	}

	private SException(SExceptionInfoBase info, String[] params, Throwable cause) {
		super(cause);
		this.info = info;
		this.params = params;
	}

	/**
	 * The exception this one wraps, or null.
	 */
	public Throwable getThrowable() {
		return getCause();
	}

	/**
	 * The detail text the thrower gave (the first message part), or null.
	 */
	public String getText() {
		return params != null && params.length > 0 ? params[0] : null;
	}

	public SExceptionInfoBase getInfo() {
		return info;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The exception as it may be returned to a caller: this one when its info is externally
	 * returnable, else one with the default external info that wraps this one (carrying this one's
	 * message only when internal information may be returned); the location is kept.
	 */
	public SException toExternalException(boolean returnInternalExceptionInfo, SExceptionInfoBase defaultExternal, STL stl) {
		if (info != null && info.getExternReturnable() == SExceptionInfoBase.ExternalReturnable.YES) return this;
		stl.debug("returning " + defaultExternal + " for " + getMessage());
		SException ext = new SException(defaultExternal, returnInternalExceptionInfo ? getMessage() : null, this);
		ext.setLocation(location);
		return ext;
	}

	/**
	 * Whether the error callbacks are not to be told of this exception (its caller handles it).
	 */
	public void suppressErrorCallBack(boolean suppress) {
		this.suppressErrorCallBack = suppress;
	}

	/**
	 * Writes the exception to the transaction log.
	 */
	public void log(STL stl) {
		stl.error(getMessage(), this);
	}

	/**
	 * The info's code and text, then the non-null message parts, then the location when one was set.
	 */
	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		if (info != null) sb.append("[").append(info.getCode()).append("] ").append(info.getText());
		if (params != null) {
			String sep = ": ";
			for (String p : params) {
				if (p == null) continue;
				sb.append(sep).append(p);
				sep = ", ";
			}
		}
		if (location != null) sb.append(" (").append(location).append(")");
		return sb.toString();
	}

}
