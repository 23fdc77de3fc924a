/*
 * Pairs an activity's class name with its display label in two public, mutable fields.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

public class ActivityEntry {

  public String className;
  public String label;

  public ActivityEntry(String className, String label) {
    this.className = className;
    this.label = label;
  }
}
