/*
 * Answers whether numbered features are on, based on build flags, the device's trial plan and
 * analytics or ad opt-outs. It also keeps a lazily created singleton whose per-feature property
 * maps are keyed by the names in featureNames.
 */
package com.lanrerex.util;

import com.lanrerex.app.vnotes.DeviceCapabilities;
import com.lanrerex.build.BuildFlags;
import com.dallenia.analytics.AnalyticsManager;

import java.util.HashMap;

public final class FeatureFlags {

	/**
	 * A feature number indexes this array, with 0 standing for no feature.
	 */
	public static final String[] featureNames = {"FEATURE_NONE", "FEATURE_AD_ANALYTICS", "FEATURE_ANALYTICS", "FEATURE_AD"};

	private static FeatureFlags instance = null;
	protected HashMap features = new HashMap();

	private FeatureFlags() { }

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized FeatureFlags getInstance() {
		if (instance == null) {
			instance = new FeatureFlags();
		}
		return instance;
	}

	/**
	 * Numbers other than 1, 2 and 3, including 0, always return false.
	 */
	public static boolean isFeatureEnabled(int featureFlag) {
		boolean isEnabled = false;

		switch (featureFlag) {
			case 1:
				if (!AnalyticsManager.isAnalyticsDisabled()) {
					// Unless analytics is disabled, the result simply follows strictMode.
					isEnabled = BuildFlags.strictMode;
				}
				break;
			case 2:
				if ((BuildFlags.verboseMode) && (DeviceCapabilities.hasTrialPlan()) && (!AnalyticsManager.isAdsDisabled())) {
					isEnabled = true;
				}
				break;
			case 3:
				if (((BuildFlags.strictMode) || (BuildFlags.verboseMode)) && (!AnalyticsManager.isAnalyticsDisabled())) {
					isEnabled = true;
				}
				break;
			default:
				break;
		}
		return isEnabled;
	}

	/**
	 * featureFlag must be a valid index into featureNames, otherwise the array access throws. The
	 * first property for a feature creates its map, and a repeated property name replaces the
	 * earlier value.
	 */
	public final void putProperty(int featureFlag, String propertyName, Object propertyValue) {
		if (features.containsKey(featureNames[featureFlag])) {
			HashMap featureProperties = ((HashMap) features.get(featureNames[featureFlag]));
			featureProperties.put (propertyName, propertyValue);
		}
		else {
			features.put(featureNames[featureFlag], new HashMap());
			HashMap featureProperties = ((HashMap) features.get(featureNames[featureFlag]));
			featureProperties.put (propertyName, propertyValue);
		}
	}
}
