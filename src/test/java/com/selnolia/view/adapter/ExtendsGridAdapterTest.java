/*
 * Checks that ExtendsGridAdapter, when it reuses a cell, clears the icon left by the entry shown
 * before. Two cases are tested: a web entry whose icon was never fetched, and a package that is
 * not installed. Each pair of positions first fills a new cell with an entry that has an icon,
 * then passes that cell back for the entry without one.
 */
package com.selnolia.view.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.selnolia.bean.WebSoftInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.ziui5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExtendsGridAdapterTest {

    /**
     * Web entries carry a WebSoftInfo tag with a focus icon URL that is never fetched, so no
     * bitmap for it exists.
     */
    private static APPSoftInfo entry(String pkg, boolean web) {
        APPSoftInfo info = new APPSoftInfo();
        info.setPackageName(pkg);
        info.setLabelName(pkg);
        info.setWebData(web);
        if (web) {
            WebSoftInfo webSoftInfo = new WebSoftInfo();
            webSoftInfo.setFocus_icon("http://api.vendor.example/no-such-icon.png");
            info.setTag(webSoftInfo);
        }
        return info;
    }

    @Test
    public void aRecycledCellDropsThePreviousIconWhenTheNewEntryHasNone() {
        Context ctx = RuntimeEnvironment.getApplication();
        APPSoftInfo shown = entry("com.example.a", false);
        // A 4×4 bitmap set directly, so the test can tell that exact object apart from anything
        // else in the cell.
        shown.setAppIconBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ExtendsGridAdapter adapter = new ExtendsGridAdapter(ctx, "Shortcut");
        // a web entry whose icon was never downloaded, then a package that is not installed
        adapter.setAppInfos(new ArrayList<APPSoftInfo>(Arrays.asList(shown, entry("com.example.web", true),
                shown, entry("com.example.gone", false))));
        // Steps over positions 1 and 3. Each time, position - 1 fills a new cell, and that cell is
        // handed back as convertView.
        for (int position = 1; position < 4; position += 2) {
            View cell = adapter.getView(position - 1, null, null);
            // The adapter must reuse the cell it is given, otherwise the old icon check would
            // prove nothing.
            assertSame(cell, adapter.getView(position, cell, null));
            Drawable logo = ((ImageView) cell.findViewById(R.id.imageview_mid_app_logo)).getDrawable();
            // Fails if the logo is still a BitmapDrawable around the very bitmap set on the first
            // entry.
            assertFalse("position " + position, logo instanceof BitmapDrawable
                    && ((BitmapDrawable) logo).getBitmap() == shown.getAppIconBitmap());
        }
    }
}
