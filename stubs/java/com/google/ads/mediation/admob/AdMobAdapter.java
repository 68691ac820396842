// Stand-in for the ad network's own mediation adapter: only its class is used, as the key for
// request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
