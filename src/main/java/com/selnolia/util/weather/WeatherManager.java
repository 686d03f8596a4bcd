/*
 * Turns raw weather updates into drawable resource ids before passing them to a caller's listener.
 * The constructor wraps the caller's WeatherUpdateListner in an internal one and hands that
 * wrapper to a ZidoWeather, together with the network status tool and a language flag. Each update
 * then flows from ZidoWeather through the wrapper to the caller, with the picture number swapped
 * for a small icon id or a large picture id depending on the update type. release passes shutdown
 * on to ZidoWeather. The static lookups getBigPic and getWeatherIcon also work on their own.
 */
package com.selnolia.util.weather;

import android.content.Context;

import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.custom.weather.ZidoWeather;
import com.selnolia.custom.weather.ZidoWeather.WeatherUpdateListner;
import com.selnolia.ziui5.R;

public class WeatherManager {

    /**
     * Large pictures are looked up by array position, not by the number in the drawable name.
     * Indices 0 to 10 match their names, but from 11 on the names skip numbers, so index 11 is
     * w_bigpic_13 and index 21 is w_bigpic_33. The 22 entries give valid indices 0 to 21.
     */
    public static final int bigpic[] = {
            R.drawable.w_bigpic_0,
            R.drawable.w_bigpic_1,
            R.drawable.w_bigpic_2,
            R.drawable.w_bigpic_3,
            R.drawable.w_bigpic_4,
            R.drawable.w_bigpic_5,
            R.drawable.w_bigpic_6,
            R.drawable.w_bigpic_7,
            R.drawable.w_bigpic_8,
            R.drawable.w_bigpic_9,
            R.drawable.w_bigpic_10,
            R.drawable.w_bigpic_13,
            R.drawable.w_bigpic_14,
            R.drawable.w_bigpic_16,
            R.drawable.w_bigpic_17,
            R.drawable.w_bigpic_18,
            R.drawable.w_bigpic_19,
            R.drawable.w_bigpic_20,
            R.drawable.w_bigpic_29,
            R.drawable.w_bigpic_30,
            R.drawable.w_bigpic_32,
            R.drawable.w_bigpic_33,
    };
    private Context mContext = null;
    private ZidoWeather mZidoWeather = null;
    /**
     * The caller's listener. It may be null, in which case every update is dropped.
     */
    private WeatherUpdateListner mWeatherUpdateListner = null;
    /**
     * Internal wrapper handed to ZidoWeather that converts picture numbers into resource ids
     * before forwarding to the caller's listener.
     */
    private WeatherUpdateListner mWeatherManagerListner = null;

    public WeatherManager(Context context, WeatherUpdateListner lisner, SelnoliaNetStatusTool mNetStatusTool) {
        mContext = context;
        mWeatherUpdateListner = lisner;
        initData(mNetStatusTool);
    }

    private void initData(SelnoliaNetStatusTool netStatusTool) {
        mWeatherManagerListner = new WeatherUpdateListner() {
            @Override
            public void update(int type, int picID, String weatherName, String temp, String city, String updateTime, String wendu) {
                if (mWeatherUpdateListner != null) {
                    // Type 0 selects the small icon table and any other type selects the large
                    // picture table. For example, type 1 with picID 40 calls getBigPic(40), which
                    // is out of range, so it returns w_bigpic_2. All other arguments are forwarded
                    // unchanged.
                    mWeatherUpdateListner.update(type,type==0?getWeatherIcon(picID):getBigPic(picID), weatherName, temp, city, updateTime, wendu);
                }
            }
        };
        // The language flag is 1 when the device locale language is "zh" and 0 for every other
        // language.
        mZidoWeather = new ZidoWeather(mContext, mWeatherManagerListner, netStatusTool, mContext.getResources().getConfiguration().locale.getLanguage().equals("zh") ? 1 : 0);
    }

