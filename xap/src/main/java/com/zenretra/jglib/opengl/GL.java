package com.zenretra.jglib.opengl;

import org.lwjgl.opengl.ARBMultitexture;

/**
 * OpenGL calls made through extensions.
 */
public final class GL {
  /**
   * Select the active texture unit through ARB_multitexture
   * @param texture GL_TEXTURE0 plus the unit
   */
  public static void glActiveTexture (int texture) {
    ARBMultitexture.glActiveTextureARB (texture);
  }
}
