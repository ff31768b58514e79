package com.peltalor.tools.ws.services.login;

import com.peltalor.tools.ws.webserver.XReply;

/**
 * User Login and validation.
 */
public class LoginReply extends XReply {
	/**
	 * Sixteen random characters, or name:password in testing mode.
	 */
	public String sessionId;
}
