package xap;

import com.zenretra.jglib.util.FPMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.lwjgl.LWJGLUtil;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Static registry of the game's input bindings and handling settings. Bindings are found by name
 * when loading, and a key or button drives at most one binding at a time.
 */
public class Bindings {
  /** Serialized Version UID */
  public static final long serialVersionUID = 1L;

  /** The global enable on all key bindings */
  private static boolean enabled = true;

  /** The following are generic interface. */
  public interface Editor {
    /** Set a key binding */
    void setBinding (Binding binding) throws Exception;
    /** Get deceleration */
    int getDeceleration ();
    /** Get acceleration */
    int getAcceleration ();
    /** Set deceleration */
    void setDeceleration (int _deceleration);
    /** Set acceleration */
    void setAcceleration (int _acceleration);
    /** Autoshield */
    boolean getAutoShield ();
    /** Auto smartbomb */
    boolean getAutoSmartBomb ();
    /** Fixed eye */
    boolean getFixedEye ();
    /** Autoshield */
    void setAutoShield (boolean _autoShield);
    /** Auto smartbomb */
    void setAutoSmartBomb (boolean _autoSmartBomb);
    /** Fixed eye */
    void setFixedEye (boolean _fixedEye);
  }

  /** Acceleration (fixpoint) */
  private static int acceleration;
  /** Deceleration (fixpoint) */
  private static int deceleration;
  
  /** Auto shield */
  private static boolean autoShield;
  /** Auto smartbomb */
  private static boolean autoSmartBomb;
  /** Fixed eye cursor */
  private static boolean fixedEye;
  
  /** Type of binding - UNBOUND */
  public static final int UNBOUND = 0;
  /** Type of binding - MOUSE */
  public static final int MOUSE = 1;
  /** Type of binding - KEYBOARD */
  public static final int KEYBOARD = 2;

  /**
   * A Binding represents a particular binding
   */
  public static class Binding {
    /** Serialized Version UID */
    public static final long serialVersionUID = 1L;
    /** The type of binding */
    private int type;
    /** Key or button index code */
    private int index;
    /** The binding's name */
    private String name;
    /** Is it valid? */
    private boolean valid;
    
    /**
     * Constructor
     */
    private Binding (String _name) {
      name = _name;
    }
    
    /**
     * Determine if this key or button is down
     */
    public boolean isDown () {
      // An invalid binding never reports down, whatever its type or index. Validity is set only by
      // init and validate.
      if (!valid) {
        return false;
      }
      
      switch (type) {
        case UNBOUND :
          return false;
          
        case MOUSE:
          // The device is checked before it is queried, so a binding to an absent mouse reads as
          // not down.
          if (Mouse.isCreated() && Mouse.isButtonDown(index)) {
            return true;
          } else {
            return false;
          }

        case KEYBOARD:
          if (Keyboard.isCreated() && Keyboard.isKeyDown(index)) {
            return true;
          } else {
            return false;
          }

        default:
          assert false;
          return false;
      }
    }
    
    /** 
     * Initialise
     */
    private void init (int _type, int _index) {
      type = _type;
      index = _index;
      // This is provisional: the loop below revalidates every binding, this one included, so it
      // ends false if the device is missing.
      valid = true;
      
      // Any other binding with the same type and index is set to UNBOUND and so becomes invalid.
      // With two bindings on one key, the later init keeps it and the other shows "???".
      for (int i = 0; i < BINDINGS.length; i++) {
        // If a binding already exists here, remove it
        if (this != BINDINGS[i] && equals (BINDINGS[i])) {
          BINDINGS[i].type = UNBOUND;
        }
        BINDINGS[i].validate();
      }
    }
    
    /**
     * Validate the binding
     */
    private boolean validate () {
      switch (type) {
        case UNBOUND :
          valid = false;
          break;
          
        case MOUSE :
          // Mouse indices must be below the current button count, e.g. index 3 fails on a
          // three-button mouse.
          valid = Mouse.isCreated() && index < Mouse.getButtonCount();
          break;
          
        case KEYBOARD :
          // Any key index is accepted once the keyboard exists.
          valid = Keyboard.isCreated();
          break;
          
        default :
          assert false;
          break;
      }
      
      return valid;
    }
    
