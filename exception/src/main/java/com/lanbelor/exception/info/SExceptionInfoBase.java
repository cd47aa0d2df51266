package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One kind of error: the level it is logged at, its text, its prefix and code, whether it is a client
 * or a server fault, whether it may be returned to the outside and whether it is specific to the
 * protocol. Each registered info can be found again by its code.
 */
public abstract class SExceptionInfoBase implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ClientServerFault { CLIENT, SERVER }

	public enum ExternalReturnable { YES, NO }

	public enum ProtocolSpecificError { YES, NO }

	private static final Map<String, SExceptionInfoBase> INFOS_BY_CODE = new ConcurrentHashMap<String, SExceptionInfoBase>();

	private STLLevel level = null;
	private String text = null;
	private ExceptionPrefix prefix = null;
	private String code = null;
	private ClientServerFault clientServer = null;
	private ExternalReturnable externReturnable = null;
	private ProtocolSpecificError protocolSpecificError = null;

	protected SExceptionInfoBase(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServer,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register) {
		this.level = level;
		this.text = text;
		this.prefix = prefix;
		this.code = code;
		this.clientServer = clientServer;
		this.externReturnable = externReturnable;
		this.protocolSpecificError = protocolSpecificError;
		if (register && code != null) INFOS_BY_CODE.putIfAbsent(code, this);
	}

	/**
	 * The registered info with this code, or null.
	 */
	public static SExceptionInfoBase exceptionInfoForCode(String code) {
		return code == null ? null : INFOS_BY_CODE.get(code);
	}

	public STLLevel getLevel() {
		return level;
	}

	public String getText() {
		return text;
	}

	public ExceptionPrefix getPrefix() {
		return prefix;
	}

	public String getCode() {
		return code;
	}

	public String codeOnly() {
		return code;
	}

	public ClientServerFault getClientServer() {
		return clientServer;
	}

	public ExternalReturnable getExternReturnable() {
		return externReturnable;
	}

	public ProtocolSpecificError getProtocolSpecificError() {
		return protocolSpecificError;
	}

	public ProtocolSpecificError protokollSpecificError() {
		return protocolSpecificError;
	}

	/**
	 * An exception of this info raised at the location (e.g. "Class.method").
	 */
	public com.lanbelor.exception.SException exception(String location) {
		return exception(location, null);
	}

	/**
	 * An exception of this info raised at the location (e.g. "Class.method") for the cause.
	 */
	public com.lanbelor.exception.SException exception(String location, Throwable cause) {
		com.lanbelor.exception.SException e = new com.lanbelor.exception.SException(this, cause != null ? cause.getMessage() : null, cause);
		e.setLocation(location);
		return e;
	}

	@Override
	public String toString() {
		return "[" + code + "] " + text;
	}
}
