/*
 * Stand-in for the ad SDK's AdManager. The ad service is not rebuilt here: init only lets
 * JuPuzzle's static block run, and no ad is ever shown.
 */
package net.youmi.android;

public class AdManager {
	public static void init(String appId, String appSecret, int interval, boolean testMode) {
	}
}
