package xap;

/**
 * Receives the game's events.
 */
public interface GameEventListener {
  /** Called at the end of a game (either finish or quit) */
  void onEndGame () throws Exception;
  /** Called when a level is completed */
  void onEndLevel () throws Exception;
  /** Called when a game over */
  void onGameOver () throws Exception;
  /** Called when a new game is started */
  void onNewGame () throws Exception;
  /** Called when the player respawns */
  void onPlayerSpawn () throws Exception;
  /** Called when the player dies */
  void onPlayerDeath () throws Exception;
  /** Called when a new level is started */
  void onNewLevel () throws Exception;
  /** Called when the player has just entered the level */
  void onIntermission () throws Exception;
  /** Called when the last blob in a level has been killed */
  void onLastBlobDeath () throws Exception;
}
