// Stand-in for the CMIC (China Mobile) one-tap sign-in SDK (com.cmic.sso.sdk), which no registry
// here serves and which Geetest OneLogin builds on: the click callback of a custom view on the
// operator's sign-in page.
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
