/*
 * Exercises the static Bindings through a BindingsExample editor, with real key and mouse presses
 * from a Robot, then checks Feature registration and the GL effect of TextureSortState. Bindings
 * is global, so each bindings test first calls defaultBindings(). Tests that hold input release it
 * and re-enable bindings in a finally block, so later tests start clean. LWJGL input state changes
 * only as window messages are processed, which await() does while it polls.
 */
package example;

import static org.junit.Assert.*;

import com.zenretra.jglib.opengl.GLRenderableObject;
import com.zenretra.jglib.util.FPMath;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

import xap.Bindings;
import xap.Feature;
import xap.GameEventListener;
import xap.background.TextureSortState;

/**
 * The game-side parts, with a window, keyboard and mouse under Xvfb, and keys held by a Robot.
 */
public class XapTest {
  static Robot robot;

  @BeforeClass
  public static void window () throws Exception {
    Display.setDisplayMode (new DisplayMode (64, 64));
    Display.create ();
    Keyboard.create ();
    Mouse.create ();
    robot = new Robot ();
    robot.setAutoDelay (20);
    // Puts the pointer at the centre of the 64-pixel window so the Robot's button presses land on
    // it.
    robot.mouseMove (Display.getX () + 32, Display.getY () + 32);
  }

  /** Process window events until the condition holds, for two seconds at most */
  static boolean await (BooleanSupplier condition) throws Exception {
    // 100 tries of 20 ms make the two seconds; processMessages lets LWJGL take in the events the
    // Robot sent.
    for (int i = 0; i < 100 && !condition.getAsBoolean (); i++) {
      Thread.sleep (20);
      Display.processMessages ();
    }
    // Checked once more, so a condition that turns true on the last try still counts.
    return condition.getAsBoolean ();
  }

  static BindingsExample editor () throws Exception {
    BindingsExample editor = new BindingsExample ();
    // Copies the current global bindings and settings into a fresh editor.
    Bindings.toEditor (editor);
    return editor;
  }

  static String text (BindingsExample editor, String name) {
    return String.valueOf (editor.bindings.get (name));
  }

  @Test
  public void defaultBindingsText () throws Exception {
    Bindings.defaultBindings ();
    BindingsExample editor = editor ();
    StringBuilder listing = new StringBuilder ();
    for (Object name : editor.names) {
      listing.append (name).append (": ").append (editor.bindings.get (name)).append (", ");
    }
    assertEquals ("Thrust Up: Key UP, Thrust Down: Key DOWN, Thrust Left: Key LEFT, Thrust Right: Key RIGHT, "
        + "Thrust to Target: Right Mouse Button, Shoot: Left Mouse Button, Shields: Key C, Smartbomb: Key SPACE, "
        + "Pause Game: Key P, Quit Game: Key ESCAPE, ", listing.toString ());
    // In 16.16 fixed point, 0.55 × 65536 = 36044.8, truncated to 36044.
    assertEquals (FPMath.fpValue (0.55f), editor.getAcceleration ());
  }

  @Test
  public void loadSkipsUnknownNamesAndLaterEntriesWin () throws Exception {
    Bindings.defaultBindings ();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
    DataOutputStream out = new DataOutputStream (bytes);
    // The stream holds a count, then for each entry a UTF name, a device type and a code, then
    // acceleration, deceleration and three flags.
    out.writeInt (3);
    // An unknown name is expected to be skipped.
    out.writeUTF ("Unknown");
    out.writeInt (Bindings.KEYBOARD);
    out.writeInt (Keyboard.KEY_A);
    // Both entries claim X: the later one, Pause Game, is expected to keep it, leaving Shoot
    // unbound and shown as ???.
    for (String name : new String[] {"Shoot", "Pause Game"}) {
      out.writeUTF (name);
      out.writeInt (Bindings.KEYBOARD);
      out.writeInt (Keyboard.KEY_X);
    }
    out.writeInt (7);
    out.writeInt (9);
    // Read back as auto shield, auto smartbomb and fixed eye, in that order.
    out.writeBoolean (true);
    out.writeBoolean (false);
    out.writeBoolean (true);
    Bindings.load (new ByteArrayInputStream (bytes.toByteArray ()));

    for (int pass = 0; pass < 2; pass++) {
      BindingsExample editor = editor ();
      assertEquals ("???", text (editor, "Shoot"));
      assertEquals ("Key X", text (editor, "Pause Game"));
      // Thrust Up is absent from the stream, so it keeps its default key.
      assertEquals ("Key UP", text (editor, "Thrust Up"));
      assertEquals (7, editor.getAcceleration ());
      assertEquals (9, editor.getDeceleration ());
      assertTrue (editor.getAutoShield () && !editor.getAutoSmartBomb () && editor.getFixedEye ());
      // Saved, reset and loaded again
      bytes.reset ();
      // The second pass checks that saving, then loading onto fresh defaults, gives the same
      // bindings and values.
      Bindings.save (bytes);
      Bindings.defaultBindings ();
      Bindings.load (new ByteArrayInputStream (bytes.toByteArray ()));
    }
  }

