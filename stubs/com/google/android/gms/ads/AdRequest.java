// Stand-in for Google's Mobile Ads SDK: the request that AdView.loadAd takes.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
