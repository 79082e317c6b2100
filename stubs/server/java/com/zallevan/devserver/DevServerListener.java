// Part of the backend stand-in (DevServer): a JUnit run listener that Surefire hands the test run to, so that the
// stand-in answers on 127.0.0.1:443 (devserver.bind) for the whole run and stops after it. It lives outside Robolectric's
// sandboxes, so one server serves every test. The test JVM is pointed at it by the settings in build/app/pom.xml
// (jdk.net.hosts.file, javax.net.ssl.trustStore). A run (one test class: one JVM) still going after RUN_LIMIT_S
// prints its threads' stacks and ends the JVM: Surefire's forkedProcessTimeoutInSeconds does not end a fork per test
// class. Until then it hands the app's crash guard's and Bugly's work to the handler each saved (see unwrapCrashGuard).
package com.zallevan.devserver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class DevServerListener extends RunListener {
    private static final long RUN_LIMIT_S = 600;
    private DevServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        Thread watchdog = new Thread(() -> {
            long end = System.currentTimeMillis() + RUN_LIMIT_S * 1000;
            try {
                while (System.currentTimeMillis() < end) {
                    unwrapCrashGuard();
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                return;
            }
            System.out.println("[devserver] the test run is still going after " + RUN_LIMIT_S + " s; its threads:");
            for (boolean main : new boolean[] {false, true}) { // Robolectric's main thread, the test's, last
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    if (thread.getKey().getName().contains("Main Thread") == main) {
                        System.out.println("\"" + thread.getKey().getName() + "\" " + thread.getKey().getState());
                        for (StackTraceElement frame : thread.getValue()) {
                            System.out.println("    at " + frame);
                        }
                    }
                }
            }
            System.out.flush();
            try {
                Thread.sleep(3000); // Surefire sends what was printed on
            } catch (InterruptedException e) {
                // halt now
            }
            Runtime.getRuntime().halt(1);
        }, "devserver-watchdog");
        // the host's own handler, as Android's runtime has one: a crash is printed, as the JVM prints it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        });
        watchdog.setDaemon(true);
        watchdog.start();
        String bind = System.getProperty("devserver.bind", "127.0.0.1");
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        writeHosts(Paths.get(System.getProperty("devserver.hosts", hosts.toString())), hosts, bind);
        server = DevServer.start(bind, 443, Paths.get(System.getProperty("devserver.dir")), hosts, true);
    }

    /**
     * The fork's hosts file: the given one with its addresses moved to the fork's own (127.0.0.1 and 127.0.0.2 to
     * bind's 127.0.N.1 and 127.0.N.2), written before the JVM's first name lookup and only when it differs (its
     * time makes DevServer renew the certificates)
     */
    private static void writeHosts(Path given, Path hosts, String bind) throws IOException {
        if (given.equals(hosts)) {
            return;
        }
        String text = new String(Files.readAllBytes(given), StandardCharsets.UTF_8)
                .replace("127.0.0.", bind.substring(0, bind.lastIndexOf('.') + 1));
        if (!Files.exists(hosts) || !text.equals(new String(Files.readAllBytes(hosts), StandardCharsets.UTF_8))) {
            Files.createDirectories(hosts.getParent());
            Files.write(hosts, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The app's crash guard (UncaughtExceptionHandlerWhitList, set by its deferred init) answers a background thread's
     * exception by running Looper.loop() on the main thread, which never returns under Robolectric's paused looper (the
     * test hangs); Bugly's crash handler (set a second after the app starts, once per test's app, each wrapping the
     * handlers before it) ends the JVM with System.exit(1) and no output when it has no system handler to hand over to,
     * meets itself down the chain or sees a thread name crash twice (the test JVM's exit code 1 near a class's end): the
     * exception goes to the handler each saved instead
     */
    private static void unwrapCrashGuard() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        String name = handler == null ? "" : handler.getClass().getName();
        String field = name.endsWith(".UncaughtExceptionHandlerWhitList") ? "defaultHandler"
                : name.equals("com.tencent.bugly.crashreport.crash.e") ? "e" : null;
        if (field != null) {
            try {
                Field saved = handler.getClass().getDeclaredField(field);
                saved.setAccessible(true);
                Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) saved.get(handler));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.stop();
        }
    }
}
