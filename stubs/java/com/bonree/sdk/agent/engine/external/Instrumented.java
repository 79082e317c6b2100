// Stand-in for the Bonree APM agent (com.bonree.sdk.agent.engine.external), which no registry
// here serves: the marker its build plugin puts on instrumented classes.
package com.bonree.sdk.agent.engine.external;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
