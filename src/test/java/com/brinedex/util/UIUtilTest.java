/*
 * Tests UIUtil's screen-fitting helpers against Robolectric's default display, resized to a chosen
 * width and height before each check.
 */
package com.brinedex.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.brinedex.mkx.GameTestCase;
import com.wb.goog.mkx.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class UIUtilTest extends GameTestCase {
    /**
     * Both sides must be set before calling UIUtil, which is expected to read this display's size.
     */
    void screen(int width, int height) {
        shadowOf(app.getWindowManager().getDefaultDisplay()).setWidth(width);
        shadowOf(app.getWindowManager().getDefaultDisplay()).setHeight(height);
    }

    @Test
    public void layoutBoundsFitTheScreen() {
        screen(320, 480);

        // 1600x900 on a 320x480 screen is limited by width: the scale 320/1600 = 0.2 gives 320x180
        // and keeps the aspect ratio.
        assertEquals(new Point(320, 180), UIUtil.getLayoutBounds(app, 1600, 900));
        // 100x400 is limited by height: the scale 480/400 = 1.2 gives 120x480, so small bounds are
        // scaled up too.
        assertEquals(new Point(120, 480), UIUtil.getLayoutBounds(app, 100, 400));
    }

    @Test
    public void picturesLargerThanTheScreenDecodeSampled() throws Exception {
        screen(320, 480);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2600, 2000, BufferedImage.TYPE_INT_RGB), "png", png);
        Bitmap picture = UIUtil.decodeSampledBitmapFromInputStream(app, new ByteArrayInputStream(png.toByteArray()));
        // 2600x2000 decodes at a quarter of each side, 650x500 (a sample size of 4), which is
        // still larger than the 320x480 screen.
        assertEquals(650, picture.getWidth());
        assertEquals(500, picture.getHeight());

        screen(5, 5);
        Bitmap icon = UIUtil.decodeSampledBitmapFromResource(app, R.drawable.smallicon);
        // The icon is expected at 6x6 even though the screen is only 5x5.
        assertEquals(6, icon.getWidth());
        assertEquals(6, icon.getHeight());
    }
}
