/*
 * Pins down pure rules with no Android setup. autoIncreaseString bumps the number at the end of a
 * file name. bigNumberAdd adds decimal strings of any length. AppConfig maps a preference index to
 * a frame rate and a size.
 */
package com.mivono.easygetwifi;

import com.mivono.easygetwifi.Application.AppConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RulesTest {

    @Test
    public void theTrailingNumberCountsUpKeepingItsWidth() {
        // "9" has no leading zero to keep, so the number simply grows a digit.
        assertEquals("img10", MainActivity.autoIncreaseString("img9"));
        // The zero padding is kept: three digits in, three digits out.
        assertEquals("x010", MainActivity.autoIncreaseString("x009"));
        assertEquals("a100", MainActivity.autoIncreaseString("a099"));
        // The width grows only when the carry runs out of digits, as with 99 to 100.
        assertEquals("x100", MainActivity.autoIncreaseString("x99"));
        // Only the final run of digits counts; the 7 inside the name is left alone.
        assertEquals("box-7a2", MainActivity.autoIncreaseString("box-7a1"));
    }

    @Test
    public void anAllDigitNameIsANumber() {
        assertEquals("124", MainActivity.autoIncreaseString("123"));
        // A name made only of digits grows like a number, from 999 to 1000.
        assertEquals("1000", MainActivity.autoIncreaseString("999"));
        assertEquals("100", MainActivity.autoIncreaseString("099"));
    }

    @Test
    public void aNameWithoutDigitsGetsAOne() {
        // With no digits at the end, "1" is appended.
        assertEquals("abc1", MainActivity.autoIncreaseString("abc"));
    }

    @Test
    public void spacesOfBothWidthsAreTrimmedAndBlankGivesNothing() {
        assertEquals("abc8", MainActivity.autoIncreaseString(" \u3000 abc7\u3000 \u3000"));
        // A name that is only spaces, or empty, gives the empty string instead of "1".
        assertEquals("", MainActivity.autoIncreaseString(" \u3000 "));
        assertEquals("", MainActivity.autoIncreaseString(""));
    }

    @Test
    public void bigNumbersAddDigitByDigitWithCarries() {
        assertEquals("1000", MainActivity.bigNumberAdd("999", "1"));
        assertEquals("128", MainActivity.bigNumberAdd("5", "123"));
        // The 21-digit sum is beyond the range of long, so the add must carry digit by digit on
        // strings.
        assertEquals("100000000000000000000", MainActivity.bigNumberAdd("99999999999999999999", "1"));
    }

    @Test
    public void indexesMapToFrameRatesAndResolutions() {
        // Indexes 1 and 3 share 15 fps but differ in size: index 3 pairs 15 fps with the largest
        // size.
        int[] fps = {24, 15, 10, 15};
        int[][] sizes = {{1280, 960}, {1024, 768}, {800, 600}, {1280, 960}};
        for (int index = 0; index < 4; index++) {
            assertEquals(fps[index], AppConfig.getPrefFps(index));
            assertEquals(sizes[index][0], AppConfig.getPrefResolutionWidth(index));
            assertEquals(sizes[index][1], AppConfig.getPrefResolutionHeight(index));
        }
    }
}
