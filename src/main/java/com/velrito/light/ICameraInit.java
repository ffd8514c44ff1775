/*
 * Callbacks a camera preview uses to report readiness or camera failure.
 */
package com.velrito.light;

public interface ICameraInit {
  
  public void cameraReady();
  public void cameraNotAvailable();
}
