/*
 * Callback that receives an UpgradeInfo together with an int value.
 */
package com.lanrerex.integration.data;

public interface ChunkListener {

	void onChunk(final UpgradeInfo upgradeinfo, final int i);

}