    public void release() {
        // Any exception thrown during shutdown is printed and swallowed, so release never throws
        // to its caller.
        try {
            mZidoWeather.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getBigPic(int value) {
        // Negative or too-large values fall back to index 2. For example, getBigPic(-1) and
        // getBigPic(22) both return w_bigpic_2.
        if (value < 0 || value >= bigpic.length) {
            value = 2;
        }
        return bigpic[value];
    }

    public static int getWeatherIcon(int value) {
        // weather_icon_26 is the default. Case 26 leaves it unchanged, and any value outside 0 to
        // 47 matches no case, so 26, -1 and 48 all return the same icon.
        int id = R.drawable.weather_icon_26;
        switch (value) {
            // Each value from 0 to 47 yields the icon whose name ends in that same number.
            case 0:
                id = R.drawable.weather_icon_0;
                break;
            case 1:
                id = R.drawable.weather_icon_1;
                break;
            case 2:
                id = R.drawable.weather_icon_2;
                break;
            case 3:
                id = R.drawable.weather_icon_3;
                break;
            case 4:
                id = R.drawable.weather_icon_4;
                break;
            case 5:
                id = R.drawable.weather_icon_5;
                break;
            case 6:
                id = R.drawable.weather_icon_6;
                break;
            case 7:
                id = R.drawable.weather_icon_7;
                break;
            case 8:
                id = R.drawable.weather_icon_8;
                break;
            case 9:
                id = R.drawable.weather_icon_9;
                break;
            case 10:
                id = R.drawable.weather_icon_10;
                break;
            case 11:
                id = R.drawable.weather_icon_11;
                break;
            case 12:
                id = R.drawable.weather_icon_12;
                break;
            case 13:
                id = R.drawable.weather_icon_13;
                break;
            case 14:
                id = R.drawable.weather_icon_14;
                break;
            case 15:
                id = R.drawable.weather_icon_15;
                break;
            case 16:
                id = R.drawable.weather_icon_16;
                break;
            case 17:
                id = R.drawable.weather_icon_17;
                break;
            case 18:
                id = R.drawable.weather_icon_18;
                break;
            case 19:
                id = R.drawable.weather_icon_19;
                break;
            case 20:
                id = R.drawable.weather_icon_20;
                break;
            case 21:
                id = R.drawable.weather_icon_21;
                break;
            case 22:
                id = R.drawable.weather_icon_22;
                break;
            case 23:
                id = R.drawable.weather_icon_23;
                break;
            case 24:
                id = R.drawable.weather_icon_24;
                break;
            case 25:
                id = R.drawable.weather_icon_25;
                break;
            case 26:
                break;
            case 27:
                id = R.drawable.weather_icon_27;
                break;
            case 28:
                id = R.drawable.weather_icon_28;
                break;
            case 29:
                id = R.drawable.weather_icon_29;
                break;
            case 30:
                id = R.drawable.weather_icon_30;
                break;
            case 31:
                id = R.drawable.weather_icon_31;
                break;
            case 32:
                id = R.drawable.weather_icon_32;
                break;
            case 33:
                id = R.drawable.weather_icon_33;
                break;
            case 34:
                id = R.drawable.weather_icon_34;
                break;
            case 35:
                id = R.drawable.weather_icon_35;
                break;
            case 36:
                id = R.drawable.weather_icon_36;
                break;
            case 37:
                id = R.drawable.weather_icon_37;
                break;
            case 38:
                id = R.drawable.weather_icon_38;
                break;
            case 39:
                id = R.drawable.weather_icon_39;
                break;
            case 40:
                id = R.drawable.weather_icon_40;
                break;
            case 41:
                id = R.drawable.weather_icon_41;
                break;
            case 42:
                id = R.drawable.weather_icon_42;
                break;
            case 43:
                id = R.drawable.weather_icon_43;
                break;
            case 44:
                id = R.drawable.weather_icon_44;
                break;
            case 45:
                id = R.drawable.weather_icon_45;
                break;
            case 46:
                id = R.drawable.weather_icon_46;
                break;
            case 47:
                id = R.drawable.weather_icon_47;
                break;
        }
        return id;
    }
}
