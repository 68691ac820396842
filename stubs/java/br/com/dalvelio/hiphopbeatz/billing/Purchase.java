// Stand-in for the store billing client's purchase record: only its sku.
package br.com.dalvelio.hiphopbeatz.billing;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

}
