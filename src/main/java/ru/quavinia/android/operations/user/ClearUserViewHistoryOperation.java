/*
 * Sends the my-history-clean method, passing "hits-history" to the base constructor; it adds no
 * body or result parsing of its own.
 */
package ru.quavinia.android.operations.user;

import ru.quavinia.android.operations.SingleOperation;

public class ClearUserViewHistoryOperation extends SingleOperation {

	public ClearUserViewHistoryOperation() {
		super("hits-history");
	}

	@Override
	public String getApiMethod() {
		return "my-history-clean";
	}
}
