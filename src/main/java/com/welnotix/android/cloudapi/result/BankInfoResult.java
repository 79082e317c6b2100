/*
 * Describes one bank account record inside a DataResult whose type parameter is fixed to the
 * nested BankInfo class. Each SerializedName maps a snake_case response key onto a camelCase
 * field, and every field is a String with a plain getter and setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankInfoResult extends DataResult<BankInfoResult.BankInfo> {
	
	private static final long serialVersionUID = -742579738072533662L;

	public static class BankInfo implements Serializable {
		private static final long serialVersionUID = 1304299971405663789L;
		/**
		 * The record's _id arrives as a string and is kept in objectId; it is not parsed into a
		 * number.
		 */
		@SerializedName("_id")
		private String objectId;
		@SerializedName("real_name")
		private String realName;
		@SerializedName("bank_id")
		private String bankId;
		@SerializedName("bank_name")
		private String bankName;
		/**
		 * bank and bank_id are separate keys kept side by side; nothing here ties one to the
		 * other.
		 */
		@SerializedName("bank")
		private String bank;
		@SerializedName("bank_location")
		private String bankLocation;
		@SerializedName("bank_user_name")
		private String bankUserName;
		
		
		public String getBank() {
			return bank;
		}
		public String getBankId() {
			return bankId;
		}
		public String getBankLocation() {
			return bankLocation;
		}
		public String getBankName() {
			return bankName;
		}
		public String getBankUserName() {
			return bankUserName;
		}
		public String getObjectId() {
			return objectId;
		}
		public String getRealName() {
			return realName;
		}
		public void setBank(String bank) {
			this.bank = bank;
		}
		public void setBankId(String bankId) {
			this.bankId = bankId;
		}
		public void setBankLocation(String bankLocation) {
			this.bankLocation = bankLocation;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
		public void setBankUserName(String bankUserName) {
			this.bankUserName = bankUserName;
		}
		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}
		public void setRealName(String realName) {
			this.realName = realName;
		}
		
	}

}
