package com.zenretra.jglib;

import java.io.Serializable;

/**
 * A named resource of the game.
 */
public abstract class Resource implements Serializable {
  /** Serialized Version UID */
  public static final long serialVersionUID = 1L;

  /**
   * What resources are loaded with
   */
  public interface Loader {
  }

  /** The resource's name */
  private String name;

  /**
   * Construct an unnamed resource
   */
  public Resource () {
  }

  /**
   * Construct a named resource
   * @param name Resource name
   */
  public Resource (String name) {
    this.name = name;
  }

  /**
   * Get the name of the resource
   */
  public String getName () {
    return name;
  }

  /**
   * Register this resource
   */
  public void register () {
  }

  /**
   * Deregister this resource
   */
  public void deregister () {
  }
}
