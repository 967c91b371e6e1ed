// Stand-in for the ad SDK's AFPurchase (the SDK is not rebuilt): a purchase, built as VSPlugin
// builds it. Its fields are named after the plug-in JSON's keys, which toPluginJson gives back.
package com.adfresca.sdk.iap;

import com.google.gson.GsonBuilder;

import java.util.Date;

public class AFPurchase {
	public enum Type {
		REAL_MONEY, GAME_MONEY;

		public static Type fromInteger(int value) {
			return values()[value];
		}
	}

	private int PurchaseType;
	private String ItemId;
	private String ItemName;
	private String CurrencyCode;
	private double Price;
	private Date PurchaseDate;
	private String OrderId;
	private String ReceiptData;
	private String Signature;

	public String toPluginJson() {
		return new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create().toJson(this);
	}

	public static class Builder {
		private final AFPurchase purchase = new AFPurchase();

		public Builder(Type type) {
			purchase.PurchaseType = type.ordinal();
		}

		public Builder setItemId(String itemId) {
			purchase.ItemId = itemId;
			return this;
		}

		public Builder setItemName(String itemName) {
			purchase.ItemName = itemName;
			return this;
		}

		public Builder setCurrencyCode(String currencyCode) {
			purchase.CurrencyCode = currencyCode;
			return this;
		}

		public Builder setPrice(double price) {
			purchase.Price = price;
			return this;
		}

		public Builder setPurchaseDate(Date purchaseDate) {
			purchase.PurchaseDate = purchaseDate;
			return this;
		}

		public Builder setReceipt(String orderId, String receiptData, String signature) {
			purchase.OrderId = orderId;
			purchase.ReceiptData = receiptData;
			purchase.Signature = signature;
			return this;
		}

		public AFPurchase build() {
			return purchase;
		}
	}
}
