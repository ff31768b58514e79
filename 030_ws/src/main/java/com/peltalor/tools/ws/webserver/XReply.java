/*
 * Abstract base for replies, giving every subclass a public, mutable string id.
 */
package com.peltalor.tools.ws.webserver;

abstract public class XReply {
	public String     id;
}
