/*
 * Checks three small utility rules: the exclusive language pair check, the stripping of leading
 * punctuation, and that MutableResult does not replay a value set before observing.
 */
package com.selviro.ai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selviro.ai.util.unpeeklivedata.MutableResult;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Test
    public void tibetanPairsOnlyWithChinese() {
        // The arguments are the two chosen languages, then the exclusive language and its only
        // allowed partner. The pair is valid with the partner in either order and invalid with
        // anything else, and any pair without the exclusive language passes.
        assertTrue(StringUtil.isValidExclusivePair("cn_tibetan", "cn", "cn_tibetan", "cn"));
        assertTrue(StringUtil.isValidExclusivePair("cn", "cn_tibetan", "cn_tibetan", "cn"));
        assertFalse(StringUtil.isValidExclusivePair("cn_tibetan", "en", "cn_tibetan", "cn"));
        assertFalse(StringUtil.isValidExclusivePair("en", "cn_tibetan", "cn_tibetan", "cn"));
        assertTrue(StringUtil.isValidExclusivePair("en", "ja", "cn_tibetan", "cn"));
    }

    @Test
    public void leadingPunctuationIsDropped() {
        assertEquals("Hello.", StringUtil.removeLeadingPunctuationAndSpaces("。， Hello."));
        // Input made only of punctuation and spaces leaves an empty string.
        assertEquals("", StringUtil.removeLeadingPunctuationAndSpaces("?! "));
    }

    @Test
    public void mutableResultDoesNotReplayOldValue() {
        MutableResult<Integer> result = new MutableResult<>();
        result.setValue(1);
        List<Integer> seen = new ArrayList<>();
        result.observeForever(seen::add);
        result.setValue(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The value 1, set before observeForever, is not delivered; only 2 arrives after idling.
        assertEquals(List.of(2), seen);
    }
}
