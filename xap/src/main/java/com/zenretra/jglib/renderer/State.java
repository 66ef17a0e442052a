package com.zenretra.jglib.renderer;

/**
 * A render state, set up before and torn down after rendering what uses it.
 */
public interface State {
  /** Set up the state */
  void preRender ();
  /** Tear down the state */
  void postRender ();
  /** Order in which states are sorted, so that equal states are rendered together */
  int sortOrder ();
}