  @Test
  public void fromEditorTakesTheValues () throws Exception {
    Bindings.defaultBindings ();
    BindingsExample editor = editor ();
    editor.setDeceleration (5);
    editor.setAutoSmartBomb (true);
    // Copies the editor's edited values back into the global Bindings.
    Bindings.fromEditor (editor);
    assertEquals (5, Bindings.getDeceleration ());
    assertTrue (Bindings.getAutoSmartBomb ());
  }

  @Test
  public void heldControlsAreDownWhileEnabled () throws Exception {
    Bindings.defaultBindings ();
    // Up is the default Thrust Up key and the left button is Shoot.
    robot.keyPress (KeyEvent.VK_UP);
    robot.mousePress (InputEvent.BUTTON1_DOWN_MASK);
    try {
      assertTrue (await (() -> Bindings.isThrustUpDown () && Bindings.isShootDown ()));
      assertFalse (Bindings.isThrustDownDown ());
      Bindings.setEnabled (false);
      // Disabling takes effect at once, while the key and the button are still held.
      assertFalse (Bindings.isThrustUpDown () || Bindings.isShootDown ());
    } finally {
      robot.keyRelease (KeyEvent.VK_UP);
      robot.mouseRelease (InputEvent.BUTTON1_DOWN_MASK);
      Bindings.setEnabled (true);
    }
    // Waits for the release to arrive so the next test does not see Up still held.
    assertTrue (await (() -> !Bindings.isThrustUpDown ()));
  }

  @Test
  public void determineTakesTheHeldKey () throws Exception {
    Bindings.defaultBindings ();
    Bindings.Binding pause = (Bindings.Binding) editor ().bindings.get ("Pause Game");
    robot.keyPress (KeyEvent.VK_Q);
    try {
      // Holding Q while determine polls is expected to rebind Pause Game to Q.
      assertTrue (await (() -> pause.determine ()));
    } finally {
      robot.keyRelease (KeyEvent.VK_Q);
    }
    assertEquals ("Key Q", pause.toString ());
  }

  /** A feature that records the events it takes */
  static class Recorder extends Feature {
    final ArrayList events = new ArrayList ();
    Recorder () {
      super ("recorder");
    }
    public void onNewGame () {
      events.add ("new game");
    }
  }

  @Test
  public void featureRegistersAndTakesEvents () throws Exception {
    // The registry is private and static, so it is read by reflection.
    Field field = Feature.class.getDeclaredField ("featuresMap");
    field.setAccessible (true);
    Map features = (Map) field.get (null);
    Recorder feature = new Recorder ();
    feature.register ();
    assertSame (feature, features.get ("recorder"));
    GameEventListener listener = feature;
    listener.onNewGame ();
    // Recorder overrides only onNewGame, so the end-game event adds nothing to its list.
    listener.onEndGame ();
    assertEquals ("[new game]", feature.events.toString ());
    feature.deregister ();
    assertFalse (features.containsKey ("recorder"));
  }

  @Test
  public void textureSortStateBindsOnItsUnit () {
    int id = GL11.glGenTextures ();
    TextureSortState state = new TextureSortState (1, new GLRenderableObject () {
      public void render () {
        GL11.glBindTexture (GL11.GL_TEXTURE_2D, id);
      }
      public int getID () {
        return id;
      }
    });
    // preRender is expected to make texture unit 1 active and bind the object there; the sort
    // order is the object's GL name.
    state.preRender ();
    assertEquals (GL13.GL_TEXTURE1, GL11.glGetInteger (GL13.GL_ACTIVE_TEXTURE));
    assertEquals (id, GL11.glGetInteger (GL11.GL_TEXTURE_BINDING_2D));
    assertEquals (id, state.sortOrder ());
  }
}
