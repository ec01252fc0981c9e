// Stand-in for the Smaato SDK's ad space settings (com.smaato.soma.AdSettings).
package com.smaato.soma;

public class AdSettings {
	int publisherId;
	int adspaceId;
	int bannerWidth;
	int bannerHeight;

	public void setPublisherId(int publisherId) { this.publisherId = publisherId; }
	public void setAdspaceId(int adspaceId) { this.adspaceId = adspaceId; }
	public void setBannerWidth(int bannerWidth) { this.bannerWidth = bannerWidth; }
	public void setBannerHeight(int bannerHeight) { this.bannerHeight = bannerHeight; }
}
