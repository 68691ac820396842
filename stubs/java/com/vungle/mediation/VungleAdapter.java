// Stand-in for Vungle's mediation adapter: only its class is used, as the key for request extras.
package com.vungle.mediation;

public class VungleAdapter {
}
