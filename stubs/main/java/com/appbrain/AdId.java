// Stand-in for the AppBrain ad SDK (com.appbrain): the ad placement ids.
package com.appbrain;

public class AdId {
	public static final AdId DEFAULT = new AdId();
}
