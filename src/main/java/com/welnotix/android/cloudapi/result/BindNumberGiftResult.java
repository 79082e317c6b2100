/*
 * Wraps a draw response: an exec code plus the drawn Gift, whose fields carry amount, description,
 * prize id, name, picture, type and weight under matching JSON keys. Only plain getters and
 * setters exist, so nothing here checks exec before gift is read.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

/**
 * @功能描述：抽到的靓号结果
 */
public class BindNumberGiftResult extends BaseResult
{
	@SerializedName("exec") private int exec;
    
	/**
	 * Null when the response has no gift key, so callers must check it before reading prize
	 * fields.
	 */
	@SerializedName("gift") private Gift gift;

    
    
	public int getExec() {
		return exec;
	}
	
	public Gift getGift() {
		return gift;
	}
	
	public void setExec(int exec) {
		this.exec = exec;
	}
	
	public void setGift(Gift gift) {
		this.gift = gift;
	}
	
    public static class Gift implements Serializable
    {
        @SerializedName("amount")
        private int amount;
        
        @SerializedName("desc")
        private String desc;
        
        /**
         * prizeId is numeric while prizeType is a string, so comparisons on the type need equals
         * rather than ==.
         */
        @SerializedName("prizeId")
        private int prizeId;
        
        @SerializedName("prizeName")
        private String prizeName;
        
        @SerializedName("prizePic")
        private String prizePic;
        
        @SerializedName("prizeType")
        private String prizeType;
        
        /**
         * Copied as received; nothing in this class uses it to choose a prize.
         */
        @SerializedName("weight")
        private int weight;

        public int getAmount() {
			return amount;
		}

		public String getDesc() {
			return desc;
		}

		public int getPrizeId() {
			return prizeId;
		}

		public String getPrizeName() {
			return prizeName;
		}

		public String getPrizePic() {
			return prizePic;
		}

		public String getPrizeType() {
			return prizeType;
		}

		public int getWeight() {
			return weight;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setPrizeId(int prizeId) {
			this.prizeId = prizeId;
		}

		public void setPrizeName(String prizeName) {
			this.prizeName = prizeName;
		}

		public void setPrizePic(String prizePic) {
			this.prizePic = prizePic;
		}

		public void setPrizeType(String prizeType) {
			this.prizeType = prizeType;
		}

		public void setWeight(int weight) {
			this.weight = weight;
		}

	}
}
