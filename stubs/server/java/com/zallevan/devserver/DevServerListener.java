// Part of the backend stand-in (DevServer): a JUnit run listener that Surefire hands the test run to, so that the
// stand-in answers on 127.0.0.1:443 for the whole run and stops after it. It lives outside Robolectric's
// sandboxes, so one server serves every test. The test JVM is pointed at it by the settings in build/app/pom.xml
// (jdk.net.hosts.file, javax.net.ssl.trustStore).
package com.zallevan.devserver;

import java.nio.file.Paths;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class DevServerListener extends RunListener {
    private DevServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = DevServer.start("127.0.0.1", 443, Paths.get(System.getProperty("devserver.dir")),
                Paths.get(System.getProperty("jdk.net.hosts.file")), true);
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.stop();
        }
    }
}
