/*
 * Checks that DBHelperManager's lock table keeps one row per package and that selectChangeLock
 * clears the locks. It runs against a Robolectric application database.
 */
package com.selnolia.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.bean.APPLockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperManagerTest {

    @Test
    public void lockTableKeepsOneRowPerPackageAndUnlocksAll() {
        DBHelperManager db = new DBHelperManager(RuntimeEnvironment.getApplication());
        assertTrue(db.insertLockApp(new APPLockBean("com.example.a", "1")));
        // A second insert for an existing package returns false and adds no row, so the count
        // below stays 2.
        assertFalse(db.insertLockApp(new APPLockBean("com.example.a", "0")));
        assertTrue(db.insertLockApp(new APPLockBean("com.example.b", "0")));
        assertEquals(2, db.selectAllList().size());

        db.selectChangeLock();
        // "a" was inserted with lock "1" and reads "0" after selectChangeLock.
        assertEquals("0", db.getLockApps("com.example.a").getLock());
        // An unknown package gives null, not an empty bean.
        assertNull(db.getLockApps("com.example.unknown"));
    }
}
