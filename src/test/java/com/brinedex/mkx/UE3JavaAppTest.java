/*
 * Checks that starting UE3JavaApp leaves the game set up. This means a Google store bound to the
 * activity, AppContext pointing to it, the MKX_CHANNEL notification channel, the UI message
 * handler, Facebook support, and ModMenuService as the first service started.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.brinedex.util.UIMessageQueue;
import com.lanrovo.ModMenuService;

import org.junit.Test;

public class UE3JavaAppTest extends GameTestCase {
    @Test
    public void startSetsUpTheGame() {
        assertTrue(app.Store instanceof UE3JavaGoogleStore);
        assertSame(app, app.Store.mGameActivity);
        assertSame(app, UE3JavaApp.AppContext.get());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("MKX_CHANNEL"));
        assertNotNull(UIMessageQueue.getInstance().getHandler());
        assertNotNull(UE3JavaFacebook.FacebookSupport);
        assertEquals(ModMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
