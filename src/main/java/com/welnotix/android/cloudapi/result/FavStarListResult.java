/*
 * Wraps a single FavStar; getData returns a new empty FavStar, which it does not store, when the
 * inherited data is null.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FavStar;

public class FavStarListResult extends DataResult<FavStar> {
    private static final long serialVersionUID = 8613685576141051577L;

    public FavStar getData() {
        return mData == null ? new FavStar() : mData;
    }
}
