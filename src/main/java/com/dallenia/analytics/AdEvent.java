package com.dallenia.analytics;

/**
 * Class used to encapsulate parameters for an analytics ad event.
 */
final class AdEvent extends ReportParam
{
	/**
	 * ReportParam's generic getters expose these fields: provider as name, showType as int value,
	 * latitude and longitude as min and max.
	 */
	public String provider;
	public int showType;
	public double latitude;
	public double longitude;
	public Long adSessionId;
	
	@Override
	public final String getName() {
		return provider;
	}

	@Override
	public final int getIntValue() {
		return showType;
	}

	@Override
	public final double getMinValue() {
		return latitude;
	}

	@Override
	public final double getMaxValue() {
		return longitude;
	}
}
