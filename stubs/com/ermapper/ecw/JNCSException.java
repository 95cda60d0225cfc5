/*
 * Stand-in for the ECW SDK's JNCSException (ER Mapper's native decoder can't be had here).
 */
package com.ermapper.ecw;

public class JNCSException extends Exception {

  public JNCSException(String message) {
    super(message);
  }

}
