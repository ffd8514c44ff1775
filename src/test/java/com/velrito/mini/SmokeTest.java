package com.velrito.mini;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertNotNull(App.getInstance());
        assertEquals("http://localhost:8765", App.getInstance().getString(R.string.server_host));
        assertNotNull(App.getInstance().getResources().getDrawable(R.drawable.icon));
    }
}
