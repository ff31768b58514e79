/*
 * Login request carrying the user name and password to check.
 */
package com.peltalor.tools.ws.services.login;

import com.peltalor.tools.ws.webserver.XQuery;

public class LoginQuery extends XQuery {	
	public String name;
	public String password;
}
