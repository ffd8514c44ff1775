package com.velrito.mini.keyguard.ui.interfaces;

/**
 * A page that loads its content when the user arrives on it.
 */
public interface IFragmentStartLoad {

	void startLoad();
}
