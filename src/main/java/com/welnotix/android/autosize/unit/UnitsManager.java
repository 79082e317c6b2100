/*
 * Holds the unit settings for adaptation: dp and sp support both start on, and subunits start at
 * Subunits.NONE. Each setter returns this so calls can be chained.
 */
package com.welnotix.android.autosize.unit;

import com.welnotix.android.autosize.utils.Preconditions;

public class UnitsManager {

    /**
     * whether to support dp unit
     */
    private boolean supportDp = true;

    /**
     * whether to support sp unit
     */
    private boolean supportSp = true;

    private Subunits subunits = Subunits.NONE;

    public Subunits getSubunits() {
        return subunits;
    }

    public boolean isSupportDp() {
        return supportDp;
    }

    public boolean isSupportSp() {
        return supportSp;
    }

    public UnitsManager setSupportDp(boolean supportDp) {
        this.supportDp = supportDp;
        return this;
    }

    public UnitsManager setSupportSp(boolean supportSp) {
        this.supportSp = supportSp;
        return this;
    }

    public UnitsManager setSubunits(Subunits subunits) {
        // Null is refused here, so getSubunits never returns null.
        this.subunits = Preconditions.checkNotNull(subunits, "The supportSubunits can not be null, use Subunits.NONE instead");
        return this;
    }
}
