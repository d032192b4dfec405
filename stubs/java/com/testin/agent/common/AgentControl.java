// Stand-in for the Testin agent's switch: once stopped (at a crash) it collects no more state.
package com.testin.agent.common;

public class AgentControl {
	private static volatile boolean running = true;

	public static void start() {
		running = true;
	}

	public static void stop() {
		running = false;
	}

	public static boolean isRunning() {
		return running;
	}
}
