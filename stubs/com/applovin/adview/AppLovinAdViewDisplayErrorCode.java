/* Stand-in for the AppLovin SDK (com.applovin.adview), written for this project: only what the adapter calls. */
package com.applovin.adview;

/** Why a banner could not display its ad: this stand-in's banners always display. */
public enum AppLovinAdViewDisplayErrorCode {
}
