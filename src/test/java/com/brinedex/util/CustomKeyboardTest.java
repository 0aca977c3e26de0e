/*
 * Tests CustomKeyboard, the game's text entry field, by showing it with a KeyboardOption and
 * typing through the InputConnection an input method would get from that field. Each test then
 * checks the keyboard-dialog events that reach the engine and the text left in the field. A shadow
 * InputMethodManager reports the soft keyboard as shown, so the show sequence reaches its
 * completion event. The last test checks how raw option numbers map to enum defaults and to
 * Android input types.
 */
package com.brinedex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinedex.engine.Engine;
import com.brinedex.mkx.GameTestCase;
import com.brinedex.util.KeyboardOption.KeyboardAppearance;
import com.brinedex.util.KeyboardOption.KeyboardType;
import com.brinedex.util.KeyboardOption.ReturnKey;
import com.brinedex.util.PlatformInterfaceDelegateResult.EKeyboardDialogDelegate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The annotation installs the answering shadow for every test in this class.
 */
@Config(shadows = CustomKeyboardTest.AnsweringInputMethod.class)
public class CustomKeyboardTest extends GameTestCase {
    /** The device's input method, which answers a request to show itself. */
    @Implements(InputMethodManager.class)
    public static class AnsweringInputMethod extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
            // Calling super keeps Robolectric's soft-input tracking working (isSoftInputVisible is
            // checked later); the receiver is then told RESULT_SHOWN synchronously, as an input
            // method does once it is visible.
            super.showSoftInput(view, flags, resultReceiver);
            if (resultReceiver != null) {
                resultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
            }
            return true;
        }
    }

    /**
     * The constructor arguments are hint, allowed characters, use-allowed flag, length limit, two
     * flags, platform text field flag, and three ints, the first of which is the keyboard type.
     */
    static KeyboardOption option(String allowed, boolean useAllowed, int limit, boolean platformTextField) {
        return new KeyboardOption("Your name", allowed, useAllowed, limit, false, false, platformTextField, 0, 0, 0);
    }

    /**
     * Only the keyboard type varies; the allowed set and the limit of 5 stay fixed.
     */
    static KeyboardOption option(int type) {
        return new KeyboardOption("Your name", "abcdef123", true, 5, false, false, false, type, 0, 0);
    }

    InputMethodManager inputMethod() {
        return app.getSystemService(InputMethodManager.class);
    }

    /** Shows the game's keyboard as the engine does and gives the input method's connection to it. */
    InputConnection show(KeyboardOption option) {
        app.Keyboard.show(option);
        // Runs the work that show posted to the main thread, so the field is attached and focused
        // before the connection is made.
        shadowOf(Looper.getMainLooper()).idle();
        // The connection comes from the field itself, so committed text passes through the field's
        // own filters, as a real keyboard's text would.
        return app.Keyboard.getInput().onCreateInputConnection(new EditorInfo());
    }

    /**
     * Keys are committed one character at a time, so each accepted key yields its own engine
     * event.
     */
    static void type(InputConnection connection, String keys) {
        for (char key : keys.toCharArray()) {
            connection.commitText(String.valueOf(key), 1);
        }
    }

    /** The keyboard events that reached the engine, with the text of each change. */
    static List<String> engineEvents() {
        List<String> events = new ArrayList<String>();
        for (Object[] call : Engine.calls("NativeCallback_KeyboardDialogDelegate")) {
            // The first argument is an ordinal of EKeyboardDialogDelegate. The result's
            // StringValue must not be null.
            EKeyboardDialogDelegate what = EKeyboardDialogDelegate.values()[(Integer) call[0]];
            String text = ((PlatformInterfaceDelegateResult) call[1]).Data.StringValue;
            // Delegate TextChange with "k" gives "KDD_TextChange:k"; an event with empty text
            // gives its name alone.
            events.add(text.isEmpty() ? what.name() : what + ":" + text);
        }
        return events;
    }

    @Test
    public void showTypeDeleteAndHide() {
        InputConnection connection = show(option("abcdefghijklmnopqrstuvwxyz0123456789", true, 6, false));
        EditText input = app.Keyboard.getInput();
        assertEquals(List.of("KDD_KeyboardSpawnBegin", "KDD_KeyboardSpawnComplete"), engineEvents());
        // Without a platform text field, the field is attached to the content view but fully
        // transparent, and it holds focus while the soft keyboard shows.
        assertSame(app.findViewById(android.R.id.content), input.getParent());
        assertEquals("Your name", input.getHint().toString());
        assertEquals(0f, input.getAlpha(), 0f);
        assertTrue(input.hasFocus());
        assertTrue(shadowOf(inputMethod()).isSoftInputVisible());

        Engine.calls.clear();
        // With letters and digits allowed and a limit of 6, "!" is refused and "x" falls past the
        // limit, so exactly k, a, n, o, 1 and 2 reach the engine.
        type(connection, "kan!o12x");
        for (int i = 0; i < 12; i++) {
            connection.deleteSurroundingText(1, 0);
        }
        // All 12 deletes reach the engine, twice the six characters typed. The hidden field ends
        // holding "1111", not the typed text.
        assertEquals("1111", input.getText().toString());
        app.Keyboard.hide();
        List<String> expected = new ArrayList<String>(List.of("KDD_TextChange:k", "KDD_TextChange:a", "KDD_TextChange:n",
                "KDD_TextChange:o", "KDD_TextChange:1", "KDD_TextChange:2"));
        expected.addAll(Collections.nCopies(12, "KDD_TextDelete"));
        expected.addAll(List.of("KDD_KeyboardDismissBegin", "KDD_KeyboardDismissComplete"));
        assertEquals(expected, engineEvents());
        // Hiding sends DismissBegin and then DismissComplete, detaches the field and hides the
        // soft keyboard.
        assertNull(input.getParent());
        assertFalse(shadowOf(inputMethod()).isSoftInputVisible());
    }

    @Test
    public void withoutAllowedCharactersEveryCharacterPasses() {
        // With use-allowed false and a limit of 0, every character passes, including the non-ASCII
        // é.
        InputConnection connection = show(option(null, false, 0, false));
        Engine.calls.clear();
        type(connection, "#\u00e9Z");
        assertEquals(List.of("KDD_TextChange:#", "KDD_TextChange:\u00e9", "KDD_TextChange:Z"), engineEvents());
    }

    @Test
    public void platformTextFieldShowsWhatIsTyped() {
        // With a platform text field, the field is fully visible and starts empty.
        InputConnection connection = show(option("kano", true, 3, true));
        EditText input = app.Keyboard.getInput();
        assertEquals(1f, input.getAlpha(), 0f);
        assertEquals("", input.getText().toString());

        type(connection, "kano");
        // The limit of 3 shows on screen, so "kano" becomes "kan", and three deletes empty the
        // field.
        assertEquals("kan", input.getText().toString());
        for (int i = 0; i < 3; i++) {
            connection.deleteSurroundingText(1, 0);
        }
        assertEquals("", input.getText().toString());
    }

    @Test
    public void showingAgainWhileShownSetsTheFieldUpAfresh() {
        show(option("kano", true, 6, false));
        // The second show replaces the first show's limit and display mode, so its limit of 3
        // applies.
        InputConnection connection = show(option("kano", true, 3, true));
        Engine.calls.clear();
        type(connection, "kano");
        assertEquals("kan", app.Keyboard.getInput().getText().toString());
        assertEquals(List.of("KDD_TextChange:k", "KDD_TextChange:a", "KDD_TextChange:n"), engineEvents());
    }

    @Test
    public void hideOrShowBeforeInitSendNothing() {
        // This keyboard is built but never initialised, so show and hide make no callback and
        // never attach the field.
        CustomKeyboard uninitialised = new CustomKeyboard(app, new Handler(Looper.getMainLooper()));
        List<String> events = new ArrayList<String>();
        uninitialised.addCallback((what, result) -> events.add(what.toString()));
        uninitialised.show(option(0));
        uninitialised.hide();

        assertTrue(events.isEmpty());
        assertNull(uninitialised.getInput().getParent());
    }

    int inputType(KeyboardType type) {
        CustomKeyboard.KeyboardHolder holder = new CustomKeyboard.KeyboardHolder(app);
        holder.setOption(option(type.getValue()));
        return holder.getInputType();
    }

    @Test
    public void optionsMapToDefaultsAndInputClasses() {
        // The out-of-range numbers 99, -1 and 7 fall back to each enum's default, while 11 maps to
        // KT_MAX.
        KeyboardOption unknown = new KeyboardOption("", "", false, 0, false, false, false, 99, -1, 7);
        assertEquals(KeyboardType.KT_Default, unknown.getKeyboardType());
        assertEquals(ReturnKey.RK_Default, unknown.getReturyKey());
        assertEquals(KeyboardAppearance.KA_Default, unknown.getKeyboardAppearance());
        assertEquals(KeyboardType.KT_MAX, KeyboardType.fromInt(11));

        // Default, URL and email keyboards map to visible-password text; number pad and
        // numbers-and-punctuation map to decimal numbers; phone pad maps to the phone class.
        int text = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        assertArrayEquals(new int[] {text, text, text, number, number, InputType.TYPE_CLASS_PHONE},
                new int[] {inputType(KeyboardType.KT_Default), inputType(KeyboardType.KT_URL), inputType(KeyboardType.KT_EmailAddress),
                        inputType(KeyboardType.KT_NumberPad), inputType(KeyboardType.KT_NumbersAndPunctuation), inputType(KeyboardType.KT_PhonePad)});
    }
}
