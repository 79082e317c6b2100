package com.welnotix.android.cloudapi.result;

public class CategorieContentResult extends LableListResult {

	private int total;

	@Override
	public int getSize() {
		return this.total;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * An empty list counts as all loaded. Otherwise this is true once the items that arrived
	 * reach total: 12 of 12 is true, 5 of 12 is false.
	 */
	@Override
	public boolean isAllDataLoaded() {
		if (this.getDataList().size() == 0)
			return true;
		else
			return this.getDataList().size() >= this.getSize();
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
