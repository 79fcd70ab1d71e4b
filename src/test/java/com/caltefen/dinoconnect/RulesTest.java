/*
 * Checks MjpegActivity's pure rules: the numeric ids and values that its command URLs carry, and
 * which PIDs each series test accepts. The series checks go through is(), which sets the shared
 * static MyPid before each call. In a chain of calls, each one therefore sees its own PID.
 */
package com.caltefen.dinoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules under the jobs: how commands are packed, and which series a PID belongs to. */
public class RulesTest extends AppTest {

    @Test
    public void commandsArePackedAsTheBoxUnpacksThem() {
        assertEquals(1024, MjpegActivity.CTRL_ID_GPIO_R(4));
        // A GPIO write adds the pin to 1024: pin 7 gives 1031, and pin 5 gives 1029 below.
        assertEquals(1031, MjpegActivity.CTRL_ID_GPIO_W(0, 7));
        assertEquals(MjpegActivity.CTRL_ID_I2C_R(0x42, 1, 1), MjpegActivity.CTRL_ID_I2C_R(0x42, 5, 1));   // ports keep two bits
        // The register sits in bits 16 to 23 of the value, so 0x340001 gives 0x34.
        assertEquals(0x34, MjpegActivity.CTRL_RESPONSE_I2C_GET_REG(0, 0x340001));
        assertTrue(MjpegActivity.CTRL_RESPONSE_I2C_IS_READ(0x542, 0));
        // 0x1542 is the read id 0x542 with 0x1000 added, and it is the id that the write URL below
        // carries (5442).
        assertFalse(MjpegActivity.CTRL_RESPONSE_I2C_IS_READ(0x1542, 0));
        assertEquals("h/?action=commandcontrol&dest=0plugin=0&id=5442&group=5&value=3407873",
                MjpegActivity.CMD_I2C_W("h/", 0x42, 0x34, 1, 1, 1));
        assertEquals("h/?action=commandcontrol&dest=0plugin=0&id=1378&group=5&value=1048576",
                MjpegActivity.CMD_I2C_R("h/", 0x62, 0x10, 1, 1));
        assertEquals("h/?action=commandcontrol&dest=0plugin=0&id=1029&group=4&value=1",
                MjpegActivity.CMD_GPIO_W("h/", 0, 5, 1));
        assertEquals("h/?action=commandcontrol&dest=0plugin=0&id=1024&group=4&value=0",
                MjpegActivity.CMD_GPIO_R("h/", 4));
    }

    /**
     * The PID change stays in place for any later code that reads MyPid.
     */
    static boolean is(String pid, java.util.function.BooleanSupplier series) {
        MjpegActivity.MyPid = pid;
        return series.getAsBoolean();
    }

    @Test
    public void seriesFollowThePidTable() {
        assertTrue(is("0x0930", MjpegActivity::AM7x13R4_2_Series) && is("0x093f", MjpegActivity::AM7x13R4_2_Series));
        assertFalse(is("0x0940", MjpegActivity::AM7x13R4_2_Series));
        assertTrue(is("0x0940", MjpegActivity::AM7x13R4_3_Series) && is("0x0940", MjpegActivity::AM7xxxSeries));
        assertFalse(is("0x093A", MjpegActivity::AM7xxxSeries));                 // lower case only
        assertTrue(is("0x096f", MjpegActivity::AM7x15_2_Series) && is("0x0970", MjpegActivity::AM7x15_3_Series));
        assertTrue(is("0x0985", MjpegActivity::AM7x15_AXI_Series) && is("0x099f", MjpegActivity::AM7x15Series));
        assertTrue(is("0x0889", MjpegActivity::AM4xxx_3_Series) && is("0x0890", MjpegActivity::AM4xxx_3_Series));
        // 0x088a lies between accepted PIDs such as 0x0889 and 0x089a, yet neither AM4xxx check
        // accepts it.
        assertFalse(is("0x088a", MjpegActivity::AM4xxx_3_Series) || is("0x088a", MjpegActivity::AM4xxxSeries));
        assertTrue(is("0x089a", MjpegActivity::AM4xxxSeries) && is("0x0875", MjpegActivity::AM4xxx_2_Series));
        assertTrue(is("0x09a7", MjpegActivity::AM3xxxR4BasicSeries) && is("0x09a8", MjpegActivity::AM3xxxR4_2_Series));
        assertTrue(is("0x09d5", MjpegActivity::AM3xxxR4_3_Series) && is("0x09d5", MjpegActivity::AM3xxxR4Series));
        assertFalse(is("0x09c1", MjpegActivity::AF4xxx_Series));
        assertTrue(is("0x09c2", MjpegActivity::AF4xxx_Series) && is("0x09b3", MjpegActivity::AF3xxx_Series));
        assertTrue(is("0x09e0", MjpegActivity::AM3xxx_FLC_Series));
        // 0x09e0 is accepted as FLC but not as R4, and an empty PID fails AM7x15Series.
        assertFalse(is("0x09e0", MjpegActivity::AM3xxxR4Series) || is("", MjpegActivity::AM7x15Series));
    }
}
