// Stand-in for the Lebo (hpplay) cast SDK: a found receiver; the app only holds one. Not the real
// library.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
}
