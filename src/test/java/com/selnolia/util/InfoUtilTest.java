/*
 * Checks that InfoUtil.getInfo reports a RAM size and a used percentage in range when available
 * memory is 3 GiB. Available memory comes from the shadowed ActivityManager, and the total from
 * the machine's /proc/meminfo.
 */
package com.selnolia.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoUtilTest {

    @Test
    public void ramAboveTwoGibKeepsItsSizeSoTheUsedShareStaysInRange() {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 1073741824 = 3221225472 bytes. The long shift keeps the value above the
        // int range.
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // the total comes from this machine's /proc/meminfo, well above 3 GiB here
        Object[] info = new InfoUtil(ctx).getInfo();
        // Slot 3 is the size text, which must not read " 2.0G" when the memory is larger than
        // that.
        assertNotEquals(" 2.0G", info[3]);
        // Slot 5 is the used share as an Integer percentage, which must stay between 0 and 100.
        int used = (Integer) info[5];
        assertTrue("used " + used, used >= 0 && used <= 100);
    }
}
