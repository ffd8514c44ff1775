/*
 * Main torch screen: a radio group picks the saved mode (screen, flashlight or both) and a switch
 * turns the torch on or off. Each change goes through mIChangeTorchMode, which drives the
 * flashlight through Light and pushes a brightness fragment onto the back stack. initTorch opens
 * the torch from initData and again on each new intent. While resumed, a receiver pops that
 * fragment on phone-state changes and mirrors light-on and light-off broadcasts on the switch. On
 * API 14 and above a recommended-app button is filled from the database first, then refreshed from
 * a network response.
 */
package com.velrito.mini.torch.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velrito.mini.App;
import com.velrito.mini.R;
import com.velrito.mini.base.BaseActivity;
import com.velrito.mini.db.DatabaseProvider;
import com.velrito.mini.keyguard.ui.activities.SettingActivity;
import com.velrito.mini.model.Recommend;
import com.velrito.mini.preferences.TorchPreference;
import com.velrito.mini.request.RequestFactory;
import com.velrito.light.Light;
import com.velrito.mini.torch.interfaces.IChangeTorchMode;
import com.velrito.mini.torch.ui.fragments.BaseScreenFragment;
import com.velrito.mini.torch.ui.fragments.ScreenBrightnessFlashlightFragment;
import com.velrito.mini.torch.ui.fragments.ScreenBrightnessFragment;
import com.velrito.mini.torch.ui.widgets.TorchSwitchButton;
import com.velrito.mini.utils.ApplicationUtils;
import com.velrito.mini.utils.CommonUtils;
import com.velrito.mini.utils.DeviceUtils;
import com.velrito.mini.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorchActivity extends BaseActivity implements BaseScreenFragment.OnFragmentDestoryView {

	/**
	 * Boolean extra. When true, the next time the switch is found closed the screen is locked and
	 * the flag is cleared, so this happens only once per launch.
	 */
	public static final String EXTRA_SKIP_FROM_LOCKSCREEN = "skip_from_lockscreen";

	/**
	 * Broadcast actions that only update the switch and its circle background; they do not call
	 * mIChangeTorchMode themselves.
	 */
	public static final String ACTION_LIGHT_ON = "light_on";
	public static final String ACTION_LIGHT_OFF = "light_off";

	private static final String TAG = TorchActivity.class.getSimpleName();

	private RadioGroup mRgTorchMode;
	private RadioButton mRbModeScreen;
	private RadioButton mRbModeFlashlight;
	private RadioButton mRbModeDouble;

	private TorchSwitchButton mBtnTorchSwitch;

	private Button mBtnFind;

	private LinearLayout mLayoutCircle;
	private ImageView mIvNew;
	private ImageView mIvTorch;

	/**
	 * Time of the last back press that showed the exit toast, compared against a 2000 ms window in
	 * onBackPressed.
	 */
	private long mExitTime;

	private boolean mIsSkip;

	private JsonObjectRequest mRequest;
	private Response.Listener<JSONObject> mSuccessListener;
	private Response.ErrorListener mErrorListener;

	/**
	 * Built in initData and used by onResume, so it must exist before the first registerReceiver
	 * call.
	 */
	private IntentFilter mFilter;

	/**
	 * 监听来电广播, 如果来电, 那么backstack中的fragment将会被pop
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Popping the back stack removes the full-screen brightness fragment, so the phone UI
			// is not covered during a call.
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				if (TorchActivity.this.getSupportFragmentManager().getBackStackEntryCount() != 0) {
					TorchActivity.this.getSupportFragmentManager().popBackStack();
				}
			}
			else if (action.equals(ACTION_LIGHT_ON)) {
				// Only the view state changes here; the light itself is assumed to be already
				// switched by whoever sent the broadcast.
				mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_on_circle);
				mBtnTorchSwitch.setOpen(true);
			}
			else if (action.equals(ACTION_LIGHT_OFF)) {
				mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_off_circle);
				mBtnTorchSwitch.setOpen(false);
			} 

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torch);

		// Read once here and again in onNewIntent, because a reused instance gets its new extras
		// only there.
		mIsSkip = getIntent().getBooleanExtra(EXTRA_SKIP_FROM_LOCKSCREEN, false);

		Light.getIstance(getApplicationContext());

		umengUpdate();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			Light.getIstance(getApplicationContext());
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent re-opens the torch through initTorch, using the saved mode.
		mIsSkip = intent.getBooleanExtra(EXTRA_SKIP_FROM_LOCKSCREEN, false);

		Light.getIstance(getApplicationContext());

		initTorch();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered only between onResume and onPause, so broadcasts sent while
		// paused are missed.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(mReceiver);
	}

	@Override
	protected void initViews() {
		mRgTorchMode = (RadioGroup) findViewById(R.id.rg_torch_mode);
		mRbModeScreen = (RadioButton) findViewById(R.id.rb_mode_screen);
		mRbModeFlashlight = (RadioButton) findViewById(R.id.rb_mode_flashlight);
		mRbModeDouble = (RadioButton) findViewById(R.id.rb_mode_double);
		mLayoutCircle = (LinearLayout) findViewById(R.id.layout_circle);
		mBtnTorchSwitch = (TorchSwitchButton) findViewById(R.id.btn_torch_switch);
		mBtnFind = (Button) findViewById(R.id.btn_find);
		mIvNew = (ImageView) findViewById(R.id.iv_new);
		mIvTorch = (ImageView) findViewById(R.id.iv_torch);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		initTorch();

		/**
		 * 动态注册广播接收器 1.接收来电信息, 进行水平方向切换fragment的动作结束 2.闪光灯关闭.开启的广播
		 */
		mFilter = new IntentFilter();
		// One filter covers three actions: phone-state changes for popping the fragment, and the
		// two light actions for syncing the switch.
		mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		mFilter.addAction(ACTION_LIGHT_ON);
		mFilter.addAction(ACTION_LIGHT_OFF);

		// Converts the Appinfo array into Recommend entities, compares them with the stored list,
		// and shows the first entry.
		mSuccessListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					// If Appinfo is absent, this returns null and array.length() throws. The catch
					// below then ends the handler with nothing saved or shown.
					JSONArray array = json.optJSONArray("Appinfo");

					List<Recommend> list = new ArrayList<Recommend>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Recommend entity = new Recommend();

						entity.id = obj.optString("id");
						entity.appclassuid = obj.optString("appclassuid");
						entity.appname = obj.optString("appname");
						entity.appclassname = obj.optString("appclassname");
						entity.applink = obj.optString("applink");
						entity.appdown = obj.optString("appdown");
						entity.sort = obj.optString("sort");
						entity.appcompany = obj.optString("appcompany");
						entity.appicon = obj.optString("appicon");
						entity.uid = obj.optString("uid");
						entity.cid = obj.optString("cid");
						entity.bt = obj.optString("bt");
						entity.icon = obj.optString("icon");

						list.add(entity);
					}

					// When the fetched list is non-empty, this decides between a first save, a
					// replacement, or keeping the stored rows.
					List<Recommend> dbList = DatabaseProvider.getInstance().queryRecommendations();

					if (!list.isEmpty()) {
						if (!dbList.isEmpty()) {
							boolean isResaveFromDB = false;

							// 比较list和dbList
							// 如果dblist中包含list中所有元素,则不需要重新存入数据库
							for (Recommend entity : list) {
								// contains depends on Recommend's equals. Example: fetched A,B,C
								// against stored A,B,C saves nothing. Fetched A,B,D against the
								// same stored list finds D missing, so the new-find flag is set
								// and the list is replaced.
								if (!dbList.contains(entity)) {
									isResaveFromDB = true;
									break;
								}
							}

							// The new-find flag is raised only on a replacement, not on the first
							// save into an empty database.
							if (isResaveFromDB) {
								TorchPreference.getInstance(TorchActivity.this).setNewFind(true);

								// 替换数据库数据
								DatabaseProvider.getInstance().saveRecommendations(list);
							}
						}
						else {
							// 第一次存入数据库
							DatabaseProvider.getInstance().saveRecommendations(list);
						}

						// 显示手电按钮
						showTorchButton(list.get(0));
					}
				}
				catch (Exception e) {

				}
			}
		};

		mErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};

		// Below API 14 the recommendation UI is hidden and no request is sent.
		if (DeviceUtils.hasTargetApi(14)) {
			mBtnFind.setVisibility(View.VISIBLE);

			if (TorchPreference.getInstance(this).getNewFind()) {
				mIvNew.setVisibility(View.VISIBLE);
			}

			// The cached first entry is shown right away, so the button appears before the network
			// reply arrives.
			List<Recommend> dbList = DatabaseProvider.getInstance().queryRecommendations();

			if (!dbList.isEmpty()) {
				showTorchButton(dbList.get(0));
			}

			mRequest = RequestFactory.getJpsRequest(mSuccessListener, mErrorListener);
			// The tag lets onDestroy cancel this request with cancelAll(this).
			mRequest.setTag(this);
			App.getInstance().getRequestQueue().add(mRequest);
		}
		else {
			mBtnFind.setVisibility(View.GONE);
			mIvNew.setVisibility(View.GONE);
			mIvTorch.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		mRgTorchMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stores the picked mode, then reads it back from the preference to apply it.
				switch (checkedId) {
					case R.id.rb_mode_screen:
						TorchPreference.getInstance(TorchActivity.this).setMode(
								TorchPreference.TorchMode.SCREEN);
						break;
					case R.id.rb_mode_flashlight:
						TorchPreference.getInstance(TorchActivity.this).setMode(
								TorchPreference.TorchMode.FLASHLIGHT);
						break;
					case R.id.rb_mode_double:
						TorchPreference.getInstance(TorchActivity.this).setMode(
								TorchPreference.TorchMode.DOUBLE);
						break;
				}

				// initTorch's setChecked also fires this listener when it changes the checked
				// button, before its posted runnable opens the switch.
				mIChangeTorchMode.torchModeChange(TorchPreference.getInstance(TorchActivity.this)
						.getMode());
			}

		});

		mBtnTorchSwitch.setOnTorchSwitchListener(new TorchSwitchButton.OnTorchSwitchListener() {

			@Override
			public void switchState(boolean isOpen) {
				// The switch has already changed state when this fires, so torchModeChange sees
				// the new isOpen value.
				mIChangeTorchMode.torchModeChange(TorchPreference.getInstance(TorchActivity.this)
						.getMode());

				if (isOpen) {
					mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_on_circle);
				}
				else {
					mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_off_circle);
				}
			}
		});

		mBtnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvNew.setVisibility(View.GONE);
				TorchPreference.getInstance(TorchActivity.this).setNewFind(false);

				// Turns the torch off before leaving, so the light and the brightness fragment do
				// not stay on behind the settings screen.
				if (mBtnTorchSwitch.isOpen()) {
					mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_off_circle);
					mBtnTorchSwitch.setOpen(false);
				}

				Light.stopForServiceLight(getApplicationContext());

				startActivity(new Intent(TorchActivity.this, SettingActivity.class));
			}
		});

		mIvTorch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBtnTorchSwitch.isOpen()) {
					mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_off_circle);
					mBtnTorchSwitch.setOpen(false);
				}
				Light.stopForServiceLight(getApplicationContext());

				// The tag is set only by showTorchButton. Without a loaded recommendation, a click
				// just turns the torch off.
				if (v.getTag() != null) {
					if (!ApplicationUtils.launchApp(TorchActivity.this,
							((Recommend) v.getTag()).applink)) {
						// 如果本地没有安装该应用, 那么弹出处置按钮
						showDownloadDialog(((Recommend) v.getTag()));
					}
				}
			}
		});
	}

	/**
	 * 初始化开启手电筒
	 */
	private void initTorch() {
		// Checks the radio button for the saved mode. A mode outside the three cases leaves the
		// group as it is.
		switch (TorchPreference.getInstance(this).getMode()) {
			case SCREEN:
				mRbModeScreen.setChecked(true);
				break;
			case FLASHLIGHT:
				mRbModeFlashlight.setChecked(true);
				break;
			case DOUBLE:
				mRbModeDouble.setChecked(true);
				break;
			default:
				break;
		}

		// Deferred to the UI message queue. The runnable marks the switch open and applies the
		// saved mode, so the torch is on each time initTorch runs.
		mBtnTorchSwitch.post(new Runnable() {
			@Override
			public void run() {
				mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_on_circle);
				mBtnTorchSwitch.setOpen(true);
				mIChangeTorchMode.torchModeChange(TorchPreference.getInstance(TorchActivity.this)
						.getMode());
			}
		});
	}

	private void showTorchButton(Recommend recommendation) {
		mIvTorch.setVisibility(View.VISIBLE);
		// The Recommend is carried on the view's tag for the click handler.
		mIvTorch.setTag(recommendation);

		if (TorchPreference.getInstance(this).getNewFind()) {
			mIvNew.setVisibility(View.VISIBLE);
		}
	}

	private void showDownloadDialog(final Recommend entity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// bt is used as the dialog title and appcompany as the message.
		builder.setTitle(entity.bt);
		builder.setMessage(entity.appcompany);

		builder.setPositiveButton("立即拥有", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tries the market details URI with applink as the package id. On success the
				// dialog just closes.
				if (ApplicationUtils.launchUri(TorchActivity.this, "market://details?id=" + entity.applink)) {
					
				}
				else {
					// The download event is logged only when the market URI cannot be opened,
					// before falling back to a web link.
					MobclickAgent.onEvent(TorchActivity.this, "Main-DL", entity.appname);
					
					if (ApplicationUtils.launchUri(TorchActivity.this, "http://openbox.mobilem.360.cn/index/d/sid/2952254")) {
						
					}
					else {
						ToastUtils.alertMessage(TorchActivity.this, "你的手机没有安装浏览器");
					}
				}

				dialog.dismiss();
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * 应用升级
	 */
	private void umengUpdate() {
		UmengUpdateAgent.update(this);
		// Auto popup is off, so the update dialog appears only through the listener below.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// 0: 有可用更新
				if (updateStatus == 0) {
					// Status 0 means an update is available. Other statuses show nothing.
					UmengUpdateAgent.showUpdateDialog(TorchActivity.this, updateInfo);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels queued requests tagged with this activity so that replies do not arrive after
		// destroy. The request is only sent in onCreate, so it is not cancelled at stop.
		App.getInstance().getRequestQueue().cancelAll(this);

		// Turns the light off when the screen is destroyed, whatever the switch state.
		Light.stopForServiceLight(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open brightness fragment and only then counts toward exiting.
		if (TorchActivity.this.getSupportFragmentManager().getBackStackEntryCount() != 0) {
			TorchActivity.this.getSupportFragmentManager().popBackStack();
		}
		else {
			// Example: a press at 10000 ms with mExitTime 0 gives 10000 > 2000, so the toast shows
			// and mExitTime becomes 10000. A press at 11500 gives 1500, so the activity exits; a
			// press at 12500 would instead show the toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				ToastUtils.alertMessage(this, "再按一次退出");
				mExitTime = System.currentTimeMillis();
			}
			else {
				Light.stopForServiceLight(getApplicationContext());
				finish();
			}
		}
	}

	@Override
	public void destoryView() {
		// Called when a screen fragment's view is destroyed, for example when the back stack pops
		// it. The switch is closed to match.
		mLayoutCircle.setBackgroundResource(R.drawable.btn_torch_switch_off_circle);
		mBtnTorchSwitch.setOpen(false);

		// Same lock-once rule as in torchModeChange for launches from the lock screen.
		if (mIsSkip) {
			if (!mBtnTorchSwitch.isOpen()) {
				CommonUtils.lockScreen(TorchActivity.this);
				mIsSkip = false;
			}
		}
	}

	/**
	 * Applies a mode against the current switch state. It pops any shown fragment, sets the
	 * flashlight, and pushes a new fragment when the mode needs one.
	 */
	private IChangeTorchMode mIChangeTorchMode = new IChangeTorchMode() {

		@Override
		public void torchModeChange(TorchPreference.TorchMode mode) {
			// Skipped while finishing, so no fragment transaction is started on a closing
			// activity.
			if (!isFinishing()) {
				BaseScreenFragment screenFragment = null;

				// Clears the previous brightness fragment first, so switching modes never stacks
				// two of them.
				if (TorchActivity.this.getSupportFragmentManager().getBackStackEntryCount() != 0) {
					TorchActivity.this.getSupportFragmentManager().popBackStack();
				}

				switch (mode) {
					case SCREEN:
						// In SCREEN mode a closed switch builds no fragment and leaves the
						// flashlight untouched here.
						if (mBtnTorchSwitch.isOpen()) {
							screenFragment = new ScreenBrightnessFragment();
							Light.getIstance(getApplicationContext()).switchFlashlight(false);
						}
						break;
					case FLASHLIGHT:
						if (mBtnTorchSwitch.isOpen()) {
							Light.getIstance(getApplicationContext()).switchFlashlight(true);
						}
						else {
							Light.getIstance(getApplicationContext()).switchFlashlight(false);
						}
						break;
					case DOUBLE:
						if (mBtnTorchSwitch.isOpen()) {
							Light.getIstance(getApplicationContext()).switchFlashlight(true);
							screenFragment = new ScreenBrightnessFlashlightFragment();
						}
						else {
							Light.getIstance(getApplicationContext()).switchFlashlight(false);
						}
						break;
				}

				// Example: launched from the lock screen in FLASHLIGHT mode. Turning the switch
				// off sets the flashlight off, then locks the screen and clears mIsSkip.
				if (mIsSkip) {
					if (!mBtnTorchSwitch.isOpen()) {
						CommonUtils.lockScreen(TorchActivity.this);
						mIsSkip = false;
					}
				}

				if (screenFragment != null) {
					try {
						FragmentTransaction fragmentTransaction = TorchActivity.this
								.getSupportFragmentManager()
								.beginTransaction();
						// R.id.brightness is the container that the screen fragments fill.
						fragmentTransaction.replace(R.id.brightness, screenFragment);
						// Back-stack entry lets back presses, phone-state broadcasts and the next
						// mode change remove the fragment.
						fragmentTransaction.addToBackStack(null);
						// Allows the commit even after the activity state has been saved, at the
						// cost of this transaction not being restored.
						fragmentTransaction.commitAllowingStateLoss();
					}
					catch (Exception e) {

					}
				}
			}
		}
	};
}
