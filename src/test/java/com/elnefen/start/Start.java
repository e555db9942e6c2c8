package com.elnefen.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/** Starts one screen of the app under Robolectric: Start <activity class> <screenshot.png>. */
public class Start {
	public static void main(String[] args) {
		System.setProperty("start.activity", args[0]);
		System.setProperty("start.screenshot", args[1]);
		Result result = new JUnitCore().run(Request.aClass(StartActivityRun.class));
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
