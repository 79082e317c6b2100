// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), which no registry here serves:
// the look of the operator's one-tap sign-in page. That page never shows here (see
// OneLoginHelper), so the builder takes each setting and builds an empty theme.
package com.geetest.onelogin.config;

public class OneLoginThemeConfig {
    private OneLoginThemeConfig() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setAuthBGImgPath(String authBGImgPath) {
            return this;
        }

        public Builder setDialogTheme(boolean isDialogTheme, int dialogWidth, int dialogHeight, int dialogX,
                                      int dialogY, boolean isDialogBottom, boolean isWebViewDialogTheme) {
            return this;
        }

        public Builder setStatusBar(int statusBarColor, int navigationBarColor, boolean isLightColor) {
            return this;
        }

        public Builder setAuthNavLayout(int navColor, int authNavHeight, boolean authNavTransparent,
                                        boolean authNavGone) {
            return this;
        }

        public Builder setAuthNavTextView(String navText, int navTextColor, int navTextSize, boolean navTextNormal,
                                          String navWebViewText, int navWebViewTextColor, int navWebViewTextSize) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String navReturnImgPath, int returnImgWidth, int returnImgHeight,
                                               boolean navReturnImgHidden, int returnImgOffsetX) {
            return this;
        }

        public Builder setLogoImgView(String logoImgPath, int logoWidth, int logoHeight, boolean logoHidden,
                                      int logoOffsetY, int logoOffsetY_B, int logoOffsetX) {
            return this;
        }

        public Builder setNumberView(int numberColor, int numberSize, int numFieldOffsetY, int numFieldOffsetY_B,
                                     int numFieldOffsetX) {
            return this;
        }

        public Builder setSwitchView(String switchText, int switchColor, int switchSize, boolean switchAccHidden,
                                     int switchAccOffsetY, int switchOffsetY_B, int switchOffsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String loginImgPath, int logBtnWidth, int logBtnHeight, int logBtnOffsetY,
                                       int logBtnOffsetY_B, int logBtnOffsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String loginButtonText, int loginButtonColor, int logBtnTextSize) {
            return this;
        }

        public Builder setLogBtnLoadingView(String loadingView, int loadingViewWidth, int loadingViewHeight,
                                            int loadingViewOffsetRight) {
            return this;
        }

        public Builder setSloganView(int sloganColor, int sloganSize, int sloganOffsetY, int sloganOffsetY_B,
                                     int sloganOffsetX) {
            return this;
        }

        public Builder setPrivacyCheckBox(String unCheckedImgPath, String checkedImgPath, boolean privacyState,
                                          int privacyCheckBoxWidth, int privacyCheckBoxHeight) {
            return this;
        }

        public Builder setPrivacyLayout(int privacyLayoutWidth, int privacyOffsetY, int privacyOffsetY_B,
                                        int privacyOffsetX, boolean isUseNormalWebActivity) {
            return this;
        }

        public Builder setPrivacyTextView(String privacyTextViewTv1, String privacyTextViewTv2,
                                          String privacyTextViewTv3, String privacyTextViewTv4) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
