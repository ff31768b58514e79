/*
 * Abstract solver: execute maps a query to a reply, and two methods report which classes are
 * handled.
 */
package com.peltalor.tools.ws.webserver;

abstract public class XSolver {
	abstract public XReply execute(XQuery query) throws Exception;
	abstract public Class getHandledQueryClass();
	abstract public Class[] getHandledReplyClasses();

	/**
	 * Does nothing by default, so overriding is optional.
	 */
	public void disposeSession(String sessionId) {}
}
