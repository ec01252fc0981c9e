package com.cysario.adlib;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * The placements of the loaded ad config, by id, in config order.
 */
public final class PlacementManager {
	private static final PlacementManager instance = new PlacementManager();
	final LinkedHashMap<String, AdPlacement> placements = new LinkedHashMap<String, AdPlacement>();

	public static PlacementManager getInstance() { return instance; }

	synchronized void add(AdPlacement placement) { placements.put(placement.getID(), placement); }

	/** The placement with this id; with a null id, the first one of the config. */
	synchronized AdPlacement getPlacement(String id) {
		if (id == null) return placements.isEmpty() ? null : placements.values().iterator().next();
		return placements.get(id);
	}

	/** Unpauses every placement that belongs to the reset campaign. */
	synchronized void resetInterstitials(Context context, String reset) {
		for (AdPlacement p : placements.values())
			if (reset != null && reset.equals(p.getReset())) p.reset(context, System.currentTimeMillis());
	}

	/** After a close, pauses every placement of the campaign for the given time. */
	synchronized void pauseFromClose(Context context, String reset, long duration) {
		for (AdPlacement p : placements.values())
			if (reset != null && reset.equals(p.getReset())) p.pausedUntil = System.currentTimeMillis() + duration;
	}
}
