/*
 * Tests ModMenuService, a floating overlay window added through the WindowManager, whose icon
 * expands on a tap into a panel of switches. The service is built from the intent the app started.
 * Switch changes call native methods that ShadowModMenuService records in Engine.calls and show
 * toasts. Dragging the icon moves the window, and a check of the process importance within a
 * second hides the overlay while the app is in the background. Destroying the service removes the
 * window.
 */
package com.lanrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.brinedex.engine.Engine;
import com.brinedex.mkx.GameTestCase;
import com.wb.goog.mkx.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

public class ModMenuServiceTest extends GameTestCase {
    ServiceController<ModMenuService> controller;
    ModMenuService menu;

    @Before
    public void createMenu() {
        // Reuses the service intent the launched app started; if none was started, this gets null.
        controller = Robolectric.buildService(ModMenuService.class, shadowOf(app).getNextStartedService()).create();
        menu = controller.get();
    }

    List<View> windows() {
        // The views currently added through the service's own WindowManager.
        return ((ShadowWindowManagerImpl) Shadow.extract(menu.mWindowManager)).getViews();
    }

    void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        // The pointer moves 2 and 1 pixels between down and up; the drag test shows that so small
        // a move still counts as a tap.
        touch(view, MotionEvent.ACTION_UP, 22, 21);
    }

    Switch menuSwitch(int label) {
        for (int i = 0; i < menu.patches.getChildCount(); i++) {
            View child = menu.patches.getChildAt(i);
            // A switch is found by its label, compared against the resource string; if no label
            // matches, the test fails with an AssertionError.
            if (child instanceof Switch && ((Switch) child).getText().toString().equals(menu.getString(label))) {
                return (Switch) child;
            }
        }
        throw new AssertionError("no switch " + menu.getString(label));
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tapExpandsMenuAndSwitchesCallEngine() {
        // At start the overlay sits at (100, 100) with only the collapsed icon showing.
        assertTrue(windows().contains(menu.mFloatingView));
        assertEquals(100, menu.params.x);
        assertEquals(100, menu.params.y);
        assertEquals(View.VISIBLE, menu.mCollapsed.getVisibility());
        assertEquals(View.GONE, menu.mExpandet.getVisibility());
        assertNotNull(menu.startimage.getDrawable());

        tap(menu.startimage);
        assertEquals(View.GONE, menu.mCollapsed.getVisibility());
        assertEquals(View.VISIBLE, menu.mExpandet.getVisibility());
        assertNotNull(menu.closeimage_title.getDrawable());
        assertNotNull(menu.openSite.getDrawable());
        assertFalse(((TextView) menu.mTitlle.getChildAt(0)).getText().toString().isEmpty());

        // Each switch change shows a toast and calls the matching native method, so the recorded
        // order follows the order of the changes.
        menuSwitch(R.string.attack).setChecked(true);
        assertEquals("Attack on", toast());
        menuSwitch(R.string.attack).setChecked(false);
        assertEquals("Attack off", toast());
        menuSwitch(R.string.block).setChecked(true);
        menuSwitch(R.string.cooldown).setChecked(true);
        menuSwitch(R.string.cooldown).setChecked(false);
        menuSwitch(R.string.block).setChecked(false);
        assertEquals("Block off", toast());
        StringBuilder calls = new StringBuilder();
        for (Object[] call : Engine.calls) {
            calls.append(call[0]).append(' ');
        }
        assertEquals("attack_on attack_off block_on cooldown_on cooldown_off block_off ", calls.toString());
    }

    @Test
    public void closeAndSiteButtonsCollapseMenu() {
        tap(menu.startimage);
        // The close button collapses the panel and shows the menuhided toast.
        menu.closeimage_title.performClick();
        assertEquals(View.VISIBLE, menu.mCollapsed.getVisibility());
        assertEquals(View.GONE, menu.mExpandet.getVisibility());
        assertEquals(menu.getString(R.string.menuhided), toast());

        tap(menu.startimage);
        // The site button also collapses the panel. It opens the link with FLAG_ACTIVITY_NEW_TASK,
        // which Android requires when a service starts an activity.
        menu.openSite.performClick();
        assertEquals(View.VISIBLE, menu.mCollapsed.getVisibility());
        assertEquals(View.GONE, menu.mExpandet.getVisibility());
        Intent site = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(menu.getString(R.string.an1link), site.getDataString());
        assertTrue((site.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dragMovesMenuAndTapDoesNot() {
        touch(menu.startimage, MotionEvent.ACTION_DOWN, 20, 20);
        touch(menu.startimage, MotionEvent.ACTION_MOVE, 70, 95);
        touch(menu.startimage, MotionEvent.ACTION_UP, 70, 95);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) menu.mFloatingView.getLayoutParams();
        // A drag of (50, 75) from (100, 100) moves the window to (150, 175) and does not expand
        // the panel.
        assertEquals(150, moved.x);
        assertEquals(175, moved.y);
        assertEquals(View.VISIBLE, menu.mCollapsed.getVisibility());

        tap(menu.startimage);
        // The tap that follows expands the panel and leaves the position where the drag put it.
        assertEquals(150, menu.params.x);
        assertEquals(175, menu.params.y);
        assertEquals(View.VISIBLE, menu.mExpandet.getVisibility());
    }

    void importance(int importance) {
        // Fakes this process's importance, then advances the main looper one second so the
        // periodic check sees it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(menu.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf(menu.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void menuIsHiddenWhileAppIsInBackground() {
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Cached importance hides the overlay; foreground importance shows it again.
        assertEquals(View.INVISIBLE, menu.mFloatingView.getVisibility());

        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertEquals(View.VISIBLE, menu.mFloatingView.getVisibility());
    }

    @Test
    public void destroyRemovesMenu() {
        controller.destroy();

        // Destroy removes the window and toasts modmenustop. The background check then no longer
        // hides the view, so the check stops with the service.
        assertFalse(windows().contains(menu.mFloatingView));
        assertEquals(menu.getString(R.string.modmenustop), toast());
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(View.VISIBLE, menu.mFloatingView.getVisibility());
    }
}
