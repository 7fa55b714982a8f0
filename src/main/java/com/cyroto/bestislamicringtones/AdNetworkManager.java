/*
 * Holds one static slot per ad network and sends lifecycle calls to them: initNetworks,
 * pauseNetworks and resumeNetworks each call the same method on every non-null slot, in a fixed
 * order, passing the caller's Activity. The slots and currentFallbackIndex are static, so all
 * instances share them. As a FallbackHandler, getNextFallbackNetwork scans fallback indices upward
 * from the current one and creates the chosen network on demand. It marks that network as a
 * fallback that points back to this manager, then asks it to show itself in a view found inside
 * the given group. resetFallbackIndex makes the next scan start over.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;

/**
 * A manager for all Ad Networks, which allows one place to control the loading
 * and control of all ad networks.
 */
public final class AdNetworkManager implements FallbackHandler
{

	/**
	 * Compile-time switch: when true, the LeadBolt case in getNextFallbackNetwork selects a
	 * network, and sLastFallbackIndex is computed from 1 rather than 0 (the max is 9 either way).
	 */
	private static final boolean AD_TEST_MODE = false;
	private static final boolean AD_DEBUG = false;

	/**
	 * Fallback index at which LeadBolt is chosen in test mode.
	 */
	private static final int AD_FALLBACK_LEADBOLT = -1;

	/**
	 * One slot per network; every lifecycle method skips a null slot, so a network takes part only
	 * after something assigns it.
	 */
	private static AdNetworkOne adNetworkOne;
	private static AdNetworkTwo adNetworkTwo;
	private static AdNetworkThree adNetworkThree;
	private static AdNetworkFour adNetworkFour;
	private static NoOpAdNetworkA noOpAdNetworkA;
	private static AdNetworkFive adNetworkFive;
	private static LeadBoltNetwork leadBoltNetwork;
	private static AdNetworkSeven adNetworkSeven;
	private static NoOpAdNetworkD noOpAdNetworkD;
	private static AdNetworkNine adNetworkNine;
	private static NoOpAdNetworkE noOpAdNetworkE;
	private static AdNetworkEleven adNetworkEleven;
	private static NoOpAdNetworkC noOpAdNetworkC;
	private static NoOpAdNetworkB noOpAdNetworkB;
	private static AdNetworkFourteen adNetworkFourteen;

	/**
	 * Last fallback index handed out; getNextFallbackNetwork pre-increments it before scanning, so
	 * the first call after a reset starts at 1, not 0.
	 */
	private static int currentFallbackIndex = 0;
	/**
	 * The highest fallback index to try.
	 */
	private static final int sLastFallbackIndex = Math.max(AD_TEST_MODE ? 1 : 0, 9);

	private static boolean sFallback = false;
	
	/**
	 * Initializes every loaded ad network.
	 * 
	 * @param activity
	 *            The activity to use when performing the initialization.
	 */
	static void initNetworks(Activity activity)
	{
		// Each slot is null-checked first, because unassigned networks stay null; calls run one
		// after another on the calling thread in field order.
		if ( adNetworkOne != null )
			adNetworkOne.init(activity);
		if ( adNetworkTwo != null )
			adNetworkTwo.init(activity);
		if ( adNetworkThree != null )
			adNetworkThree.init(activity);
		if ( adNetworkFour != null )
			adNetworkFour.init(activity);
		if ( noOpAdNetworkA != null ){
			noOpAdNetworkA.init(activity);
		}
		if ( adNetworkFive != null ){
			adNetworkFive.init(activity);
		}
		if ( leadBoltNetwork != null ) {
			leadBoltNetwork.init(activity);
		}
		if ( adNetworkSeven != null ) {
			adNetworkSeven.init(activity);
		}
		if ( noOpAdNetworkD != null ) {
			noOpAdNetworkD.init(activity);
		}
		if ( adNetworkNine != null ) {
			adNetworkNine.init(activity);
		}
		if ( noOpAdNetworkE != null ) {
			noOpAdNetworkE.init(activity);
		}
		if ( adNetworkEleven != null ) {
			adNetworkEleven.init(activity);
		}
		if ( noOpAdNetworkC != null ) {
			noOpAdNetworkC.init(activity);
		}
		if ( noOpAdNetworkB != null ) {
			noOpAdNetworkB.init(activity);
		}
		if ( adNetworkFourteen != null ) {
			adNetworkFourteen.init(activity);
		}
	}

