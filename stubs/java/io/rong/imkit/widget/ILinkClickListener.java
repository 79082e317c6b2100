// Stand-in for RongCloud IMKit's io.rong.imkit.widget.ILinkClickListener.
package io.rong.imkit.widget;

public interface ILinkClickListener {
    /** True when the click on the link was handled. */
    boolean onLinkClick(String link);
}
