package com.zenretra.jglib.opengl;

/**
 * An OpenGL object, such as a texture, that binds itself when rendered.
 */
public interface GLRenderableObject {
  /** Bind this object in GL */
  void render ();
  /** Get the object's GL name */
  int getID ();
}
