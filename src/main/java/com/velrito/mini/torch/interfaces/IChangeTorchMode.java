/*
 * Callback that takes a torch mode and applies it.
 */
package com.velrito.mini.torch.interfaces;

import com.velrito.mini.preferences.TorchPreference;

public interface IChangeTorchMode {

	public void torchModeChange(final TorchPreference.TorchMode mode);
}