	/**
	 * Visits every loaded ad network; has no effect.
	 */
	static void findLoadedNetworks()
	{
		if ( adNetworkOne != null )
			adNetworkOne = adNetworkOne;
		if ( adNetworkTwo != null )
			adNetworkTwo = adNetworkTwo;
		if ( adNetworkThree != null )
			adNetworkThree = adNetworkThree;
		if ( adNetworkFour != null )
			adNetworkFour = adNetworkFour;
		if ( noOpAdNetworkA != null )
			noOpAdNetworkA = noOpAdNetworkA;
		if ( adNetworkFive != null )
			adNetworkFive = adNetworkFive;
		if ( leadBoltNetwork != null )
			leadBoltNetwork = leadBoltNetwork;
		if ( adNetworkSeven != null )
			adNetworkSeven = adNetworkSeven;
		if ( noOpAdNetworkD != null )
			noOpAdNetworkD = noOpAdNetworkD;
		if ( adNetworkNine != null )
			adNetworkNine = adNetworkNine;
		if ( noOpAdNetworkE != null )
			noOpAdNetworkE = noOpAdNetworkE;
		if ( adNetworkEleven != null )
			adNetworkEleven = adNetworkEleven;
		if ( noOpAdNetworkC != null )
			noOpAdNetworkC = noOpAdNetworkC;
		if ( noOpAdNetworkB != null )
			noOpAdNetworkB = noOpAdNetworkB;
		if ( adNetworkFourteen != null )
			adNetworkFourteen = adNetworkFourteen;
	}
		
	/**
	 * Visits every loaded ad network; has no effect.
	 */
	static void findAvailableNetworks()
	{
		if ( adNetworkOne != null )
			adNetworkOne = adNetworkOne;
		if ( adNetworkTwo != null )
			adNetworkTwo = adNetworkTwo;
		if ( adNetworkThree != null )
			adNetworkThree = adNetworkThree;
		if ( adNetworkFour != null )
			adNetworkFour = adNetworkFour;
		if ( noOpAdNetworkA != null )
			noOpAdNetworkA = noOpAdNetworkA;
		if ( adNetworkFive != null )
			adNetworkFive = adNetworkFive;
		if ( leadBoltNetwork != null )
			leadBoltNetwork = leadBoltNetwork;
		if ( adNetworkSeven != null )
			adNetworkSeven = adNetworkSeven;
		if ( noOpAdNetworkD != null )
			noOpAdNetworkD = noOpAdNetworkD;
		if ( adNetworkNine != null )
			adNetworkNine = adNetworkNine;
		if ( noOpAdNetworkE != null )
			noOpAdNetworkE = noOpAdNetworkE;
		if ( adNetworkEleven != null )
			adNetworkEleven = adNetworkEleven;
		if ( noOpAdNetworkC != null )
			noOpAdNetworkC = noOpAdNetworkC;
		if ( noOpAdNetworkB != null )
			noOpAdNetworkB = noOpAdNetworkB;
		if ( adNetworkFourteen != null )
			adNetworkFourteen = adNetworkFourteen;
	}
	
	/**
	 * Pause every ad network.
	 * 
	 * @param activity
	 *            The activity to use when performing the pause.
	 */
	static void pauseNetworks(Activity activity)
	{
		// Same null-guarded order as initNetworks, with the activity passed through unchanged.
		if ( adNetworkOne != null )
			adNetworkOne.pause(activity);
		if ( adNetworkTwo != null )
			adNetworkTwo.pause(activity);
		if ( adNetworkThree != null )
			adNetworkThree.pause(activity);
		if ( adNetworkFour != null )
			adNetworkFour.pause(activity);
		if ( noOpAdNetworkA != null )
			noOpAdNetworkA.pause(activity);
		if ( adNetworkFive != null )
			adNetworkFive.pause(activity);
		if ( leadBoltNetwork != null )
			leadBoltNetwork.pause(activity);
		if ( adNetworkSeven != null )
			adNetworkSeven.pause(activity);
		if ( noOpAdNetworkD != null )
			noOpAdNetworkD.pause(activity);
		if ( adNetworkNine != null )
			adNetworkNine.pause(activity);
		if ( noOpAdNetworkE != null )
			noOpAdNetworkE.pause(activity);
		if ( adNetworkEleven != null )
			adNetworkEleven.pause(activity);
		if ( noOpAdNetworkC != null )
			noOpAdNetworkC.pause(activity);
		if ( noOpAdNetworkB != null )
			noOpAdNetworkB.pause(activity);
		if ( adNetworkFourteen != null )
			adNetworkFourteen.pause(activity);
	}

