/*
 * Starts a ConfigServer on the profiles folder and passes its URL and the app id to the run
 * through system properties. It then runs ExampleHost with JUnitCore in the same JVM. Afterwards
 * it prints the log lines the server received, stops the server, and exits with 0 on success or 1
 * on failure.
 */
package example;

import configserver.ConfigServer;

import java.io.File;
import java.util.Map;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the example app under Robolectric against the config server stand-in.
 * Options: --profiles FOLDER (default example/profiles), --app APP_ID (default demo).
 */
public final class Main {

	public static void main(String[] args) throws Exception {
		String profiles = "example/profiles";
		String app = "demo";
		// Arguments are read in pairs. An unknown flag, or a flag with no value after it, throws:
		// for example, "--app x --profiles" fails at index 2, because index 3 is past the end.
		for (int i = 0; i < args.length; i += 2) {
			if (args[i].equals("--profiles") && i + 1 < args.length)
				profiles = args[i + 1];
			else if (args[i].equals("--app") && i + 1 < args.length)
				app = args[i + 1];
			else
				throw new IllegalArgumentException("usage: [--profiles FOLDER] [--app APP_ID]");
		}
		ConfigServer server = new ConfigServer(new File(profiles), 0);
		System.setProperty("m4w.config.url", server.url());
		System.setProperty("example.app", app);
		// The profile for the app is expected at FOLDER/APP_ID.json.
		System.out.println("config server: " + server.url() + " serving " + new File(profiles, app + ".json"));

		Result result = JUnitCore.runClasses(ExampleHost.class);
		// Log lines reach the server asynchronously (M4WInitTest waits for them), so this short
		// pause lets the last ones arrive before the entries are read.
		Thread.sleep(500);
		for (Map<String, String> entry : server.logEntries())
			System.out.println("server log entry: " + entry.get("logline"));
		server.stop();
		for (Failure failure : result.getFailures())
			System.out.println("example failed: " + failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
