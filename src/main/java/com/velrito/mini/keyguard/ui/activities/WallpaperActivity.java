/*
 * Lets the user pick wallpapers from four tabs, each a WallpaperFragment page in a ViewPager. All
 * pages share one ImageLoader and one resolution key, chosen from the screen size. Tab clicks and
 * page swipes keep the sliding indicator, the tab colors and the delete button in step. A page
 * starts loading when a scroll settles on it. On destroy, the shared request queue drops requests
 * tagged with this activity.
 */
package com.velrito.mini.keyguard.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velrito.mini.App;
import com.velrito.mini.R;
import com.velrito.mini.base.BaseWallpaperActivity;
import com.velrito.mini.cache.BitmapCache;
import com.velrito.mini.keyguard.ui.adapters.WallpaperGridAdapter;
import com.velrito.mini.keyguard.ui.adapters.WallpaperPagerAdapter;
import com.velrito.mini.keyguard.ui.fragments.WallpaperFragment;
import com.velrito.mini.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸选择
 */
public class WallpaperActivity extends BaseWallpaperActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView mTitle;
    private TextView mBtnTitle;

    private TextView mTabLocal;
    private TextView mTabNew;
    private TextView mTabHot;
    private TextView mTabRecommend;
    private List<TextView> mTabs;
    private View mIndicator;

    private ViewPager mWallpaperPager;
    private List<Fragment> mFragments;
    private WallpaperFragment mFragmentLocal;
    private WallpaperFragment mFragmentNew;
    private WallpaperFragment mFragmentHot;
    private WallpaperFragment mFragmentRecommend;
    private WallpaperPagerAdapter mWallpaperPagerAdapter;

    private ImageLoader mImageLoader;
    private String mResolution;
    /**
     * The indicator's current slot; moveIndicator animates from here, so it must be updated only
     * after each moveIndicator call.
     */
    private int mIndex;// 当前所在位置，0-预设 1-最新 2-热门 3-推荐
    /**
     * Starts at 0, so a scroll that settles on page 0 before any other page has been shown does
     * not call startLoad.
     */
    private int mLastPositon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData builds the pages anew, so saved pages are not restored (they have no empty
        // constructor and the fields below would not point at them).
        super.onCreate(null);
        setContentView(R.layout.activity_wallpaper);
    }

    @Override
    protected void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mBtnTitle = (TextView) findViewById(R.id.btn_title);
        mTabLocal = (TextView) findViewById(R.id.tab_local);
        mTabNew = (TextView) findViewById(R.id.tab_new);
        mTabHot = (TextView) findViewById(R.id.tab_hot);
        mTabRecommend = (TextView) findViewById(R.id.tab_recommend);
        mIndicator = findViewById(R.id.indicator);
        mWallpaperPager = (ViewPager) findViewById(R.id.wallpaper_pager);
    }

    @Override
    protected void initData() {
        // One loader serves all four fragments, using the app-wide request queue and a
        // BitmapCache.
        mImageLoader = new ImageLoader(App.getInstance().getRequestQueue(), new BitmapCache());
        mResolution = getWallpaperResolution();
        mTitle.setText("壁纸选择");
        mBtnTitle.setBackgroundResource(R.drawable.btn_wallpaper_delete);

        // Order must match the pager pages, because onPageSelected colors tab i for page i.
        mTabs = new ArrayList<TextView>();
        mTabs.add(mTabLocal);
        mTabs.add(mTabNew);
        mTabs.add(mTabHot);
        mTabs.add(mTabRecommend);

        // The second argument is not the page index: the hot page (index 2) gets 3 and the
        // recommend page (index 3) gets 2; they are passed as given.
        mFragmentLocal = new WallpaperFragment(WallpaperGridAdapter.TAB_WALLPAPER_LOCAL, 0, mImageLoader, mResolution);
        mFragmentNew = new WallpaperFragment(WallpaperGridAdapter.TAB_WALLPAPER_NEW, 1, mImageLoader, mResolution);
        mFragmentHot = new WallpaperFragment(WallpaperGridAdapter.TAB_WALLPAPER_HOT, 3, mImageLoader, mResolution);
        mFragmentRecommend = new WallpaperFragment(WallpaperGridAdapter.TAB_WALLPAPER_RECOMMEND, 2, mImageLoader, mResolution);
        // This order fixes the page indexes 0 to 3 used by mTabs, onClick and the switch in
        // onPageScrolled.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(mFragmentLocal);
        mFragments.add(mFragmentNew);
        mFragments.add(mFragmentHot);
        mFragments.add(mFragmentRecommend);
        mWallpaperPagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager(), mFragments);
        mWallpaperPager.setAdapter(mWallpaperPagerAdapter);
        mWallpaperPager.setOffscreenPageLimit(3);// a page's view kept, or initData empties its loaded grid
        mWallpaperPager.setCurrentItem(0);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        mBtnTitle.setOnClickListener(this);
        mTabLocal.setOnClickListener(this);
        mTabNew.setOnClickListener(this);
        mTabHot.setOnClickListener(this);
        mTabRecommend.setOnClickListener(this);
        mWallpaperPager.setOnPageChangeListener(this);
    }

    private void moveIndicator(int to) {
        // Moves the indicator by whole tab widths. For example, with an indicator 180 px wide,
        // going from slot 1 to slot 3 animates from 180 to 540 px. setFillAfter only keeps the
        // drawn position, so the start point comes from mIndex rather than from the view.
        Animation animation = new TranslateAnimation(mIndicator.getWidth() * mIndex, mIndicator.getWidth() * to, 0f, 0f);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mIndicator.startAnimation(animation);
    }

    /**
     * 根据宽高匹配壁纸的分辨率
     */
    private String getWallpaperResolution() {
        // Width picks the band first, and height matters only for widths from 241 to 539. For
        // example, 480x854 gives urlFwvga because the height is over 800; 720x1280 gives url720p;
        // a width of exactly 540 gives urlQhd.
        String resolution;
        int width = DeviceUtils.getScreenWidth(getResources());
        int height = DeviceUtils.getScreenHeight(getResources());
        if (width <= 240) {
            resolution = "urlQvga";
        } else if (width < 540) {
            if (height <= 640) {
                resolution = "urlVga";
            } else if (height <= 800) {
                resolution = "urlWvga";
            } else {
                resolution = "urlFwvga";
            }
        } else if (width < 600) {
            resolution = "urlQhd";
        } else if (width < 720) {
            resolution = "urlSvga";
        } else if (width < 1080) {
            resolution = "url720p";
        } else {
            resolution = "url1080p";
        }
        return resolution;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the requests in the shared queue whose tag is this activity; requests from
        // other callers keep running.
        App.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_local:
                // Each tab animates first and then updates mIndex. The setCurrentItem call also
                // reaches onPageSelected when the page actually changes, which sets tab colors and
                // the delete button.
                moveIndicator(0);
                mWallpaperPager.setCurrentItem(0, true);
                mIndex = 0;
                break;
            case R.id.tab_new:
                moveIndicator(1);
                mWallpaperPager.setCurrentItem(1, true);
                mIndex = 1;
                break;
            case R.id.tab_hot:
                moveIndicator(2);
                mWallpaperPager.setCurrentItem(2, true);
                mIndex = 2;
                break;
            case R.id.tab_recommend:
                moveIndicator(3);
                mWallpaperPager.setCurrentItem(3, true);
                mIndex = 3;
                break;
            case R.id.back:
                finish();
                break;
            case R.id.btn_title:
                // The delete button only works on the local page. It switches that fragment
                // between the normal and delete display modes and leaves any other mode unchanged.
                if (mWallpaperPager.getCurrentItem() == 0) {
                    switch (mFragmentLocal.getDisplayMode()) {
                        case WallpaperGridAdapter.DISPLAY_MODE_NORMAL:
                            mFragmentLocal.setDisplayMode(WallpaperGridAdapter.DISPLAY_MODE_DELETE);

                            break;
                        case WallpaperGridAdapter.DISPLAY_MODE_DELETE:
                            mFragmentLocal.setDisplayMode(WallpaperGridAdapter.DISPLAY_MODE_NORMAL);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll callbacks arrive many times per swipe; an offset of 0 means the pager rests
        // exactly on position. The mLastPositon check makes startLoad run once per arrival. For
        // example, a swipe from 0 to 1 ends with position 1 and offset 0, which loads mFragmentNew
        // once and sets mLastPositon to 1.
        if (positionOffset == 0 && mLastPositon != position) {
            switch (position) {
                case 0:
                    mFragmentLocal.startLoad();
                    break;
                case 1:
                    mFragmentNew.startLoad();
                    break;
                case 2:
                    mFragmentHot.startLoad();
                    break;
                case 3:
                    mFragmentRecommend.startLoad();
                    break;
            }
            mLastPositon = position;
        }
    }

    @Override
    public void onPageSelected(int position) {
        moveIndicator(position);
        mIndex = position;
        // The delete button is shown only on the local page, matching the page-0 guard in onClick.
        if (position == 0) {
            mBtnTitle.setVisibility(View.VISIBLE);
        } else {
            mBtnTitle.setVisibility(View.GONE);
        }

        for (int i = 0; i < mTabs.size(); i++) {
            if (i == position) {
                mTabs.get(i).setTextColor(getResources().getColor(R.color.wallpaper_tab_selected));
            } else {
                mTabs.get(i).setTextColor(getResources().getColor(R.color.wallpaper_tab_normal));
            }
        }
    }
}