    /**
     * Does this binding represent the same key/button?
     */
    public boolean equals (Object obj) {
      // Only type and index count; name and validity are ignored. This is what init uses to detect
      // a clash.
      if (obj != null && (obj instanceof Binding) && ((Binding)obj).index == index && ((Binding)obj).type == type) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Get the name of the binding
     */
    public String getName () {
      return name;
    }
    
    /**
     * Textual representation of the kb/mouse binding
     */
    public String toString () {
      // Every invalid binding shows "???", whatever its type.
      if (!valid) {
        return "???";
      }
      
      switch (type) {
        case KEYBOARD: {
          String kn = Keyboard.getKeyName(index);
          if (kn == null) {
            return "Unknown Key";
          } else {
            return "Key " + kn;
          }
        }
        
        case MOUSE:
          switch (index) {
            case 0:
              return "Left Mouse Button";
            case 1:
              return "Right Mouse Button";
            case 2:
              return "Middle Mouse Button";
            default:
              // Shown one-based, e.g. index 3 shows "Mouse button 4". Indices 0 to 2 have fixed
              // names.
              return "Mouse button " + (index + 1);
          }

        default:
          assert false;
          return "***";
      }
    }

    /**
     * Determine the key or button hit
     */
    public boolean determine () {
      // Mouse buttons are checked before keys, and the lowest held index wins. If nothing is held
      // it returns false and the binding is unchanged.
      if (Mouse.isCreated()) {
        for (int i = 0; i < Mouse.getButtonCount(); i++) {
          if (Mouse.isButtonDown (i)) {
            init (MOUSE, i);
            return true;
          }
        }
      }
      if (Keyboard.isCreated()) {
        // Only key codes 0 to 255 are scanned.
        for (int i = 0; i < Keyboard.KEYBOARD_SIZE; i++) {
          if (Keyboard.isKeyDown (i)) {
            init (KEYBOARD, i);
            return true;
          }
        }
        return false;
      } else {
        return false;
      }
    }
  }

  /** Map of bindings */
  private static final HashMap bindingMap = new HashMap();

  /** The following represent in-game objects */

  /** THRUST_UP */
  private final static Binding THRUST_UP = new Binding ("Thrust Up");

  /** THRUST_DOWN */
  private final static Binding THRUST_DOWN = new Binding ("Thrust Down");

  /** THRUST_LEFT */
  private final static Binding THRUST_LEFT = new Binding ("Thrust Left");

  /** THRUST_RIGHT */
  private final static Binding THRUST_RIGHT = new Binding ("Thrust Right");

  /** THRUST */
  private final static Binding THRUST = new Binding ("Thrust to Target");

  /** SHOOT */
  private final static Binding SHOOT = new Binding ("Shoot");

  /** SHIELDS */
  private final static Binding SHIELDS = new Binding ("Shields");

  /** SMARTBOMB */
  private final static Binding SMARTBOMB = new Binding ("Smartbomb");

  /** PAUSE */
  private final static Binding PAUSE = new Binding ("Pause Game");

  /** QUIT */
  private final static Binding QUIT = new Binding ("Quit Game");
  
  /** Console */
  private final static Binding CONSOLE = new Binding ("Console");
  
  /** An array of all the different bindings */
  private static final Binding[] BINDINGS = new Binding[] {
    THRUST_UP, 
    THRUST_DOWN, 
    THRUST_LEFT, 
    THRUST_RIGHT, 
    THRUST, 
    SHOOT, 
    SHIELDS, 
    SMARTBOMB, 
    PAUSE, 
    QUIT,
    CONSOLE,
  };
  
  /** Number of bindings */
  private static int NUM_BINDINGS;
  
  // Static constructor
  static {
    // Keyed by display name, which is also the key written by save. Renaming a binding makes load
    // skip its saved entry.
    for (int i = 0; i < BINDINGS.length; i++) {
      bindingMap.put (BINDINGS[i].name, BINDINGS[i]);
    }
    
    // The last entry in BINDINGS, CONSOLE, is left out of validate and toEditor unless LWJGL debug
    // is on, so CONSOLE must stay last in the array.
    NUM_BINDINGS = LWJGLUtil.DEBUG ? BINDINGS.length : BINDINGS.length - 1; 
  }
  
  /**
   * Set default key bindings
   */
  public static void defaultBindings () {
    // Each init clears any earlier binding on the same key or button, so no two defaults may share
    // one.
    THRUST_UP.init (KEYBOARD, Keyboard.KEY_UP);
    THRUST_DOWN.init (KEYBOARD, Keyboard.KEY_DOWN);
    THRUST_LEFT.init (KEYBOARD, Keyboard.KEY_LEFT);
    THRUST_RIGHT.init (KEYBOARD, Keyboard.KEY_RIGHT);
    SHOOT.init (MOUSE, 0);
    THRUST.init (MOUSE, 1);
    SHIELDS.init (KEYBOARD, Keyboard.KEY_C);
    SMARTBOMB.init (KEYBOARD, Keyboard.KEY_SPACE);
    PAUSE.init (KEYBOARD, Keyboard.KEY_P);
    QUIT.init (KEYBOARD, Keyboard.KEY_ESCAPE);
    CONSOLE.init (KEYBOARD, Keyboard.KEY_GRAVE);
    // Stored as FPMath fixed point, not as floats.
    acceleration = FPMath.fpValue (0.55f);
    deceleration = FPMath.fpValue (0.05f);
    autoShield = false;
    autoSmartBomb = false;
    fixedEye = false;
    enabled = true;
    
    // The result is ignored; each init has already validated every binding.
    validate ();
  }
  
  /**
   * Validate the bindings; returns false if any of them is invalid
   */
  public static boolean validate () {
    boolean ok = true;
    // Only the first NUM_BINDINGS are checked, so outside debug a bad CONSOLE binding does not
    // make this false.
    for (int i = 0; i < NUM_BINDINGS; i++) {
      ok &= BINDINGS[i].validate ();
    }

    return ok;
  }

