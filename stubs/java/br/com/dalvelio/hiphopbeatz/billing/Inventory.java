// Stand-in for the store billing client's inventory: it holds at most one purchased sku.
package br.com.dalvelio.hiphopbeatz.billing;

public class Inventory {

	private final String purchasedSku;

	Inventory(String purchasedSku) {
		this.purchasedSku = purchasedSku;
	}

	public boolean hasPurchase(String sku) {
		return purchasedSku != null && purchasedSku.equals(sku);
	}

}
