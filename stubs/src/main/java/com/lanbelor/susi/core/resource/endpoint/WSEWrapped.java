/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.UserAuthentication;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;

/**
 * A configured endpoint at another address: the wrapped endpoint's settings (credentials) with its
 * own url.
 */
public class WSEWrapped extends WSE {

	private static final long serialVersionUID = 1L;

	private final WSE wrapped;

	public WSEWrapped(WSE wrapped, String url) throws SException {
		this.wrapped = wrapped;
		setAttribute("url", url);
	}

	@Override
	public UserAuthentication userAuthentication() {
		return wrapped.userAuthentication();
	}

	/**
	 * The wrapped endpoint.
	 */
	public COB wrapped() {
		return wrapped;
	}
}
