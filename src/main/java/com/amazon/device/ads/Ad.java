package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Basic properties of an ad.
 */
final class Ad {
	/** The id of this ad. */
	private String adId;

	/** The content string. */
	private String content;

	/** The properties of this ad. */
	private AdProperties properties;

	/**
	 * Creative information describing the different creative implementations
	 * that may exist for the ad.
	 */
	private ArrayList creatives;

	/**
	 * Indicates if the ad is ready to be shown.
	 */
	private boolean ready;

	/** The position of this ad in the returned ad list. */
	private int position = 0;

	/** The AdSize of the ad. */
	private final AdSize adSize;

	/** The slot that this ad belongs to. */
	private int slot = 0;

	/**
	 * Set only by markConsumed and never cleared in this class; resetState leaves it untouched.
	 */
	private boolean consumed;

	private String markup;

	/**
	 * Replaced rather than cleared by resetState, so anyone still holding the old tracker keeps
	 * its old state.
	 */
	private AdStateTracker state;

	/**
	 * Enumeration holds all the supported creative implementations for the ad.
	 */
	public enum AAXCreative {
		/** Standard html/css/javascript. */
		HTML(1007),
		/** MRAID version 1.0. */
		MRAID1(1016);

		/** Id value for this creative type. */
		private final int id;

		AAXCreative(final int id) {
			this.id = id;
		}

		public final int getId() {
			return id;
		}

		/**
		 * Default ordering of the creative types returned for the ad.
		 *
		 * @param preferredTypes
		 *            List of the creative types the implementation can handle.
		 * @return List of the creative types ordered so the first value is the
		 *         most preferred.
		 */
		static ArrayList determineTypeOrder(final HashSet preferredTypes) {
			// Reserve room for all creative types.
			final ArrayList orderedList = new ArrayList(2);
			// MRAID 1.0 is used first, if supported.
			if (preferredTypes.contains(AAXCreative.MRAID1)) {
				// Added before HTML so the first entry is the most preferred one.
				orderedList.add(AAXCreative.MRAID1);
			}
			// HTML creatives are accepted next.
			if (preferredTypes.contains(AAXCreative.HTML)) {
				orderedList.add(AAXCreative.HTML);
			}
			// Holds only types found in preferredTypes, so an empty set gives an empty list.
			return orderedList;
		}

		/**
		 * Returns null for any id other than the two defined here, so callers must check the
		 * result.
		 */
		static AAXCreative getCreative(final int id) {
			return id == HTML.getId() ? HTML : id == MRAID1.getId() ? MRAID1
					: null;
		}
	}

	/**
	 * Create an ad with no initial data yet.
	 *
	 * @param adSize
	 *            The AdSize of the ad to create.
	 */
	public Ad(final AdSize adSize) {
		this.adSize = adSize;
		// Each ad starts with its own tracker; resetState swaps in a new one the same way.
		this.state = new AdStateTracker();
	}

	/**
	 * Gets the AdSize of the ad.
	 *
	 * @return The AdSize of the ad.
	 */
	protected final AdSize getAdSize() {
		return adSize;
	}

	/**
	 * Sets the position of this ad in the list of ads.
	 *
	 * @param position
	 *            An int representing the position.
	 */
	protected final void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * Sets the ad properties for this ad.
	 *
	 * @param properties
	 *            The ad properties.
	 */
	protected final void setProperties(final AdProperties properties) {
		this.properties = properties;
	}

	/**
	 * Sets the ad unit content.
	 *
	 * @param content
	 *            The String containing the ad content.
	 */
	protected final void setContent(final String content) {
		this.content = content;
	}

	/**
	 * Sets the creative information for this ad.
	 *
	 * @param creatives
	 *            ArrayList of creatives available for the ad.
	 */
	protected final void setCreatives(final ArrayList creatives) {
		// The list is stored without copying, so later changes by the caller show up in this ad.
		this.creatives = creatives;
	}

	/**
	 * Indicates if this ad has finished loading and is ready to be shown.
	 *
	 * @param ready
	 *            boolean indicating if loading is complete and the ad can be
	 *            shown.
	 */
	protected final void setReady(final boolean ready) {
		this.ready = ready;
	}

	/**
	 * Gets the ad unit content.
	 *
	 * @return The ad content in a String.
	 */
	protected final String getContent() {
		return content;
	}

	/**
	 * Sets the slot that this ad represents.
	 *
	 * @param slot
	 *            An int representing the slot of this ad.
	 */
	protected final void setSlot(final int slot) {
		this.slot = slot;
	}

	/**
	 * Sets the id of this ad.
	 *
	 * @param adId
	 *            String representing the id of the ad.
	 */
	protected final void setAdId(final String adId) {
		this.adId = adId;
	}

	/**
	 * Gets the ad properties for this ad.
	 *
	 * @return The ad properties.
	 */
	protected final AdProperties getProperties() {
		return properties;
	}

	/**
	 * Sets the HTML markup for this ad.
	 *
	 * @param markup
	 *            String of the ad markup.
	 */
	public final void setMarkup(final String markup) {
		this.markup = markup;
	}

	/**
	 * Gets the creatives for this ad.
	 *
	 * @return ArrayList of the available creatives for this ad.
	 */
	protected final ArrayList getCreatives() {
		// Returns the stored list itself, not a copy.
		return creatives;
	}

	/**
	 * Gets the position of this ad in the list of ads.
	 *
	 * @return An int representing this ad's position in the ad list.
	 */
	protected final int getPosition() {
		return position;
	}

	/**
	 * Gets the slot of this ad.
	 *
	 * @return An int representing the slot of this ad.
	 */
	protected final int getSlot() {
		return slot;
	}

	/**
	 * Returns the id of this ad if it's been set, null otherwise.
	 *
	 * @return A String representation of the ad id, or null.
	 */
	protected final String getAdId() {
		return adId;
	}

	/**
	 * Gets if this ad is ready to be shown.
	 *
	 * @return boolean indicating if this ad is ready to show.
	 */
	protected final boolean isReady() {
		return ready;
	}

	public final boolean isConsumed() {
		return consumed;
	}

	/**
	 * One-way: nothing in this class sets consumed back to false.
	 */
	public final void markConsumed() {
		consumed = true;
	}

	public final String getMarkup() {
		return markup;
	}

	public final AdStateTracker getState() {
		return state;
	}

	/**
	 * Only the tracker is replaced; consumed, ready, markup and all other fields keep their
	 * values.
	 */
	public final void resetState() {
		this.state = new AdStateTracker();
	}

}