	/**
	 * Resume every ad network.
	 * 
	 * @param activity
	 *            The activity to use when performing the resume.
	 */
	static void resumeNetworks(Activity activity)
	{
		// Mirrors pauseNetworks slot for slot, so every network that was paused is resumed.
		if ( adNetworkOne != null )
			adNetworkOne.resume(activity);
		if ( adNetworkTwo != null )
			adNetworkTwo.resume(activity);
		if ( adNetworkThree != null )
			adNetworkThree.resume(activity);
		if ( adNetworkFour != null )
			adNetworkFour.resume(activity);
		if ( noOpAdNetworkA != null )
			noOpAdNetworkA.resume(activity);
		if ( adNetworkFive != null )
			adNetworkFive.resume(activity);
		if ( leadBoltNetwork != null )
			leadBoltNetwork.resume(activity);
		if ( adNetworkSeven != null )
			adNetworkSeven.resume(activity);
		if ( noOpAdNetworkD != null )
			noOpAdNetworkD.resume(activity);
		if ( adNetworkNine != null )
			adNetworkNine.resume(activity);
		if ( noOpAdNetworkE != null )
			noOpAdNetworkE.resume(activity);
		if ( adNetworkEleven != null )
			adNetworkEleven.resume(activity);
		if ( noOpAdNetworkC != null )
			noOpAdNetworkC.resume(activity);
		if ( noOpAdNetworkB != null )
			noOpAdNetworkB.resume(activity);
		if ( adNetworkFourteen != null )
			adNetworkFourteen.resume(activity);
	}

	/**
	 * Does nothing.
	 */
	static void releaseNetworks()
	{
	}

	@Override
	public final void resetFallbackIndex()
	{
		// Makes the next getNextFallbackNetwork call scan again from index 1.
		currentFallbackIndex = 0;
	}
	
	@Override
	public final void getNextFallbackNetwork(Activity activity, View adViewGroup)
	{
		// Returns before the index is incremented, so a call without a group leaves
		// currentFallbackIndex unchanged.
		if (adViewGroup == null) return;
		AdNetwork nextNetwork = null;
		// The pre-increment moves past the index used last time; for example, from 0 the loop
		// tries 1 through 9 (sLastFallbackIndex). If no index yields a network,
		// currentFallbackIndex stays at that start value, not at 9.
		for (int i = ++currentFallbackIndex; i <= sLastFallbackIndex; i++)
		{
			switch (i)
			{	
				// On a match in test mode, records i as the current index and creates the LeadBolt
				// network lazily, reusing the same instance on later calls.
				case AD_FALLBACK_LEADBOLT:
					if(AD_TEST_MODE){
					currentFallbackIndex = i;
					if ( leadBoltNetwork == null )
						leadBoltNetwork = new LeadBoltNetwork();
					nextNetwork = leadBoltNetwork;
					}
				break;
				default:
					// Indices with no network assigned fall through, and the scan moves to the
					// next one.
					break;
			}
			// Stops at the first network found, leaving currentFallbackIndex at that index for the
			// next call.
			if(nextNetwork != null){
				break;
			}
		}

		if (nextNetwork != null)
		{
			// Set before tryShow, so the network already has its handler and fallback flag while
			// it shows.
			nextNetwork.fallbackHandler = this;
			nextNetwork.isFallback = true;
		}
		if (nextNetwork != null)
		{
			// The network's request type chooses the child of adViewGroup to use; if ViewFinder
			// finds none, tryShow is skipped, and tryShow's boolean result is not checked.
			View adView = ViewFinder.findView(adViewGroup,
					nextNetwork.getRequestType());
			if (adView != null)
			{
				nextNetwork.tryShow(activity, adView);
			}
		}
	}
	
}
