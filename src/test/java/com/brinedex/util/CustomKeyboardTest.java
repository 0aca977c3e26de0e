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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinedex.mkx.GameTestCase;
import com.brinedex.util.KeyboardOption.KeyboardAppearance;
import com.brinedex.util.KeyboardOption.KeyboardType;
import com.brinedex.util.KeyboardOption.ReturnKey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = CustomKeyboardTest.AnsweringInputMethod.class)
public class CustomKeyboardTest extends GameTestCase {
    /** The device's input method, which answers a request to show itself. */
    @Implements(InputMethodManager.class)
    public static class AnsweringInputMethod extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
            super.showSoftInput(view, flags, resultReceiver);
            if (resultReceiver != null) {
                resultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
            }
            return true;
        }
    }

    CustomKeyboard keyboard;
    final List<String> events = new ArrayList<String>();

    @Before
    public void createKeyboard() {
        keyboard = new CustomKeyboard(app, new Handler(Looper.getMainLooper()));
        keyboard.init();
        keyboard.addCallback((what, result) -> events.add(what == PlatformInterfaceDelegateResult.EKeyboardDialogDelegate.KDD_TextChange
                ? what + ":" + result.Data.StringValue : what.toString()));
    }

    static KeyboardOption option(int type) {
        return new KeyboardOption("Your name", "abcdef123", true, 5, false, false, false, type, 0, 0);
    }

    InputMethodManager inputMethod() {
        return app.getSystemService(InputMethodManager.class);
    }

    @Test
    public void showTypeDeleteAndHide() {
        keyboard.show(option(KeyboardType.KT_Default.getValue()));
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = keyboard.getInput();
        assertEquals("KDD_KeyboardSpawnBegin", events.get(0));
        assertEquals("KDD_KeyboardSpawnComplete", events.get(events.size() - 1));
        assertSame(app.findViewById(android.R.id.content), input.getParent());
        assertEquals("Your name", input.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, input.getInputType());
        assertTrue(input.hasFocus());
        assertTrue(shadowOf(inputMethod()).isSoftInputVisible());

        events.clear();
        input.getText().clear();
        assertEquals(List.of("KDD_TextDelete"), events);
        assertEquals("1111", input.getText().toString());
        assertEquals(4, input.getSelectionStart());

        events.clear();
        input.getText().append("!b");
        input.getText().append("c");
        assertEquals(List.of("KDD_TextChange:b"), events);
        assertEquals("1111b", input.getText().toString());

        events.clear();
        keyboard.hide();
        assertEquals(List.of("KDD_KeyboardDismissBegin", "KDD_KeyboardDismissComplete"), events);
        assertNull(input.getParent());
        assertFalse(shadowOf(inputMethod()).isSoftInputVisible());
    }

    @Test
    public void hideOrShowBeforeInitSendNothing() {
        CustomKeyboard uninitialised = new CustomKeyboard(app, new Handler(Looper.getMainLooper()));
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
        KeyboardOption unknown = new KeyboardOption("", "", false, 0, false, false, false, 99, -1, 7);
        assertEquals(KeyboardType.KT_Default, unknown.getKeyboardType());
        assertEquals(ReturnKey.RK_Default, unknown.getReturyKey());
        assertEquals(KeyboardAppearance.KA_Default, unknown.getKeyboardAppearance());
        assertEquals(KeyboardType.KT_MAX, KeyboardType.fromInt(11));

        int text = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        assertArrayEquals(new int[] {text, text, text, number, number, InputType.TYPE_CLASS_PHONE},
                new int[] {inputType(KeyboardType.KT_Default), inputType(KeyboardType.KT_URL), inputType(KeyboardType.KT_EmailAddress),
                        inputType(KeyboardType.KT_NumberPad), inputType(KeyboardType.KT_NumbersAndPunctuation), inputType(KeyboardType.KT_PhonePad)});
    }
}
