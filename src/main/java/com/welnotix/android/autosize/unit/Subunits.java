package com.welnotix.android.autosize.unit;

/**
 * Extra units the screen adaptation may use besides dp and sp: none, pt, in or mm.
 */
public enum Subunits {
    NONE,
    PT,
    IN,
    MM
}
