// Stand-in for the CMIC (China Mobile) one-tap sign-in SDK (com.cmic.sso.sdk), which no registry
// here serves and which Geetest OneLogin builds on: a custom view to add to the operator's
// sign-in page, with its click callback and the id of the view it goes into.
package com.cmic.sso.sdk;

import android.view.View;

import com.cmic.sso.sdk.utils.rglistener.CustomInterface;

public class AuthRegisterViewConfig {
    private final View mView;
    private final CustomInterface mCustomInterface;
    private final int mRootViewId;

    private AuthRegisterViewConfig(Builder builder) {
        this.mView = builder.mView;
        this.mCustomInterface = builder.mCustomInterface;
        this.mRootViewId = builder.mRootViewId;
    }

    public static class Builder {
        private View mView;
        private CustomInterface mCustomInterface;
        private int mRootViewId;

        public Builder setView(View view) {
            this.mView = view;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.mCustomInterface = customInterface;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            this.mRootViewId = rootViewId;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(this);
        }
    }
}
