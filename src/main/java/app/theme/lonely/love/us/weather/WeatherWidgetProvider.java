/*
 * Draws a home-screen widget as one off-screen bitmap showing the clock, AM/PM, date, weekday,
 * current weather or a load-state message, and battery level, then sends it as an image in
 * RemoteViews to every instance of the provider. The refresh entry points run buildViews, then
 * buildLayout, configureFormats, renderBitmap, drawContent and drawBattery, and finally pushViews.
 * configureFormats has to run before drawing because it sets the clock formats and the 12-hour
 * flag that drawContent reads. It can also start loadWeather, which either fetches weather for the
 * chosen city or asks the weather client to find a city by location. All state is static and
 * shared: one bitmap and canvas, the load state, the last city id and the battery level.
 */
package app.theme.lonely.love.us.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Locale;

import shu.ClockTextFormatter;
import shu.ScreenUtil;
import shu.FontLoader;
import shu.ClockIntentFactory;
import shu.WeatherManager;
import shu.WeatherIconRes;
import shu.WeatherTextRes;
import shu.WeatherSettings;
import shu.WidgetAlarms;
import shu.CitySearchListener;
import shu.CurrentWeatherListener;
import shu.ForecastListener;

/**
 * Every field and most methods are static, so state lasts for the process and is shared by each
 * provider object the system creates for a broadcast and by the static entry points called from
 * other classes.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * drawContent reads this only when no current weather is cached. FAILED and UNKOWN show the
     * no-data text, LOADDING shows the loading text and NOPROVIDER shows the no-location text. Any
     * other value leaves the message empty.
     */
    public static enum  LoadState{
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }

    /**
     * Created once by buildLayout and reused for every later layout. It stays null if the factory
     * returns null.
     */
    private static PendingIntent clockIntent;//触发事件;
    /**
     * A single frame that every render reuses. renderBitmap creates it on first use and
     * releaseBitmaps recycles it.
     */
    private static Bitmap bitmap;//底图;
    /**
     * Wraps bitmap, so it has to be rebuilt whenever bitmap is. That is why releaseBitmaps clears
     * both.
     */
    private static Canvas canvas;//画布;
    /**
     * Set after the first attempt to create clockIntent even when that attempt returned null, so
     * the factory runs at most once per process.
     */
    private static boolean intentReady = false;//点击事件已初始化
    /**
     * Screens wider than 1000 px get a base of 600, all others get 500.
     */
    private static final float baseWidth = ScreenUtil.getScreenWidth()>1000 ? 600 : 500;
    /**
     * This is the same width test as baseWidth with the branches swapped, so for the same screen
     * width baseHeight equals baseWidth and aspectRatio is 1.
     */
    private static final float baseHeight = ScreenUtil.getScreenWidth() <= 1000 ? 500 : 600;
    private static final float aspectRatio = baseHeight / baseWidth;
    /**
     * The share of a 1080-px-wide screen the widget covers, for example 500/1080 ≈ 0.463 on
     * narrower screens.
     */
    private static final float scale = baseWidth / 1080f;
    /**
     * The scaled screen width, capped at the base. A 720-px screen gives min(333, 500) = 333, and
     * a 1440-px screen gives min(about 800, 600) = 600.
     */
    private static final int widthPx = Math.min((int) (ScreenUtil.getScreenWidth() * scale), (int) (baseWidth));
    /**
     * With aspectRatio 1 the drawing area is square, for example 333 × 333 on the 720-px screen.
     */
    private static final int heightPx = (int) (widthPx * aspectRatio);
    /**
     * A margin added on every side of the bitmap. widthPx and heightPx describe only the inner
     * area.
     */
    private static final int padding = ScreenUtil.dpToPx(8);

    /**
     * The city id the last layout was built for. buildViews compares the current setting with it
     * to spot a city change and force a weather load.
     */
    private static String lastLocation = "";//位置
    //时间
    private static boolean is12Hour = false;//是否12小时制
    private static String[] dayNames = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};//星期
    //天气数据
    private static LoadState loadState = LoadState.UNKOWN;//模块加载状态
    /**
     * Compared with the unit string from WeatherSettings to choose which mode convertTemp runs in.
     */
    private static String celsiusUnit = "C";//摄氏度单位
    private static String fahrenheitUnit = "F";//华氏度单位

    /**
     * Goes through buildViews, so a changed city still updates lastLocation and may start a load.
     * The views are only returned, not pushed; the caller must send them on, for example through
     * updateWidget.
     */
    public static RemoteViews getViews(Context context) {
        return buildViews(context);
    }

    /**
     * Only stores the state; the widget is not redrawn until a refresh method runs. Returning the
     * argument lets a caller assign and use it in one expression.
     */
    public static LoadState setLoadState(LoadState newLoadState) {
        loadState = newLoadState;
        return newLoadState;
    }

    /**
     * Replaces the views of every instance of this provider, not of a single widget id.
     */
    public static void updateWidget(Context context, RemoteViews views) {
        pushViews(context, views);
    }

    /**
     * Skips the LOADDING guard in loadWeather, so it sends requests even while another load is in
     * progress.
     */
    public static void refreshWeather(Context context, String cityId) {
        fetchWeather(context, cityId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }


    @Override
    public void onEnabled(Context context) {
        WidgetService.start(context);
        WidgetAlarms.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        releaseBitmaps();
        WidgetAlarms.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    //电池
    public static int batteryLevel;

    /**
     * Calls buildLayout directly, skipping the city check in buildViews. Passing timeChanged as
     * true forces loadWeather from configureFormats.
     */
    public static void updateWithBattery(Context context, boolean timeChanged, int level) {
        batteryLevel = level;
        RemoteViews views = buildLayout(context, timeChanged);
        pushViews(context, views);
    }

    /**
     * Unlike updateWithBattery, this starts a weather reload only when buildViews sees the city
     * setting change.
     */
    public static void updateBattery(Context context, int level) {
        batteryLevel = level;
        RemoteViews views = buildViews(context);
        pushViews(context, views);
    }

    // 更新 Widget
    public static void refreshWidget(Context context) {
        // loadWeather calls this to show a load-state change such as NOPROVIDER right away.
        RemoteViews views = buildViews(context);
        pushViews(context, views);
    }

    private static void releaseBitmaps() {
        // The isRecycled check stops a second call from recycling the same frame twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // canvas still refers to the old bitmap, so it is cleared too. Otherwise renderBitmap
        // would keep the old canvas and draw into the recycled bitmap.
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * The order matters: configureFormats must set the clock formats and is12Hour before
     * renderBitmap draws with them.
     */
    private static RemoteViews buildLayout(Context context, boolean timeChanged) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_3);
        configureFormats(context, timeChanged);
        views.setImageViewBitmap(R.id.widget_3, renderBitmap(context));
        if (!intentReady) {
            clockIntent = ClockIntentFactory.createClockIntent(context);
            intentReady = true;
        }
        // If the factory returned null, the clock area gets no click action and no retry happens,
        // because intentReady is already true.
        if (clockIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock_3, clockIntent);
        }
        // A new PendingIntent is built for each layout, unlike the clock intent, which is cached.
        views.setOnClickPendingIntent(R.id.widget_weather_3, createClickIntent(context));
        return views;
    }

    private static RemoteViews buildViews(Context context) {
        // The city id comes from the stored location setting. It is empty when no city is chosen,
        // and loadWeather then falls back to a location search.
        String cityId = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
        RemoteViews views;
        // No change is seen when both values are empty or when the stored id matches. Any other
        // case, such as moving from an empty id to a city id or switching between two ids, records
        // the new id and passes timeChanged as true, which starts a weather load.
        if ((TextUtils.isEmpty(cityId) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(cityId)) {
            views = buildLayout(context, false);
        } else {
            lastLocation = cityId;
            views = buildLayout(context, true);
        }
        return views;
    }

    /**
     * The 12/24-hour choice follows the system setting. CN uses numeric year/month/day with
     * Chinese suffixes and the full weekday name; other countries use short month and weekday
     * names.
     */
    private static void configureFormats(Context context, boolean timeChanged) {
        // Follows the system 12/24-hour setting. "HH" gives 00–23 and "hh" gives 01–12.
        if (DateFormat.is24HourFormat(context)) {
            ClockTextFormatter.getInstance().setTimeFormat("HH", "mm");
            is12Hour = false;
        } else {
            ClockTextFormatter.getInstance().setTimeFormat("hh", "mm");
            is12Hour = true;
        }
        String country = Locale.getDefault().getCountry();
        // Only the country code is checked, so any language setting with country CN gets the
        // numeric date with Chinese suffixes.
        if (country.equals("CN")) {
            ClockTextFormatter.getInstance().setDateFormat("MM月", "dd日", "yyyy年");
            ClockTextFormatter.getInstance().setWeekFormat("EEEE", Locale.getDefault());
        } else {
            ClockTextFormatter.getInstance().setDateFormat("MMM", "dd", "yyyy");
            ClockTextFormatter.getInstance().setWeekFormat("EEE", Locale.getDefault());
        }
        // Called after both format setters, so the refresh sees the formats just chosen.
        ClockTextFormatter.getInstance().refresh(context);
        // A load starts on the first run (no weather and state UNKOWN) or when the caller passes
        // timeChanged. Once the state is FAILED or NOPROVIDER with no weather cached, only
        // timeChanged starts another load from here.
        if ((WeatherManager.getInstance(context).getCurrentWeather() == null && loadState == LoadState.UNKOWN) || timeChanged) {
            loadWeather(context);
        }
    }

    private static Bitmap renderBitmap(Context context) {
        // Size is the inner area plus padding on each side, for example (333 + 2 × padding) on
        // both axes for a 720-px screen.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(widthPx + padding * 2, heightPx + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        // The frame is reused, so it is cleared before every redraw; otherwise the previous texts
        // would show through the new ones.
        bitmap.eraseColor(Color.TRANSPARENT);
        // drawContent and drawBattery draw through the static canvas, so it must exist by this
        // point.
        drawContent(context);
        return bitmap;
    }

    private static void drawContent(Context context) {
        //获取国家/地区
        String country = Locale.getDefault().getCountry();
        // One Paint is reused and reset for each element. Each block sets its own alignment, size
        // and color before drawing.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Bitmap fontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_font);
        Matrix bitmapMatrix = new Matrix();
        // An identity scale, so bg_bitmap keeps the decoded size. All positions below are
        // fractions of that size.
        bitmapMatrix.postScale(1f,1f);
        Bitmap bg_bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), bitmapMatrix, true);
        int bitmapWidth = bg_bitmap.getWidth();
        int bitmapHeight = bg_bitmap.getHeight();
        // Centers the background in the inner area. For example, widthPx 600 with a 500-px
        // background gives left = padding + 50. Every later x and y is a percentage of the
        // background size added to left and top.
        int left = padding + (widthPx - bitmapWidth)/2;
        int top  = padding + (heightPx - bitmapHeight)/2;
        canvas.drawBitmap(bg_bitmap, left, top, textPaint);
        // Drawn at the same point (60%, 35%) where drawBattery later places the battery icon, so
        // the icon ends up on top of it.
        canvas.drawBitmap(fontBitmap, (int)(bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        //时间
        String hour_apm = ClockTextFormatter.getInstance().getAmPm();
        String hour_hh = ClockTextFormatter.getInstance().getHour();
        String hour_mm = ClockTextFormatter.getInstance().getMinute();
        String date_yy = ClockTextFormatter.getInstance().getYear();
        String date_dd = ClockTextFormatter.getInstance().getDay();
        String date_mm = ClockTextFormatter.getInstance().getMonth();
        String date_day = ClockTextFormatter.getInstance().getWeekday();
        Rect bound = new Rect();

        // Drawn only when both parts are present. Hour "09" and minute "30" give "09:30", centered
        // at 45% of the width with its baseline at 20% of the height.
        if (!TextUtils.isEmpty(hour_hh)&&!TextUtils.isEmpty(hour_mm)){
            hour_hh+=":";
            String hour_str=hour_hh+hour_mm;
            textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.hour_font_type_3)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.hour_font_color_3));
            textPaint.getTextBounds(hour_str, 0, hour_str.length(), bound);
            canvas.drawText(hour_str,(int)(bitmapWidth*45/100f)+left,(int)(bitmapHeight*20/100f)+top,textPaint);
        }

        // AM/PM appears only in 12-hour mode, uppercased so that "pm" shows as "PM".
        if (is12Hour&&!TextUtils.isEmpty(hour_apm)){
            hour_apm=hour_apm.toUpperCase();
            textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.pm_font_type_3)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.pm_font_color_3));
            textPaint.getTextBounds(hour_apm, 0, hour_apm.length(), bound);
            canvas.drawText(hour_apm,(int)(bitmapWidth*32/100f)+left,(int)(bitmapHeight*30/100f)+top,textPaint);
        }

        if (!TextUtils.isEmpty(date_mm)&&!TextUtils.isEmpty(date_dd)&&!TextUtils.isEmpty(date_yy)){
            String date_str;
            // For CN the year, month and day strings, which already carry their suffixes, are
            // joined directly. The new Paint drops the custom typeface, so this text uses the
            // default one. Other countries join month, day and year with commas in the custom date
            // font.
            if (country.equals("CN")){
                date_str=date_yy+date_mm+date_dd;
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }else{
                date_str=date_mm+","+date_dd+","+date_yy;
                textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.date_font_type_3)));
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.date_font_color_3));
            textPaint.getTextBounds(date_str, 0, date_str.length(), bound);
            canvas.drawText(date_str,(int)(bitmapWidth*65/100f)+left,(int)(bitmapHeight*96/100f)+top,textPaint);
        }

        // The weekday sets its own typeface again, so it uses the week font even after the CN
        // branch replaced the Paint.
        if (!TextUtils.isEmpty(date_day)){
            textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.week_font_type_3)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.week_font_color_3));
            textPaint.getTextBounds(date_day, 0, date_day.length(), bound);
            canvas.drawText(date_day,(int)(bitmapWidth*65/100f)+left,(int)(bitmapHeight*77/100f)+top,textPaint);
        }


        //天气
        CurrentWeather weather = WeatherManager.getInstance(context).getCurrentWeather();
        // With cached weather, the icon, condition text and temperature are drawn. Without it,
        // only the load-state message is drawn.
        if (weather != null) {
            // Both the icon and the text resource are chosen from the current condition together
            // with its weather id.
            int icon_res = WeatherIconRes.getIconRes(weather.weather.currentCondition.getCondition(), weather.weather.currentCondition.getWeatherId());
            int text_res = WeatherTextRes.getTextRes(weather.weather.currentCondition.getCondition(), weather.weather.currentCondition.getWeatherId());
            //天气图片
            Bitmap icon_bitmap = BitmapFactory.decodeResource(context.getResources(), icon_res);
            int icon_bitmap_width = icon_bitmap.getWidth();
            int icon_bitmap_height = icon_bitmap.getHeight();
            Matrix icon_bitmapMatrix = new Matrix();
            // Halves the icon, so a 200 × 200 image becomes 100 × 100 with its top-left corner at
            // 13% and 46% of the background.
            icon_bitmapMatrix.postScale(0.5f,0.5f);
            Bitmap newIcon_bitmap = Bitmap.createBitmap(icon_bitmap, 0, 0, icon_bitmap_width, icon_bitmap_height, icon_bitmapMatrix, true);
            canvas.drawBitmap(newIcon_bitmap, (int)(bitmapWidth*13/100f)+left, (int)(bitmapHeight*46/100f)+top,textPaint);
            //天气信息
            String weather_str =context.getResources().getString(text_res);
            if (!TextUtils.isEmpty(weather_str)){
                textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.weather_font_type_3)));
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(context.getResources().getDimension(R.dimen.weather_font_size_3));
                textPaint.setColor(context.getResources().getColor(R.color.weather_font_color_3));
                textPaint.getTextBounds(weather_str, 0, weather_str.length(), bound);
                canvas.drawText(weather_str,(int)(bitmapWidth*55/100f)+left,(int)(bitmapHeight*60/100f)+top,textPaint);
            }
            //温度
            String temp_unit =WeatherSettings.getTempUnit(context.getContentResolver());
            WeatherSettings.getLocation(context.getContentResolver());
            String temp_level ="";
            // The float is cut to an int before conversion, so 71.8 becomes 71. The conversion
            // mode is true only when the unit setting equals celsiusUnit.
            float temp_num = weather.weather.temperature.getTemp();
            if (temp_unit.equals(celsiusUnit)){
                temp_level = WeatherSettings.convertTemp((int) temp_num,true)+"";
            }else{
                temp_level = WeatherSettings.convertTemp((int) temp_num,false)+"";
            }
            // The degree sign and unit are appended, giving for example "22°C".
            temp_level+="°"+temp_unit;
            if (!TextUtils.isEmpty(temp_level)){
                // As with the date, CN uses a fresh Paint, so the temperature is drawn in the
                // default typeface.
                if (country.equals("CN")){
                    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }else{
                    textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.temp_font_type_3)));
                }
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_3));
                textPaint.setColor(context.getResources().getColor(R.color.temp_font_color_3));
                textPaint.getTextBounds(temp_level, 0, temp_level.length(), bound);
                canvas.drawText(temp_level,(int)(bitmapWidth*50/100f)+left,(int)(bitmapHeight*50/100f)+top,textPaint);
            }

        } else {
            //天气状态
            String load_str="";
            textPaint.setTypeface(FontLoader.getTypeface(context,context.getResources().getString(R.string.loading_font_type_3)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.loading_font_color_3));
            // A state outside these three branches leaves load_str empty, so nothing is drawn.
            if (loadState == LoadState.FAILED||loadState == LoadState.UNKOWN){
                load_str=context.getResources().getString(R.string.weather_no_data_1);
            }else if (loadState == LoadState.LOADDING){
                load_str=context.getResources().getString(R.string.text_loading);
            }else if (loadState == LoadState.NOPROVIDER){
                load_str=context.getResources().getString(R.string.weather_no_location);
            }
            textPaint.getTextBounds(load_str, 0, load_str.length(), bound);
            // Centered at 20% of the width, to the left of where the weather text appears when
            // data exists.
            canvas.drawText(load_str,(int)(bitmapWidth*20/100f)+left,(int)(bitmapHeight*55/100f)+top,textPaint);
        }

        //电池
        drawBattery(context);
    }

    /**
     * Works out the same background geometry as drawContent from widget_bg_3, so the battery lines
     * up with the rest of the frame. It draws on the static canvas, so renderBitmap must already
     * have created it.
     */
    public static void drawBattery(Context context){
        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.postScale(1f,1f);
        Bitmap bg_bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), bitmapMatrix, true);
        //画电池
        Bitmap battery_10 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_10);
        Bitmap battery_20 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_20);
        Bitmap battery_30 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_30);
        Bitmap battery_40 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_40);
        Bitmap battery_50 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_50);
        Bitmap battery_60 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_60);
        Bitmap battery_70 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_70);
        Bitmap battery_80 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_80);
        Bitmap battery_90 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_90);
        Bitmap battery_100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_100);
        Bitmap battery_10_bitmap = Bitmap.createBitmap(battery_10, 0, 0, battery_10.getWidth(), battery_10.getHeight(), bitmapMatrix, true);
        Bitmap battery_20_bitmap = Bitmap.createBitmap(battery_20, 0, 0, battery_20.getWidth(), battery_20.getHeight(), bitmapMatrix, true);
        Bitmap battery_30_bitmap = Bitmap.createBitmap(battery_30, 0, 0, battery_30.getWidth(), battery_30.getHeight(), bitmapMatrix, true);
        Bitmap battery_40_bitmap = Bitmap.createBitmap(battery_40, 0, 0, battery_40.getWidth(), battery_40.getHeight(), bitmapMatrix, true);
        Bitmap battery_50_bitmap = Bitmap.createBitmap(battery_50, 0, 0, battery_50.getWidth(), battery_50.getHeight(), bitmapMatrix, true);
        Bitmap battery_60_bitmap = Bitmap.createBitmap(battery_60, 0, 0, battery_60.getWidth(), battery_60.getHeight(), bitmapMatrix, true);
        Bitmap battery_70_bitmap = Bitmap.createBitmap(battery_70, 0, 0, battery_70.getWidth(), battery_70.getHeight(), bitmapMatrix, true);
        Bitmap battery_80_bitmap = Bitmap.createBitmap(battery_80, 0, 0, battery_80.getWidth(), battery_80.getHeight(), bitmapMatrix, true);
        Bitmap battery_90_bitmap = Bitmap.createBitmap(battery_90, 0, 0, battery_90.getWidth(), battery_90.getHeight(), bitmapMatrix, true);
        Bitmap battery_100_bitmap = Bitmap.createBitmap(battery_100, 0, 0, battery_100.getWidth(), battery_100.getHeight(), bitmapMatrix, true);
        int bitmapWidth = bg_bitmap.getWidth();
        int bitmapHeight = bg_bitmap.getHeight();
        int left = padding + (widthPx - bitmapWidth)/2;
        int top  = padding + (heightPx - bitmapHeight)/2;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The label appears only for positive levels. 55 gives "55%", centered at 77% of the width
        // with its baseline at mid-height.
        if (batteryLevel>0){
            String battery_show = batteryLevel + "%";
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.battery_font_color_3));
            canvas.drawText(battery_show, (int)(bitmapWidth*77/100f)+left,(int)(bitmapHeight*50/100f)+top, textPaint);
        }
        // Levels fall into buckets of ten that include their upper bound. Any level up to 10,
        // including 0 and negatives, uses battery_10; 55 falls in (50, 60] and uses battery_60;
        // 100 uses battery_100. A level above 100 matches no bucket, so no icon is drawn.
        if (batteryLevel<=10){
            canvas.drawBitmap(battery_10_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>10&&batteryLevel<=20){
            canvas.drawBitmap(battery_20_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>20&&batteryLevel<=30){
            canvas.drawBitmap(battery_30_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>30&&batteryLevel<=40){
            canvas.drawBitmap(battery_40_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>40&&batteryLevel<=50){
            canvas.drawBitmap(battery_50_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>50&&batteryLevel<=60){
            canvas.drawBitmap(battery_60_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>60&&batteryLevel<=70){
            canvas.drawBitmap(battery_70_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>70&&batteryLevel<=80){
            canvas.drawBitmap(battery_80_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>80&&batteryLevel<=90){
            canvas.drawBitmap(battery_90_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
        if (batteryLevel>90&&batteryLevel<=100){
            canvas.drawBitmap(battery_100_bitmap, (bitmapWidth*60/100f)+left, (int)(bitmapHeight*35/100f)+top,textPaint);
        }
    }

    // 加载天气数据
    public static void loadWeather(Context context) {
        // LOADDING is set before buildViews because buildViews can reach configureFormats, which
        // calls loadWeather again. This guard stops that nested call.
        if (loadState!=LoadState.LOADDING){
            loadState = LoadState.LOADDING;
            buildViews(context);
            PreferenceManager.getDefaultSharedPreferences(context);
            String cityId = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
            // With no fixed city the location is used instead, which needs a location provider.
            if (TextUtils.isEmpty(cityId)) {
                String provider = WeatherSettings.getLocationProvider(context);
                // With no provider the NOPROVIDER message is drawn and pushed right away.
                if (provider == null) {
                    loadState = LoadState.NOPROVIDER;
                    buildViews(context);
                    refreshWidget(context);
                } else {
                    WeatherClient client = WeatherManager.getInstance(context).getClient();
                    if (client != null) {
                        try {
                            // The search result goes to CitySearchListener; this method does not
                            // wait for it.
                            client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CitySearchListener(context));
                        } catch (LocationProviderNotFoundException | SecurityException e) {
                            loadState = LoadState.FAILED;
                            RemoteViews views = buildViews(context);
                            pushViews(context, views);
                        }
                    } else {
                        loadState = LoadState.FAILED;
                        RemoteViews views = buildViews(context);
                        pushViews(context, views);
                    }
                }
            } else {
                // With a known city the weather is fetched directly. Nothing in this method sets
                // loadState back from LOADDING afterwards.
                fetchWeather(context, cityId);
            }
        }

    }

    /**
     * Applies its settings to the client config, passes that config back, then sends the
     * current-conditions and forecast requests for the same city. The results go to
     * CurrentWeatherListener and ForecastListener.
     */
    private static void fetchWeather(Context context, String cityId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        sharedPref.getString(context.getString(R.string.pref_key_temp_unit), "F");
        // Asks for three results and three forecast days.
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        // The config is applied before the requests are built, so both calls use it.
        client.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(cityId);
        client.getCurrentCondition(request, new CurrentWeatherListener(context));
        client.getForecastWeather(request, new ForecastListener(context));
    }

    private static void pushViews(Context context, RemoteViews views) {
        // Using a ComponentName instead of widget ids sends the same views to every instance of
        // this provider.
        ComponentName componentName = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }

    private static PendingIntent createClickIntent(Context context) {
        // Tapping the weather area opens WeatherActivity. With request code 0 and no flags,
        // repeated calls with this same intent resolve to the same pending intent.
        Intent clickIntent = new Intent(context, WeatherActivity.class);
        return PendingIntent.getActivity(context, 0, clickIntent, 0);
    }
}
