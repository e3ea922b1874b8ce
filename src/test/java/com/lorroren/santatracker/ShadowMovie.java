/*
 * Robolectric shadow for android.graphics.Movie, registered through @Config(shadows =
 * ShadowMovie.class), that gives any stream a fixed Movie sized from its header, with stubbed
 * timing and drawing.
 */
package com.lorroren.santatracker;

import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host configuration: Robolectric has no Movie, so decodeStream would give null. This shadow
 * gives a one-second movie the size of its GIF's logical screen.
 */
@Implements(Movie.class)
public class ShadowMovie {

    public int width = 1;
    public int height = 1;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        // The stream is never decoded; the constructor call only gives the shadow an instance to
        // attach to.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        try {
            byte[] header = new byte[10];
            if (is.read(header) == 10) {
                ShadowMovie shadow = org.robolectric.shadow.api.Shadow.extract(movie);
                // Bytes 6 to 9 of a GIF header hold width then height, low byte first: 0x40, 0x01
                // give 320. If one read returns fewer than ten bytes the size stays 1x1.
                shadow.width = (header[6] & 0xff) | (header[7] & 0xff) << 8;
                shadow.height = (header[8] & 0xff) | (header[9] & 0xff) << 8;
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return movie;
    }

    @Implementation
    protected int duration() {
        return 1000;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected boolean setTime(int time) {
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
    }
}
