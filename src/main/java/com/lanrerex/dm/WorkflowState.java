/*
 * State machine tied to a DmProvisioner; configure sets its mode and stores the session index in
 * lastState.
 */
package com.lanrerex.dm;

import com.lanrerex.mms.MmsStateMachine;

public final class WorkflowState extends MmsStateMachine {

  final DmProvisioner owner3;
  protected int lastState;

  protected WorkflowState(DmProvisioner owner) {
    super(owner);
    owner3 = owner;
  }

  public final void configure(int index, int value) {
    setMode(value);
    lastState = index;
  }
}
