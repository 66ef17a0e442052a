package xap;

import com.zenretra.jglib.Resource;

import java.util.ArrayList;
import java.util.HashMap;

import org.lwjgl.LWJGLUtil;
import org.w3c.dom.Element;

/**
 * A Feature is a resource that is able to be triggered by some in-game event.
 */
public abstract class Feature extends Resource implements GameEventListener {
  /** Serialized Version UID */
  public static final long serialVersionUID = 1L;

  /** Features */
  private final static ArrayList features = new ArrayList();
  /** Name=>Feature map */
  private final static HashMap featuresMap = new HashMap();

  /**
   * Construct a Feature - use only for creating placeholders
   */
  protected Feature () {
  }

  /**
   * Construct a Feature using its configuration file
   * @param resourceName Resource name (filename)
   */
  public Feature (final String resourceName) {
    // The resource name becomes the key in the feature map once register is called.
    super (resourceName);
  }

  /**
   * Load the resource
   * @throws Exception if the resource can't be loaded
   */

  public void load (final Element element, Loader loader) throws Exception {
  }

  /**
   * Register this resource
   */
  public void register () {
    super.register ();
    // Registering twice adds a second list entry, while the map keeps one entry per name.
    features.add (this);
    // Unnamed features go in the list only, so they cannot be looked up by name.
    if (getName () != null) {
      featuresMap.put (getName (), this);
    }
  }

  /**
   * Deregister this resource
   */
  public void deregister () {
    super.deregister ();
    // Removes one list entry and the map entry for this name, even if that entry belongs to
    // another feature registered later with the same name.
    features.remove (this);
    featuresMap.remove (getName ());
  }

  /**
   * Called at the end of a game (either finish or quit)
   */
  public void onEndGame () throws Exception {
    // Event hooks do nothing here; subclasses override the events they react to.
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when a level is completed
   */
  public void onEndLevel () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when a game over
   */
  public void onGameOver () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when a new game is started
   */
  public void onNewGame () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when the player respawns
   */
  public void onPlayerSpawn () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when the player dies
   */
  public void onPlayerDeath () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when a new level is started
   */
  public void onNewLevel () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when blobs have had their intermission and the player has
   * just entered the level
   */
  public void onIntermission () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }

  /**
   * Called when the last blob in a level has been killed, before
   * proceeding to the next level.
   */
  public void onLastBlobDeath () throws Exception {
    if (LWJGLUtil.DEBUG) {
    }
  }
}
