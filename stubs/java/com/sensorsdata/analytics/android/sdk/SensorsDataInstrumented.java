// Stand-in for the Sensors Analytics Android SDK (com.sensorsdata.analytics.android.sdk), which no
// registry here serves: the marker annotation its build plugin puts on instrumented methods.
package com.sensorsdata.analytics.android.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SensorsDataInstrumented {
}
