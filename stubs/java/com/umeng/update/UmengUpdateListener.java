/*
 * Stand-in for the app-update service's listener type (see UmengUpdateAgent).
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
