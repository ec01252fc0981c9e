// Stand-in for the Smaato SDK's banner state (com.smaato.soma.internal.statemachine.BannerState):
// the stand-in banner never expands.
package com.smaato.soma.internal.statemachine;

public class BannerState {
	public enum State { STATE_EMPTY, STATE_BANNEREXPANDED }

	public State getCurrentState() { return State.STATE_EMPTY; }
}