  /**
   * Load bindings
   */
  public static void load (InputStream is) throws IOException {
    // Loading, saving and resetting to defaults all re-enable input.
    enabled = true;
    
    DataInputStream dis = new DataInputStream (is);
    // The format must match save: a count, then per binding a UTF name and int type and index,
    // then two ints and three booleans. Bindings not in the stream keep their current state.
    int numBindings = dis.readInt ();
    for (int i = 0; i < numBindings; i++) {
      String name = dis.readUTF ();
      int type = dis.readInt ();
      int index = dis.readInt ();
     
      // Unknown names are skipped, but their type and index have already been read, so the stream
      // stays aligned.
      Binding binding = (Binding)bindingMap.get (name);
      if (binding != null) {
        // Entries are applied in stream order, so a later entry on the same key unbinds an earlier
        // one.
        binding.init (type, index);
      }
    }
    acceleration = dis.readInt ();
    deceleration = dis.readInt ();
    autoShield = dis.readBoolean ();
    autoSmartBomb = dis.readBoolean ();
    fixedEye = dis.readBoolean ();
    
    validate ();
  }

  /**
   * Save bindings
   */
  public static void save (OutputStream os) throws IOException {
    enabled = true;
    
    DataOutputStream dos = new DataOutputStream (os);
    // Every binding is written, CONSOLE included, whether or not debug is on.
    dos.writeInt (BINDINGS.length);
    for (int i = 0; i < BINDINGS.length; i++) {
      dos.writeUTF (BINDINGS[i].name);
      dos.writeInt (BINDINGS[i].type);
      dos.writeInt (BINDINGS[i].index);
    }
    dos.writeInt (acceleration);
    dos.writeInt (deceleration);
    dos.writeBoolean (autoShield);
    dos.writeBoolean (autoSmartBomb);    
    dos.writeBoolean (fixedEye);    
  }

  /**
   * Update our values into the editor
   */
  public static void toEditor (Editor editor) throws Exception {
    // Runs from the last editable binding down to the first, so the editor receives them in
    // reverse array order.
    for (int i = NUM_BINDINGS; --i >= 0;) {
      editor.setBinding (BINDINGS[i]);
    }
    editor.setAcceleration (acceleration);
    editor.setDeceleration (deceleration);
    editor.setAutoShield (autoShield);
    editor.setAutoSmartBomb (autoSmartBomb);
    editor.setFixedEye (fixedEye);
  }

  /**
   * Update our values from the editor
   */
  public static void fromEditor (Editor editor) throws Exception {
    // Only the tuning values and flags are read back here; bindings are not copied from the
    // editor.
    acceleration = editor.getAcceleration ();
    deceleration = editor.getDeceleration ();
    autoShield = editor.getAutoShield ();
    autoSmartBomb = editor.getAutoSmartBomb ();
    fixedEye = editor.getFixedEye ();
  }

  /**
   * Is THRUST_UP down?
   */
  public static boolean isThrustUpDown () {
    // While input is disabled every query returns false, even if the key is held.
    if (enabled) {
      if (THRUST_UP.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is THRUST_DOWN down?
   */
  public static boolean isThrustDownDown () {
    if (enabled) {
      if (THRUST_DOWN.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is THRUST_LEFT down?
   */
  public static boolean isThrustLeftDown () {
    if (enabled) {
      if (THRUST_LEFT.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is THRUST_RIGHT down?
   */
  public static boolean isThrustRightDown () {
    if (enabled) {
      if (THRUST_RIGHT.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is THRUST down?
   */
  public static boolean isThrustDown () {
    if (enabled) {
      if (THRUST.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is SHIELD pressed?
   */
  public static boolean isShieldsDown () {
    if (enabled) {
      if (SHIELDS.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is the smartbomb pressed?
   */
  public static boolean isSmartbombDown () {
    if (enabled) {
      if (SMARTBOMB.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is shoot pressed?
   */
  public static boolean isShootDown () {
    if (enabled) {
      if (SHOOT.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is pause pressed?
   */
  public static boolean isPauseDown () {
    if (enabled) {
      if (PAUSE.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is the quit button down?
   */
  public static boolean isQuitDown () {
    if (enabled) {
      if (QUIT.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is the console button down?
   */
  public static boolean isConsoleDown () {
    if (enabled) {
      if (CONSOLE.isDown ()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Enable global binding generation
   */
  public static void setEnabled (boolean enabled) {
    // load, save and defaultBindings set this back to true.
    Bindings.enabled = enabled;
  }
  
  /**
   * Get acceleration
   */
  public static int getAcceleration () {
    return acceleration;
  }
  
  /**
   * Get deceleration
   */
  public static int getDeceleration () {
    return deceleration;
  }
  
  /**
   * Get autoShield 
   */
  public static boolean getAutoShield () {
    return autoShield;
  }
  
  /**
   * Get autoSmartBomb 
   */
  public static boolean getAutoSmartBomb () {
    return autoSmartBomb;
  }
  
  /**
   * Get fixedEye 
   */
  public static boolean getFixedEye () {
    return fixedEye;
  }
}
