package example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import xap.Bindings;

/**
 * Example: loads or sets the bindings, optionally rebinds one, prints them, reports the controls
 * as they go down for ten seconds or until Quit, then saves the bindings.
 */
public class BindingsExample implements Bindings.Editor {
  /** Bindings by name */
  final HashMap bindings = new HashMap ();
  /** Binding names, in the order they came */
  final ArrayList names = new ArrayList ();
  /** Tuning values */
  private int acceleration, deceleration;
  /** Flags */
  private boolean autoShield, autoSmartBomb, fixedEye;

  /** Control names, in the order they are polled */
  private static final String[] CONTROLS = {
    "Thrust Up", "Thrust Down", "Thrust Left", "Thrust Right", "Thrust to Target", "Shoot",
    "Shields", "Smartbomb", "Pause Game", "Quit Game", "Console"
  };

  /** Keep a binding, in array order */
  public void setBinding (Bindings.Binding binding) {
    names.add (0, binding.getName ());
    bindings.put (binding.getName (), binding);
  }
  /** Get deceleration */
  public int getDeceleration () { return deceleration; }
  /** Get acceleration */
  public int getAcceleration () { return acceleration; }
  /** Set deceleration */
  public void setDeceleration (int _deceleration) { deceleration = _deceleration; }
  /** Set acceleration */
  public void setAcceleration (int _acceleration) { acceleration = _acceleration; }
  /** Autoshield */
  public boolean getAutoShield () { return autoShield; }
  /** Auto smartbomb */
  public boolean getAutoSmartBomb () { return autoSmartBomb; }
  /** Fixed eye */
  public boolean getFixedEye () { return fixedEye; }
  /** Autoshield */
  public void setAutoShield (boolean _autoShield) { autoShield = _autoShield; }
  /** Auto smartbomb */
  public void setAutoSmartBomb (boolean _autoSmartBomb) { autoSmartBomb = _autoSmartBomb; }
  /** Fixed eye */
  public void setFixedEye (boolean _fixedEye) { fixedEye = _fixedEye; }

  /**
   * @param args the bindings file, and optionally the name of a binding to rebind
   */
  public static void main (String[] args) throws Exception {
    Display.setDisplayMode (new DisplayMode (320, 240));
    Display.create ();
    Keyboard.create ();
    Mouse.create ();

    File file = new File (args[0]);
    if (file.exists ()) {
      InputStream is = new FileInputStream (file);
      Bindings.load (is);
      is.close ();
    } else {
      Bindings.defaultBindings ();
    }

    BindingsExample editor = new BindingsExample ();
    Bindings.toEditor (editor);
    if (args.length > 1) {
      Bindings.Binding binding = (Bindings.Binding) editor.bindings.get (args[1]);
      System.out.println ("Press a key or mouse button for " + args[1]);
      do {
        Display.update ();
      } while (!binding.determine ());
    }
    for (int i = 0; i < editor.names.size (); i++) {
      System.out.println (editor.names.get (i) + ": " + editor.bindings.get (editor.names.get (i)));
    }
    System.out.println ("Acceleration: " + editor.acceleration + ", deceleration: " + editor.deceleration
        + ", auto shield: " + editor.autoShield + ", auto smartbomb: " + editor.autoSmartBomb + ", fixed eye: " + editor.fixedEye);

    boolean[] wasDown = new boolean[CONTROLS.length];
    for (long end = System.currentTimeMillis () + 10000; System.currentTimeMillis () < end && !Bindings.isQuitDown ();) {
      Display.update ();
      boolean[] down = {
        Bindings.isThrustUpDown (), Bindings.isThrustDownDown (), Bindings.isThrustLeftDown (),
        Bindings.isThrustRightDown (), Bindings.isThrustDown (), Bindings.isShootDown (),
        Bindings.isShieldsDown (), Bindings.isSmartbombDown (), Bindings.isPauseDown (),
        Bindings.isQuitDown (), Bindings.isConsoleDown ()
      };
      for (int i = 0; i < CONTROLS.length; i++) {
        if (down[i] && !wasDown[i]) {
          System.out.println (CONTROLS[i]);
        }
        wasDown[i] = down[i];
      }
      Display.sync (60);
    }

    OutputStream os = new FileOutputStream (file);
    Bindings.save (os);
    os.close ();
    Display.destroy ();
  }
}
