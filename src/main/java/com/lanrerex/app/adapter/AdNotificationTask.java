package com.lanrerex.app.adapter;

/**
 * Carrier ad space ids for the inbox and playback banners, top (ad show state 1) or bottom (2).
 */
enum AdNotificationTask
{
  INBOX_ADSPACE_TOP_ID, INBOX_ADSPACE_BOTTOM_ID, PLAYBACK_ADSPACE_TOP_ID, PLAYBACK_ADSPACE_BOTTOM_ID
}
