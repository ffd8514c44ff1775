/*
 * Integer codes naming message kinds: a recommendation fetch, a disabled network, and I/O or JSON
 * failures.
 */
package com.velrito.mini.model;

public class MessageType {
	public final static int MESSAGE_TYPE_FETCH_RECOMMEND = 11;
	public final static int MESSAGE_TYPE_NETWORK_DISABLED = 12;
	public final static int MESSAGE_TYPE_IO_EXCEPTION = 13;
	public final static int MESSAGE_TYPE_JSON_EXCEPTION = 14;
}
