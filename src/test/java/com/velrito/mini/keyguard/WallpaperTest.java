/*
 * Robolectric tests that drive the wallpaper screen the way a user reaches it, from the settings
 * entry. They cover the local tab of stored wallpapers and the remote tabs, which load pages from
 * the stub server through the app's request queue. Every test calls open() first, because it sets
 * the shared fields c, a and pager that all other helpers read. After a recreate, those fields
 * must be read again by hand. Helpers reach each grid through the pager adapter's fragments, step
 * the looper and the pager scroll with idle(), and poll with await(), since network replies arrive
 * on other threads.
 */
package com.velrito.mini.keyguard;

import static android.content.Context.WINDOW_SERVICE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.velrito.mini.App;
import com.velrito.mini.R;
import com.velrito.mini.db.DatabaseProvider;
import com.velrito.mini.keyguard.services.MonitorService;
import com.velrito.mini.keyguard.ui.activities.SettingActivity;
import com.velrito.mini.keyguard.ui.activities.WallpaperActivity;
import com.velrito.mini.keyguard.ui.adapters.WallpaperPagerAdapter;
import com.velrito.mini.keyguard.ui.fragments.WallpaperFragment;
import com.velrito.mini.models.Wallpaper;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The wallpaper screen against the stub server (its images under stubs/data/images). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Controller, activity and pager of the screen built by open(); they stay null until then, so
     * every helper needs open() to have run.
     */
    private ActivityController<WallpaperActivity> c;
    private WallpaperActivity a;
    private ViewPager pager;

    /** The wallpaper screen as a user reaches it: SettingActivity's wallpaper entry. */
    private void open() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.tv_setting_wallpaper).performClick();
        // The intent comes from the settings activity's shadow, so WallpaperActivity gets whatever
        // the click put into it; getNextStartedActivity consumes it, so it can be read only once.
        c = Robolectric.buildActivity(WallpaperActivity.class, shadowOf(s).getNextStartedActivity()).setup();
        a = c.get();
        pager = (ViewPager) a.findViewById(R.id.wallpaper_pager);
        // Lets the first load and layout settle before any test reads the grid.
        idle();
    }

    /** Runs posted work and a frame: Robolectric draws nothing, so the pager's scroll is stepped here. */
    private void idle() {
        // 50 ms of looper time runs delayed posts, such as the next scroll step or a posted UI
        // update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The scroller advances only when computeScroll is called, which normally happens while
        // drawing, so each idle moves the pager one step.
        pager.computeScroll();
    }

    /**
     * Polls up to 200 rounds, each an idle plus a real 50 ms sleep, so it waits about 10 seconds
     * before failing; the real sleep gives background network threads time to deliver.
     */
    private void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Evaluates the condition once more, so a condition that never held fails here rather than
        // passing silently.
        assertTrue(c.getAsBoolean());
    }

    /**
     * Tab indices follow the pager pages: 0 local, 1 new, 2 hot and 3 recommend, as the tab clicks
     * paired with these indices in the tests show.
     */
    private WallpaperFragment frag(int tab) {
        return (WallpaperFragment) ((WallpaperPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    /**
     * Throws if the fragment has no view yet; count() guards against that case.
     */
    private GridView grid(int tab) {
        return (GridView) frag(tab).getView().findViewById(R.id.grid_wallpaper);
    }

    private Wallpaper item(int tab, int pos) {
        return (Wallpaper) grid(tab).getAdapter().getItem(pos);
    }

    /**
     * getChildAt counts only visible rows, so the adapter position is shifted by the first visible
     * one; for example, position 5 with first visible 3 is child 2. The idle runs first so the
     * grid relays out after data changes.
     */
    private View cell(int tab, int pos, int id) {
        idle();
        return grid(tab).getChildAt(pos - grid(tab).getFirstVisiblePosition()).findViewById(id);
    }

    /**
     * Runs the grid's item click listener for position pos, with id pos, without needing a visible
     * cell view.
     */
    private void tap(int tab, int pos) {
        grid(tab).performItemClick(null, pos, pos);
    }

    /**
     * Clicking a tab title only starts a smooth scroll; the page has arrived once scrollX equals
     * the page index times the width, for example 1440 for page 3 at width 480.
     */
    private void arrive(int tabId) throws InterruptedException {
        a.findViewById(tabId).performClick();
        await(() -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
    }

    private int count(int tab) {
        // Returns -1 while the fragment's view is not created, so await(count == n) keeps polling
        // instead of throwing; 0 means a real empty grid.
        return frag(tab).getView() == null ? -1 : grid(tab).getCount();
    }

    /**
     * Builds a local wallpaper of type "1" and status 1, whose file is a copy of the stub image
     * named w<id>.png in the wallpaper directory, and saves it to the database. Files.copy fails
     * if that file already exists, so each id can be stored only once per test.
     */
    private Wallpaper stored(String id) throws Exception {
        Wallpaper w = new Wallpaper();
        w.setId(id);
        w.setType("1");
        w.setStatus(1);
        w.setPath(new File(FileUtils.getWallpaperDir(a()), "w" + id + ".png").getPath());
        Files.copy(new File("stubs/data/images/w1.png").toPath(), new File(w.getPath()).toPath());
        DatabaseProvider.getInstance().saveWallpaper(w);
        return w;
    }

    private static App a() {
        return App.getInstance();
    }

    /**
     * Looks the field up on the object's own class only, so inherited private fields are not
     * found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void opensOnLocalTabWithDefaultSelected() {
        open();
        assertEquals("壁纸选择", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_title).getVisibility());
        // With nothing stored, the local grid holds just the default entry, shown as selected.
        assertEquals(1, count(0));
        assertEquals("default", item(0, 0).getType());
        assertEquals(View.VISIBLE, cell(0, 0, R.id.iv_selected).getVisibility());
        ImageView thumb = (ImageView) cell(0, 0, R.id.wallpaper);
        // The default entry shows the bundled thumbnail resource, not a file.
        assertEquals(R.drawable.wallpaper_default_thumbnails, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    /**
     * Counts wallpaper-change broadcasts the activity has sent so far; tapping an already selected
     * item must not add one.
     */
    private long changes() {
        return shadowOf(a).getBroadcastIntents().stream()
                .filter(i -> "com.velrito.mini.wallpaper.change".equals(i.getAction())).count();
    }

    @Test
    public void tapOnStoredWallpaperAppliesItAndLocksTheScreen() throws Exception {
        // The keyguard is turned off first, so the test can show that applying a wallpaper turns
        // it back on.
        KeyguardPreference.getInstance(a()).setKeyguardEnable(false);
        stored("7");
        open();
        // Drops services started while opening, so the next started service read below comes from
        // the tap.
        shadowOf(a()).clearStartedServices();
        // Position 0 is the default entry, so the stored wallpaper sits at position 1.
        tap(0, 1);
        assertEquals("7", DatabaseProvider.getInstance().querySelectedWallpaper().getId());
        assertEquals(View.GONE, cell(0, 0, R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, cell(0, 1, R.id.iv_selected).getVisibility());
        assertEquals(1, changes());
        assertTrue(KeyguardPreference.getInstance(a()).isKeyguardEnable());
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals("com.velrito.mini.start.lockscreen", service.getAction());
        // Running the service with that intent adds the lock window whose image is checked next.
        Robolectric.buildService(MonitorService.class, service).create().startCommand(0, 0);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(WINDOW_SERVICE))).getViews();
        // Takes the most recently added window, which is the one the service just added.
        ImageView behind = (ImageView) windows.get(windows.size() - 1).findViewById(R.id.wallpaper);
        assertEquals(30, behind.getDrawable().getIntrinsicWidth());// the applied file, behind the unlock screen
        tap(0, 1);// already selected: nothing again
        assertEquals(1, changes());
    }

    @Test
    public void deleteModeDeletesOnlyWallpapersNeitherSelectedNorDefault() throws Exception {
        Wallpaper w7 = stored("7");
        // Wallpaper 8 passes through updateWallpaperStatus; the checks below show this makes it
        // the selected one, so its cell at position 2 shows no delete mark.
        DatabaseProvider.getInstance().updateWallpaperStatus(stored("8"));
        open();
        // The title button toggles delete mode; the second click further down leaves it, and the
        // display mode goes back to 0.
        a.findViewById(R.id.btn_title).performClick();
        assertEquals(View.VISIBLE, cell(0, 1, R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, cell(0, 2, R.id.iv_delete).getVisibility());
        // Taps on the default entry (0) and the selected one (2) delete nothing, so all 3 items
        // remain.
        tap(0, 0);
        tap(0, 2);
        assertEquals(3, count(0));
        // Position 1 is wallpaper 7; deleting it removes the database row and its file.
        tap(0, 1);
        assertEquals(2, count(0));
        assertFalse(DatabaseProvider.getInstance().queryWallpapers().contains(w7));
        assertFalse(new File(w7.getPath()).exists());
        a.findViewById(R.id.btn_title).performClick();
        assertEquals(0, frag(0).getDisplayMode());
    }

    /**
     * Restarts the indicator's animation at time 0 and samples it at 1000 ms, then reads the X
     * translation from its matrix; this gives the end position as long as the animation lasts no
     * more than a second.
     */
    private float indicatorX() {
        Animation an = a.findViewById(R.id.indicator).getAnimation();
        Transformation t = new Transformation();
        an.setStartTime(0);
        an.getTransformation(1000, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[Matrix.MTRANS_X];
    }

    private int colour(int tabId) {
        return ((TextView) a.findViewById(tabId)).getCurrentTextColor();
    }

    @Test
    public void remoteTabsLoadTheirFirstPageOnArrival() throws Exception {
        open();
        int selected = a.getResources().getColor(R.color.wallpaper_tab_selected);
        a.findViewById(R.id.tab_new).performClick();
        // The visible progress layout shows the first-page request is in flight.
        await(() -> frag(1).getView().findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE);
        assertEquals("加载中", ((TextView) frag(1).getView().findViewById(R.id.progress_text)).getText().toString());
        assertEquals(80f, indicatorX(), 0);
        assertEquals(selected, colour(R.id.tab_new));
        assertNotEquals(selected, colour(R.id.tab_local));
        await(() -> count(1) == 15);
        assertEquals(View.GONE, frag(1).getView().findViewById(R.id.progress_layout).getVisibility());
        // The title button, which toggles delete mode on the local tab, is hidden on remote tabs.
        assertEquals(View.GONE, a.findViewById(R.id.btn_title).getVisibility());

        pager.setCurrentItem(2);// a swipe to hot: type 3, 15 a page
        await(() -> count(2) == 2);
        assertEquals("101", item(2, 0).getId());
        assertEquals(160f, indicatorX(), 0);
        assertEquals(selected, colour(R.id.tab_hot));

        arrive(R.id.tab_recommend);// type 2, one a page
        await(() -> count(3) == 1);
        assertEquals("201", item(3, 0).getId());
        arrive(R.id.tab_new);// two tabs away and back: still loaded
        assertEquals(15, count(1));
    }

    @Test
    public void recreatedScreenStillLoadsItsTabs() throws Exception {
        open();
        // recreate makes a new activity instance, so a and pager must be read again; the old
        // references point at the destroyed activity's views.
        c.recreate();
        a = c.get();
        pager = (ViewPager) a.findViewById(R.id.wallpaper_pager);
        assertEquals(1, count(0));
        arrive(R.id.tab_new);
        await(() -> count(1) == 15);
    }

    /**
     * Robolectric delivers no scroll events, so this jumps to the last item and calls the
     * fragment's listener with state 0 (SCROLL_STATE_IDLE) by hand. It returns the private
     * mLoading flag, which shows whether a page request started.
     */
    private boolean endOfGrid() throws Exception {
        GridView g = grid(1);
        g.setSelection(g.getCount() - 1);
        idle();
        frag(1).onScrollStateChanged(g, 0);
        return (Boolean) field(frag(1), "mLoading");
    }

    @Test
    public void endOfGridLoadsNextPageUntilAnEmptyOne() throws Exception {
        open();
        arrive(R.id.tab_new);
        await(() -> count(1) == 15);
        // Page 2 holds one item, bringing the total from 15 to 16.
        assertTrue(endOfGrid());
        await(() -> count(1) == 16);
        assertTrue(endOfGrid());// page 3: empty
        // Waits until the request for the empty page has finished, so the next check sees its
        // effect.
        await(() -> {
            try {
                return !(Boolean) field(frag(1), "mLoading");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After an empty page, reaching the end starts no more requests, and the count stays at
        // 16.
        assertFalse(endOfGrid());
        assertEquals(16, count(1));
    }

    @Test
    public void failedFirstPageIsAskedAgainOnNextArrival() throws Exception {
        open();
        // Swaps the app's private request queue for one whose URL rewriter sends every request to
        // localhost port 1, so every connection is refused.
        Field queue = App.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        RequestQueue refused = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(u -> "http://localhost:1/")));
        // A Volley queue dispatches nothing until it is started.
        refused.start();
        queue.set(a(), refused);
        arrive(R.id.tab_new);
        await(() -> "加载失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(1));
        queue.set(a(), null);
        // Leaving the tab and coming back is the arrival that asks for the failed first page
        // again.
        arrive(R.id.tab_local);
        arrive(R.id.tab_new);
        await(() -> count(1) == 15);
    }

    @Test
    public void tapDownloadsRemoteWallpaperAndMarksIt() throws Exception {
        open();
        arrive(R.id.tab_new);
        await(() -> count(1) == 15);
        Wallpaper w = item(1, 0);
        tap(1, 0);
        await(() -> DatabaseProvider.getInstance().queryWallpapers().contains(w));
        assertEquals(1, DatabaseProvider.getInstance().queryWallpapers().get(1).getStatus());
        // The downloaded file is byte for byte the stub image the server sent.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/images/w1.png").toPath()),
                Files.readAllBytes(new File(w.getPath()).toPath()));
        assertEquals(View.VISIBLE, cell(1, 0, R.id.iv_downloaded).getVisibility());
        assertEquals(View.GONE, cell(1, 1, R.id.iv_downloaded).getVisibility());
        // A second tap on a downloaded item only shows a toast and starts no new download.
        tap(1, 0);
        assertEquals("该壁纸已下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadCanBeTriedAgain() throws Exception {
        open();
        arrive(R.id.tab_new);
        await(() -> count(1) == 15);
        Wallpaper w = item(1, 1);
        String url = w.getUrl();
        // Changes the URL on the very object the grid holds, so the tap downloads from a path that
        // does not exist.
        w.setUrl(url + ".missing");
        tap(1, 1);
        await(() -> "下载失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the URL shows that a failed download does not block a later try.
        w.setUrl(url);
        tap(1, 1);
        await(() -> DatabaseProvider.getInstance().queryWallpapers().contains(w));
    }

    @Test
    public void resolutionFollowsScreenSize() throws Exception {
        // Each case is the qualifier string, a space, then the expected value of mResolution for
        // that screen size in dp.
        String[] cases = { "w240dp-h320dp urlQvga", "w480dp-h640dp urlVga", "w480dp-h800dp urlWvga",
                "w480dp-h854dp urlFwvga", "w540dp-h960dp urlQhd", "w600dp-h1024dp urlSvga",
                "w720dp-h1280dp url720p", "w1080dp-h1920dp url1080p" };
        for (String c : cases) {
            // The qualifiers apply to activities built after this call, so each case builds a
            // fresh activity.
            RuntimeEnvironment.setQualifiers(c.split(" ")[0]);
            WallpaperActivity act = Robolectric.buildActivity(WallpaperActivity.class).create().get();
            assertEquals(c, c.split(" ")[1], field(act, "mResolution"));
        }
    }
}
