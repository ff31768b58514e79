/*
 * Checks a login against one configured name and stored password, and issues a random session id
 * on success. In testing mode it accepts any input without checking.
 */
package com.peltalor.tools.ws.services.login;

import com.peltalor.tools.ws.WebserverTool;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import java.security.SecureRandom;
import java.util.Random;

public class LoginSolver extends XSolver {
	private final String name_;
	private final String pwd_;
	private final boolean isTestingMode_;	
	
	public LoginSolver(String name, String pwd, boolean isTesting) {
		if (name == null) {
			throw new IllegalArgumentException("Invalid user name");
		}
		
		if (pwd == null) {
			throw new IllegalArgumentException("Invalid password");
		}
		
		this.name_ = name;
		this.pwd_ = pwd;
		isTestingMode_ = isTesting;
	}	
	
	@Override
	public XReply execute(XQuery q) throws RuntimeException {
		LoginQuery lq = (LoginQuery)q;
		// Missing fields become empty strings, and both fields are trimmed before comparison.
		String nm = "";
		String pwd = "";
		if (lq.name != null) {
			nm = lq.name.trim();
		}
		if (lq.password != null) {
			pwd = lq.password.trim();
		}
		
		if (isTestingMode_) {
			LoginReply loginReply = new LoginReply();
			// In testing mode the session id is simply the name and password joined by a colon.
			loginReply.sessionId = nm + ":" + pwd;
			return loginReply;
		}
		
		// An empty configured password refuses every login outside testing mode.
		if (pwd_ == null || pwd_.isEmpty()) {
			return new ErrorMessageReply("No password is set in Pro-Mark server", ErrorMessageReply.LOGIN_FAILED);
		}
		
		// The stored password is compared in its encrypted form. An empty input is left
		// unencrypted and cannot match the non-empty stored value.
		if (!pwd.isEmpty()) {
			pwd = WebserverTool.encrypt(pwd);
		}
		
		if (nm.equals(name_) && pwd.equals(pwd_)) {
			LoginReply loginReply = new LoginReply();
			Random random = new SecureRandom();
			StringBuffer buffer = new StringBuffer(16);
			// Builds sixteen characters, each with code 64 plus a value from 0 to 29, so each
			// falls between '@' and ']'. A draw of 1, for example, gives 'A'.
			for (int i = 0; i < 16; i++) {
				buffer.append((char)(64 + random.nextInt(30)));
			}
			loginReply.sessionId = buffer.toString();
			return loginReply;
		}
		
		return new ErrorMessageReply("Invalid Name Or Password", ErrorMessageReply.LOGIN_FAILED);
	}

	@Override
	public Class getHandledQueryClass() {
		return LoginQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses() {
		return new Class[] { LoginReply.class };
	}
}
