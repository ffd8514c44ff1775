/*
 * Shows one wallpaper tab: a grid that pages wallpapers from the server, or lists saved ones on
 * the local tab, and reacts to taps by selecting, deleting or downloading. startLoad requests the
 * first page, later pages are requested when scrolling stops with the last cell at the screen
 * bottom, and each response or error clears the mLoading flag that keeps requests from
 * overlapping. Downloads report through WallpaperHandler, which saves the finished wallpaper and
 * refreshes the adapter so the cell shows as downloaded.
 */
package com.velrito.mini.keyguard.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velrito.mini.App;
import com.velrito.mini.R;
import com.velrito.mini.base.BaseFragment;
import com.velrito.mini.db.DatabaseProvider;
import com.velrito.mini.keyguard.ui.adapters.WallpaperGridAdapter;
import com.velrito.mini.keyguard.ui.interfaces.IFragmentStartLoad;
import com.velrito.mini.models.Wallpaper;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.request.RequestFactory;
import com.velrito.mini.utils.CommonUtils;
import com.velrito.mini.utils.DeviceUtils;
import com.velrito.mini.utils.FileDownloader;
import com.velrito.mini.utils.FileUtils;
import com.velrito.mini.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFragment extends BaseFragment implements
		IFragmentStartLoad, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, Response.Listener<JSONObject>,
		Response.ErrorListener {

	@SuppressWarnings("unused")
	private static final String TAG = WallpaperFragment.class.getSimpleName();

	/**
	 * Relative paths from each response are appended to this base to form full image and thumbnail
	 * URLs.
	 */
	private final String HOST = App.getInstance().getString(R.string.server_host) + "/app";

	private LinearLayout mProgressLayout;
	private TextView mProgressText;
	private GridView mWallpaperGrid;
	private WallpaperGridAdapter mWallpaperAdapter;
	/**
	 * Downloads still running, keyed by wallpaper id, so a second tap on the same item does not
	 * start another.
	 */
	private Map<Integer, Future<?>> mFutures;

	/**
	 * Next page number to request; starts at 1 in initData and advances after each response
	 * received while attached.
	 */
	private int mIndex;
	private String mLoadSize;

	private int mTabIndex;
	private int mWallpaperType;
	private ImageLoader mImageLoader;
	private List<Wallpaper> mWallpapers;
	private String mResolution;
	private boolean mFirstLoad;
	/**
	 * Set while a page request is outstanding; blocks startLoad and scrolling from sending
	 * another.
	 */
	private boolean mLoading;
	private boolean mLoadAll;

	public WallpaperFragment(int tabIndex, int wallpaperType,
			ImageLoader loader, String resolution) {
		super();
		mTabIndex = tabIndex;
		mWallpaperType = wallpaperType;
		mImageLoader = loader;
		// The recommend tab passes "1" as the load size, the other tabs "15".
		mLoadSize = mTabIndex == WallpaperGridAdapter.TAB_WALLPAPER_RECOMMEND ? "1"
				: "15";
		mResolution = resolution;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mTabIndex == WallpaperGridAdapter.TAB_WALLPAPER_RECOMMEND) {
			return inflater.inflate(R.layout.fragment_wallpaper_recommend,
					container, false);
		} else {
			return inflater.inflate(R.layout.fragment_wallpaper_common,
					container, false);
		}
	}

	@Override
	protected void initViews() {
		mWallpaperGrid = (GridView) getView().findViewById(R.id.grid_wallpaper);
		mProgressLayout = (LinearLayout) getView().findViewById(
				R.id.progress_layout);
		mProgressText = (TextView) getView().findViewById(R.id.progress_text);
	}

	@Override
	protected void initData() {
		mWallpaperAdapter = new WallpaperGridAdapter(getActivity(), mTabIndex,
				mImageLoader);
		mWallpaperGrid.setAdapter(mWallpaperAdapter);
		mWallpapers = new ArrayList<Wallpaper>();
		mFutures = new HashMap<Integer, Future<?>>();
		mIndex = 1;
	}

	@Override
	protected void initListeners() {
		mWallpaperGrid.setOnScrollListener(this);
		mWallpaperGrid.setOnItemClickListener(this);
	}

	private void loadWallpaper(int index, int type) {
		mLoading = true;
		App.getInstance()
				.getRequestQueue()
				.add(RequestFactory.getWallpaper(String.valueOf(index),
						String.valueOf(type), mLoadSize, this, this));
		// Only the first page shows the progress layout; later pages load behind the existing
		// grid.
		if (index == 1) {
			mProgressLayout.setVisibility(View.VISIBLE);
		}
	}

	public int getDisplayMode() {
		return mWallpaperAdapter.getDisplayMode();
	}

	public void setDisplayMode(int mode) {
		mWallpaperAdapter.setDisplayMode(mode);
	}

	@Override
	public void startLoad() {
		// Type 0 fetches nothing. Once the first page has been answered or is on its way, returning
		// to the tab only refreshes the badges instead of fetching again.
		if (mWallpaperType != 0 && !mFirstLoad && !mLoading) {
			mProgressText.setText("加载中");
			loadWallpaper(mIndex, mWallpaperType);
		} else {
			mWallpaperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging applies only to the new and hot tabs, and only after scrolling stops with the
		// final item among the visible ones.
		if ((mTabIndex == WallpaperGridAdapter.TAB_WALLPAPER_NEW ||
		mTabIndex == WallpaperGridAdapter.TAB_WALLPAPER_HOT) &&
		scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			View lastItem = view.getChildAt(view.getChildCount() - 1);
			int[] location = new int[2];
			lastItem.getLocationOnScreen(location);
			// Loads when the last cell's top sits exactly its own height above the screen bottom,
			// so the cell is flush with that edge; with a 1920 screen and a 300 cell height, the
			// top must be at y 1620.
			int y = DeviceUtils.getScreenHeight(getResources())
					- lastItem.getLayoutParams().height;
			if (y == location[1] && !mLoading && !mLoadAll) {
				loadWallpaper(mIndex, mWallpaperType);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Wallpaper w = mWallpaperAdapter.getItem(position);
		if (mTabIndex == WallpaperGridAdapter.TAB_WALLPAPER_LOCAL) {
			switch (mWallpaperAdapter.getDisplayMode()) {
			case WallpaperGridAdapter.DISPLAY_MODE_NORMAL:
				// status 2: currently selected wallpaper
				if (w.getStatus() != 2) {
					DatabaseProvider.getInstance().updateWallpaperStatus(w);
					mWallpaperAdapter.notifyDataSetChanged();
					getActivity()
							.sendBroadcast(
									new Intent(
											"com.velrito.mini.wallpaper.change"));
					KeyguardPreference.getInstance(getActivity())
							.setKeyguardEnable(true);
					CommonUtils.lockScreen(getActivity());
				}
				break;
			case WallpaperGridAdapter.DISPLAY_MODE_DELETE:
				// Same test as the adapter's delete badge, so only cells showing that badge can be
				// deleted.
				if (w.getStatus() != 2
						&& !w.getType().equals("default")) {
					DatabaseProvider.getInstance().deleteWallpaper(w);
					mWallpaperAdapter.notifyDataSetChanged();
				}
				break;
			}
		} else {
			// status 1: already downloaded
			if (w.getStatus() == 1) {
				// Status 1 is set by the adapter for items already saved, or by WallpaperHandler
				// once a download completes.
				ToastUtils.alertMessage(getActivity(), "该壁纸已下载");
			} else if (!mFutures.containsKey(Integer.valueOf(w.getId()))) {
				WallpaperHandler handler = new WallpaperHandler(w);
				String url = w.getUrl();
				// The file name is the text after the last slash, so .../img/a.jpg gives a.jpg.
				String name = url.substring(url.lastIndexOf("/") + 1);
				mFutures.put(
						Integer.valueOf(w.getId()),
						FileDownloader.getInstance(getActivity()).download(
								handler, url, name));
			}
		}
	}

	// For load wallpaper only
	@Override
	public void onResponse(JSONObject response) {
		// Responses can arrive after the fragment has left its activity; then nothing is touched.
		if (getActivity() != null) {
			try {
				if (200 == response.optInt("status")) {
					mWallpapers.clear();
					JSONArray wallpapers = response.optJSONArray("resultData");
					for (int i = 0; i < wallpapers.length(); i++) {
						JSONObject wallapper = wallpapers.getJSONObject(i);
						Wallpaper item = new Wallpaper();
						item.setId(wallapper.optString("id"));
						item.setUrl(HOST + wallapper.optString(mResolution));
						item.setThumbnails(HOST
								+ wallapper.optString("thumbnails"));
						item.setType(wallapper.optString("pagerType"));
						// The local path is the wallpaper directory plus the URL's last segment
						// with its slash, so .../img/a.jpg gives <dir>/a.jpg.
						item.setPath(FileUtils.getWallpaperDir(getActivity())
								.getAbsolutePath()
								+ item.getUrl().substring(
										item.getUrl().lastIndexOf("/")));
						mWallpapers.add(item);
					}
					mWallpaperAdapter.addAll(mWallpapers);
					// An empty page is taken as the end of the list and stops scroll loading.
					if (mWallpapers.isEmpty()) {
						mLoadAll = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// These run after the try, so a parse error or a non-200 status still ends the load
			// and moves on to the next page.
			mProgressLayout.setVisibility(View.GONE);
			mLoading = false;
			if (mIndex == 1) {
				mFirstLoad = true;
			}
			mIndex++;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (getActivity() != null) {
			mProgressLayout.setVisibility(View.GONE);
			mLoading = false;
			ToastUtils.alertMessage(getActivity(), "加载失败，请稍候再试");
			if (mIndex == 1) {
				// Clearing the flag and leaving mIndex unchanged lets startLoad request the first
				// page again; a failed later page is retried by the next scroll.
				mFirstLoad = false;
			}
		}
	}

	// For download wallpaper only
	public class WallpaperHandler extends Handler {

		Wallpaper wallpaper;
		int totalSize;
		int downloadSize;

		public WallpaperHandler(Wallpaper wallpaper) {
			super();
			this.wallpaper = wallpaper;
		}

		@Override
		public void handleMessage(Message msg) {
			// What 1 carries the total size and what 2 the running size, both as Integer; the
			// download is complete when the two are equal.
			switch (msg.what) {
			case 1:
				// total size of the download
				totalSize = (Integer) msg.obj;
				break;
			case 2:
				// downloaded size so far
				downloadSize = (Integer) msg.obj;
				if (downloadSize == totalSize) {
					MobclickAgent.onEvent(getActivity(), "Wallpaper_Download",
							"壁纸ID：" + wallpaper.getId());
					// Marking status 1, saving, then refreshing makes the adapter re-read the
					// database, so the cell shows as downloaded and later taps only show a toast.
					wallpaper.setStatus(1);
					mFutures.remove(Integer.valueOf(wallpaper.getId()));
					DatabaseProvider.getInstance().saveWallpaper(wallpaper);
					mWallpaperAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				// download failed
				mFutures.remove(Integer.valueOf(wallpaper.getId()));
				ToastUtils.alertMessage(getActivity(), "下载失败，请稍候再试");
				break;
			}
		}
	}
}
