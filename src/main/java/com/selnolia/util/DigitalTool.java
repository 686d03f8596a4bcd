/*
 * Writes and reads an integer setting through a content provider, addressing row 1 under a fixed
 * provider URI.
 */
package com.selnolia.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class DigitalTool {

    private static final String TAG = "DigitalTool";

    /**
     * Stores flag in the "isOpenDigtal" column of row 1; any exception, such as a missing
     * provider, is swallowed.
     */
    public static void setDigitalValue(Context mContext, int flag) {

        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Uri.parse("content://com.selnolia.digital.provider.video/");
            Uri mUri = ContentUris.withAppendedId(uri, 1);

            if (mUri != null) {
                ContentValues cv = new ContentValues();
                cv.put("isOpenDigtal", flag);
                resolver.update(mUri, cv, null, null);
            }

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sends an update with no values to the same row and returns the count that update reports, or
     * -1 on any exception.
     */
    public static int getDigitalValue(Context mContext) {

        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Uri.parse("content://com.selnolia.digital.provider.video/");
            Uri mUri = ContentUris.withAppendedId(uri, 1);

            if (mUri != null) {
                ContentValues cv = new ContentValues();
                return resolver.update(mUri, cv, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -1;

    }

}
