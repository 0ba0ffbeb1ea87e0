// Replacement for the alexd JSON-RPC client library: the error a call throws.
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {
	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
