// Stand-in for the store billing client's result: only success or failure.
package br.com.dalvelio.hiphopbeatz.billing;

public class BillingResult {

	private final boolean success;

	BillingResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

}
