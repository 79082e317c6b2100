// Stand-in for Aliyun Sophix (com.taobao.sophix), the hot-patch SDK, served only by Aliyun's own
// repository: names the app's real Application on a nested class of the SophixApplication
// subclass the manifest starts.
package com.taobao.sophix;

import android.app.Application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SophixEntry {
    Class<? extends Application> value();
}
