/*
 * Holds either a success, with or without a value, or a failure with an error message, and is
 * built only through the three static factories.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

public class Result<T> {

  private final boolean success;
  private final T value;
  private final String errorMessage;

  private Result(boolean success, T value, String errorMessage) {
    this.success = success;
    this.value = value;
    this.errorMessage = errorMessage;
  }

  public String getError() {
    return errorMessage;
  }

  public T getValue() {
    return value;
  }

  public boolean isFailure() {
    return !success;
  }

  public boolean isSuccess() {
    return success;
  }

  public static <T> Result<T> failure(String errorMessage) {
    // Failures hold no value, so getValue returns null, just as getError returns null for any
    // success.
    return new Result<>(false, null, errorMessage);
  }

  public static <T> Result<T> successEmpty() {
    return new Result<>(true, null, null);
  }

  public static <T> Result<T> successWithValue(T value) {
    return new Result<>(true, value, null);
  }
}
