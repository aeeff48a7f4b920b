/*
 * Draws a home-screen widget as one bitmap holding the background, clock, date, current weather or
 * a load-status message, and battery level, then pushes it through RemoteViews to every instance
 * of this provider. Redraws go through buildViews, which forces a weather reload when the saved
 * location id changes. They then go through createViews, which refreshes time and date formats,
 * may start a load, renders into a static bitmap and canvas reused across calls, and attaches
 * click intents. loadWeather resolves a location id, or searches by device location when none is
 * saved, and requestWeather configures the client and starts current-condition and forecast
 * requests. All state is static and shared, and loadState links loading to what is drawn.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import common.CitySearchCallback;
import common.ClockIntentHelper;
import common.CurrentConditionCallback;
import common.DateTimeInfo;
import common.FontUtils;
import common.ForecastCallback;
import common.ScreenUtils;
import common.UpdateScheduler;
import common.WeatherDescriptions;
import common.WeatherIcons;
import common.WeatherManager;
import common.WeatherSettings;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {
	/**
	 * Created at most once per process: clockIntentReady records that creation was tried, so a
	 * null result is not retried and the clock area just gets no click handler.
	 */
	private static PendingIntent clockIntent = null;
	private static boolean clockIntentReady = false;
	/**
	 * Sizes are fixed at class load: the widget is a 524 dp square, enlarged to 120% when
	 * ScreenUtils.getScreenWidth() exceeds 1080, so a 1000 px base would become 1200 px.
	 */
	private static final float REFERENCE_WIDTH = ScreenUtils.dpToPx(1080.0F);
	private static final float BASE_WIDTH = ScreenUtils.dpToPx(524.0F), BASE_HEIGHT = ScreenUtils.dpToPx(524.0F);
	private static final float WIDGET_WIDTH = ScreenUtils.getScreenWidth() > 1080 ? (BASE_WIDTH * 120f / 100f) : BASE_WIDTH;
	private static final float WIDGET_HEIGHT = ScreenUtils.getScreenWidth() > 1080 ? (BASE_HEIGHT * 120f / 100f) : BASE_HEIGHT;
	/**
	 * BASE_WIDTH and BASE_HEIGHT are equal, so this ratio is 1 and BITMAP_HEIGHT always equals
	 * BITMAP_WIDTH.
	 */
	private static final float HEIGHT_WIDTH_RATIO = WIDGET_HEIGHT / WIDGET_WIDTH;
	private static final float SCALE_FACTOR = WIDGET_WIDTH / REFERENCE_WIDTH;
	/**
	 * Screen width scaled by the widget-to-reference ratio, capped at the widget width; this is
	 * the drawing area inside the padding.
	 */
	private static final int BITMAP_WIDTH = Math.min((int) (ScreenUtils.getScreenWidth() * SCALE_FACTOR), (int) WIDGET_WIDTH);
	private static final int BITMAP_HEIGHT = (int) (BITMAP_WIDTH * HEIGHT_WIDTH_RATIO);
	/**
	 * Margin added on every side; renderBitmap allocates BITMAP_WIDTH + 2 * PADDING by
	 * BITMAP_HEIGHT + 2 * PADDING.
	 */
	private static final int PADDING = ScreenUtils.dpToPx(10.0F);
	/**
	 * Location id seen by the previous buildViews call; starting empty means an unset location
	 * does not force a reload on the first draw.
	 */
	private static String lastLocationId = "";
	/**
	 * One bitmap and canvas shared by every render and every widget instance; onDisabled releases
	 * them and renderBitmap recreates them lazily.
	 */
	private static Bitmap widgetBitmap = null;
	private static Canvas widgetCanvas = null;
	/**
	 * Set by updateFormats and read by drawContent to decide whether and where am/pm is drawn.
	 */
	private static boolean is12Hour = false;
	private static String[] weekNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	/**
	 * Design-grid sizes: drawContent scales offsets such as 43 or 260 by height / BASE_HEIGHT_DP
	 * or width / BASE_WIDTH_DP to place text on the actual background.
	 */
	private static final int BASE_WIDTH_DP = ScreenUtils.pxToDp(BASE_WIDTH);
	private static final int BASE_HEIGHT_DP = ScreenUtils.pxToDp(BASE_HEIGHT);
	/**
	 * Compared with the stored unit to tell convertTemperature whether Celsius is wanted.
	 */
	private static String celsiusUnit = "C";
	private static String fahrenheitUnit = "F";
	/**
	 * Percentage shown by drawBattery; zero or below hides both the text and the bar.
	 */
	public static int batteryLevel = 0;

	/**
	 * Gates reloads in updateFormats and loadWeather, and picks the placeholder message drawn when
	 * no weather is cached.
	 */
	private static LoadState loadState = LoadState.UNKOWN;

	public enum LoadState {
		UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER
	}

	/**
	 * Runs the location-change check but does not push; callers pass the result to updateWidget.
	 */
	public static RemoteViews getViews(Context context) {
		return buildViews(context);
	}

	/**
	 * Returns the new state so callers can set and test it in one expression; it triggers no
	 * redraw.
	 */
	public static LoadState setLoadState(LoadState state) {
		loadState = state;
		return loadState;
	}

	public static void updateWidget(Context context, RemoteViews views) {
		pushViews(context, views);
	}

	/**
	 * Goes straight to requestWeather, skipping the LOADDING guard, the state change and the
	 * location lookup done by loadWeather.
	 */
	public static void updateWeather(Context context, String location) {
		requestWeather(context, location);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds are not needed, since pushViews updates every instance at once.
		WidgetService.update(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
	}

	@Override
	public void onEnabled(Context context) {
		WidgetService.start(context);
		UpdateScheduler.start(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Runs when the last instance is removed: the shared bitmap is recycled and both it and
		// its canvas are cleared, so a later renderBitmap allocates a fresh pair instead of
		// drawing into a recycled bitmap.
		if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
			widgetBitmap.recycle();
			widgetBitmap = null;
		}
		if (widgetCanvas != null) {
			widgetCanvas = null;
		}
		UpdateScheduler.stop(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	/**
	 * Bypasses the location check in buildViews; isForced is passed on, so the caller decides
	 * whether weather is reloaded.
	 */
	public static void updateWithBattery(Context context, boolean isForced, int batteryPercent) {
		batteryLevel = batteryPercent;
		pushViews(context, createViews(context, isForced));
	}

	public static void updateBatteryLevel(Context context, int level) {
		batteryLevel = level;
		pushViews(context, buildViews(context));
	}

	public static void refresh(Context context) {
		pushViews(context, buildViews(context));
	}

	private static RemoteViews createViews(Context context, boolean isForced) {
		// updateFormats runs before renderBitmap so DateTimeInfo holds the current time and
		// formats when drawContent reads them.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_2);
		updateFormats(context, isForced);
		views.setImageViewBitmap(R.id.widget_2, renderBitmap(context));
		if (!clockIntentReady) {
			clockIntent = ClockIntentHelper.createClockIntent(context);
			clockIntentReady = true;
		}
		if (clockIntent != null)
			views.setOnClickPendingIntent(R.id.widget_clock_2, clockIntent);
		// A tap on the weather area opens WeatherActivity; this intent is rebuilt on every call,
		// unlike the cached clock intent.
		views.setOnClickPendingIntent(R.id.widget_weather_2, createClickIntent(context));
		return views;
	}

	private static RemoteViews buildViews(Context context) {
        String id = WeatherLocationPreference.parseLocationId(
                WeatherSettings.getLocation(context.getContentResolver()));
		RemoteViews views = null;
		// A changed location forces a weather reload
		if((!TextUtils.isEmpty(id)|| !TextUtils.isEmpty(lastLocationId) )&& !lastLocationId.equals(id)){
			lastLocationId = id;
			views = createViews(context, true);
		} else {
			views = createViews(context, false);
		}
		return views;
	}

	/**
	 * 24-hour or 12-hour patterns follow the system setting; CN gets a numeric month and full
	 * English weekday, other countries an abbreviated month and weekday in the default locale.
	 */
	private static void updateFormats(Context context, boolean isForced) {
		if (DateFormat.is24HourFormat(context)) {
			DateTimeInfo.getInstance().setTimeFormat("HH", "mm");
			is12Hour = false;
		} else {
			DateTimeInfo.getInstance().setTimeFormat("hh", "mm");
			is12Hour = true;
		}
		String country = Locale.getDefault().getCountry();

		if (country.equals("CN")) {
			DateTimeInfo.getInstance().setDateFormat("MM", "dd", "yyyy");
			DateTimeInfo.getInstance().setWeekFormat("EEEE", Locale.ENGLISH);
		} else {
			DateTimeInfo.getInstance().setDateFormat("MMM", "dd", "yyyy");
			DateTimeInfo.getInstance().setWeekFormat("EEE",Locale.getDefault());
		}
		// Must follow the format setters so the stored hour, date and week strings use the new
		// patterns.
		DateTimeInfo.getInstance().update(context);
		CurrentWeather weather = WeatherManager.getInstance(context).getCurrentWeather();
		// Loads only when nothing is cached and no load has been tried (UNKOWN), or when forced;
		// in any other state it waits for a forced call such as a location change.
		if ((weather == null && loadState == LoadState.UNKOWN) || isForced) {
			loadWeather(context);
		}
	}

	private static Bitmap renderBitmap(Context context) {
		// Allocated once and reused; erasing to transparent each time keeps the previous frame
		// from showing through.
		if (widgetBitmap == null) {
			widgetBitmap = Bitmap.createBitmap(BITMAP_WIDTH + PADDING * 2, BITMAP_HEIGHT + PADDING * 2, Bitmap.Config.ARGB_8888);
		}
		if (widgetCanvas == null) {
			widgetCanvas = new Canvas(widgetBitmap);
		}
		widgetBitmap.eraseColor(Color.TRANSPARENT);
		drawContent(context);
		return widgetBitmap;
	}

	/**
	 * Draws onto widgetCanvas, so renderBitmap must have created it. Positions are relative to the
	 * background: left and top center it in the padded area, e.g. PADDING 20, BITMAP_WIDTH 600 and
	 * a 500 px background give left = 20 + 50 = 70.
	 */
	private static void drawContent(Context context) {
		String country = Locale.getDefault().getCountry();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget2_font);
		Matrix matrix = new Matrix();
		// A 1 by 1 scale leaves the size unchanged, so width and height are the background's own.
		matrix.postScale(1, 1);
		Bitmap resizedBitmap = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
		int width = resizedBitmap.getWidth();
		int height = resizedBitmap.getHeight();
		int left = PADDING + (BITMAP_WIDTH - width) / 2;
		int top = PADDING + (BITMAP_HEIGHT - height) / 2;
		int centerX = PADDING + (BITMAP_WIDTH / 2);
		int centerY = PADDING + (BITMAP_HEIGHT / 2);
		widgetCanvas.drawBitmap(resizedBitmap, left, top, paint);
		// The font overlay sits 20% across and 50% down the background.
		widgetCanvas.drawBitmap(bitmap, left + (int) (width * 20 / 100f), top + (int) (height * 50 / 100f), paint);

		String ampm = DateTimeInfo.getInstance().getAmPm();
		String hour = DateTimeInfo.getInstance().getHour();
		String minute = DateTimeInfo.getInstance().getMinute();
		String year = DateTimeInfo.getInstance().getYear();
		String date = DateTimeInfo.getInstance().getDate();
		String month = DateTimeInfo.getInstance().getMonth();
		String week = DateTimeInfo.getInstance().getWeek();
		Rect bounds = new Rect();
		String time = "";
		// Time needs both hour and minute; outside CN a 12-hour clock appends uppercase am/pm to
		// the same string.
		if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
			time = hour + ":" + minute;
			paint.setTypeface(FontUtils.getTypeface(context, context.getResources().getString(R.string.hour_font_type_2)));
			if (!country.equals("CN") && is12Hour && !TextUtils.isEmpty(ampm)) {
				time = hour + ":" + minute + ampm.toUpperCase();
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size_2));
			paint.setColor(context.getResources().getColor(R.color.hour_font_color_2));
			paint.getTextBounds(time, 0, time.length(), bounds);
			int textHeight = bounds.height();
			int x = left + (width - time.length()) / 2;
			// drawText takes the baseline, so text height is added to the scaled offset: with
			// height 500 and BASE_HEIGHT_DP 524, 500 * 43 / 524 = 41 in integer math, before the 5
			// dp gap.
			int y = top + (height * 43/BASE_HEIGHT_DP) + textHeight + ScreenUtils.dpToPx(5.0F);
			widgetCanvas.drawText(time, x, y, paint);
		}
		// CN with a 12-hour clock draws am/pm alone, left aligned 70% across and 38% down, with a
		// fresh paint and so the default typeface.
		if (country.equals("CN") && is12Hour && !TextUtils.isEmpty(ampm)) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size_2));
			paint.setColor(context.getResources().getColor(R.color.pm_font_color_2));
			paint.getTextBounds(ampm, 0, ampm.length(), bounds);
			int textHeight = bounds.height();
			int x = left + (int) (width * 70 / 100f);
			int y = top + (int) (height * 38 / 100f) + textHeight;
			widgetCanvas.drawText(ampm, x, y, paint);
		}

		if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(date) && !TextUtils.isEmpty(week) && !TextUtils.isEmpty(year)) {
			// The week value is the name of a string resource holding its localized text
			try {
				// If no string resource matches, the exception is printed and the raw week text is
				// drawn.
				int id = R.string.class.getField(week).getInt(null);
				week = context.getResources().getString(id);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			String date_time = "";
			// CN draws year/month/day with a fresh default paint; other countries draw e.g.
			// Mon.Jan,05. reusing the time paint with the date font.
			if (country.equals("CN")) {
				date_time = year + "/" + month + "/" + date;
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			}else{
				date_time = week + "." + month+","+date+".";
				paint.setTypeface(FontUtils.getTypeface(context, context.getResources().getString(R.string.date_font_type_2)));
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_2));
			paint.setColor(context.getResources().getColor(R.color.date_font_color_2));
			paint.getTextBounds(date_time, 0, date_time.length(), bounds);
			int textHeight = bounds.height();
			// Center aligned, so x is the midpoint: 98 grid units scaled by width / BASE_WIDTH_DP
			// plus 45 dp.
			int x = left + (width * 98/BASE_WIDTH_DP) + ScreenUtils.dpToPx(45.0F);
			int y = top + (height * 260 / BASE_HEIGHT_DP) + textHeight + ScreenUtils.dpToPx(6.0F);

            if (country.equals("CN")) {
                y = top + (height * 260 / BASE_HEIGHT_DP) + textHeight + ScreenUtils.dpToPx(6.0F);
            }
            widgetCanvas.drawText(date_time, x, y, paint);
		}
		// Uses whatever WeatherManager has cached; with none, the else branch shows the load state
		// instead.
		CurrentWeather weather = WeatherManager.getInstance(context).getCurrentWeather();
		if (weather != null) {
			int weatherIcon = WeatherIcons.getIcon(weather.weather.currentCondition.getCondition(), weather.weather.currentCondition.getWeatherId());
			int description = WeatherDescriptions.getDescription(weather.weather.currentCondition.getCondition(),weather.weather.currentCondition.getWeatherId());
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), weatherIcon);
			int weatherWidth = icon.getWidth();
			int weatherHeight = icon.getHeight();
			Matrix iconMatrix = new Matrix();
			// The icon, chosen like the description from condition and weather id, shrinks to 40%
			// and sits 20% across and 67% down.
			iconMatrix.postScale(0.4f, 0.4f);
			Bitmap scaledIcon = Bitmap.createBitmap(icon, 0, 0, weatherWidth, weatherHeight, iconMatrix, true);
			widgetCanvas.drawBitmap(scaledIcon, left + (int) (width * 20 / 100f), top + (int) (height * 67 / 100f), paint);

			String weather_str = context.getResources().getString(description);
			if (!TextUtils.isEmpty(weather_str)) {
				paint.setTypeface(FontUtils.getTypeface(context, context.getResources().getString(R.string.weather_font_type_2)));
                // In CN the paint is replaced, dropping the typeface just set, so the text uses
                // the default font.
                if (country.equals("CN")) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(context.getResources().getDimension(R.dimen.weather_font_size_2));
				paint.setColor(context.getResources().getColor(R.color.weather_font_color_2));
				paint.getTextBounds(weather_str, 0, weather_str.length(), bounds);
				int textHeight = bounds.height();
				int x = left + (width * 199/BASE_WIDTH_DP )+ ScreenUtils.dpToPx(1.0F);
				int y = top + (height * 378/BASE_HEIGHT_DP) + textHeight + ScreenUtils.dpToPx(5.0F);
				widgetCanvas.drawText(weather_str, x, y, paint);
			}
			String unit = WeatherSettings.getTemperatureUnit(context.getContentResolver());
			// Temperature is truncated to int before conversion; a converted 21 with unit C yields
			// 21°C, drawn at grid row 341 above the description at 378.
			String sTemp = WeatherSettings.convertTemperature((int) weather.weather.temperature.getTemp(), unit.equals(celsiusUnit)) + "\u00B0" + unit;
			if (!TextUtils.isEmpty(sTemp)) {
				paint.setTypeface(FontUtils.getTypeface(context, context.getResources().getString(R.string.temp_font_type_2)));
                if (country.equals("CN")) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_2));
				paint.setColor(context.getResources().getColor(R.color.temp_font_color_2));
				paint.getTextBounds(sTemp, 0, sTemp.length(), bounds);
				int textHeight = bounds.height();
				int x = left + (width * 199/BASE_WIDTH_DP )+ ScreenUtils.dpToPx(1.0F);
				int y = top + (height * 341 /BASE_HEIGHT_DP) + textHeight + ScreenUtils.dpToPx(5.0F);
				widgetCanvas.drawText(sTemp, x, y, paint);
			}
		} else {
			String strLoading = "";
			paint.setTypeface(FontUtils.getTypeface(context, context.getResources().getString(R.string.loading_font_type_2)));
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_2));
			paint.setColor(context.getResources().getColor(R.color.loading_font_color_2));
			// SUCESSED with no cached weather matches no branch, leaving the string empty so
			// nothing visible is drawn.
			if (loadState == LoadState.FAILED || loadState == LoadState.UNKOWN) {
				strLoading = context.getResources().getString(R.string.weather_no_data_1);
			} else if (loadState == LoadState.LOADDING) {
				strLoading = context.getResources().getString(R.string.text_loading);
			} else if (loadState == LoadState.NOPROVIDER) {
				strLoading = context.getResources().getString(R.string.weather_no_location);
			}
			paint.getTextBounds(strLoading, 0, strLoading.length(), bounds);
			int textHeight = bounds.height();
			int x = left + (width * 199 /BASE_WIDTH_DP )+ ScreenUtils.dpToPx(1.0F);
			int y = top + (height * 341 /BASE_HEIGHT_DP) + textHeight + ScreenUtils.dpToPx(5.0F);
			widgetCanvas.drawText(strLoading, x, y, paint);
		}
		// Drawn last so it lies over the rest.
		drawBattery(context);
	}

    /**
     * Decodes the background again only for its size, giving the same left and top as drawContent
     * so battery elements line up; widgetCanvas must already exist.
     */
    public static void drawBattery(Context context) {
        String country = Locale.getDefault().getCountry();
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);
        Bitmap resizedBitmap = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
        Bitmap battery = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery2_100);
        int width = resizedBitmap.getWidth();
        int height = resizedBitmap.getHeight();
        int left = PADDING + (BITMAP_WIDTH - width) / 2;
        int top = PADDING + (BITMAP_HEIGHT - height) / 2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        String battery_str = "";
        if(batteryLevel>0){
            battery_str = batteryLevel +"%";
            paint.setTypeface(FontUtils.getTypeface(context, context.getResources().getString(R.string.battery_font_type_2)));
            if (country.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.battery_font_color_2));
            paint.getTextBounds(battery_str, 0, battery_str.length(), bounds);
            int textHeight = bounds.height();
            int x = left + (width * 90/BASE_WIDTH_DP) + ScreenUtils.dpToPx(3.0F);
            int y = top + (height * 446/BASE_HEIGHT_DP) ;
            if (country.equals("CN")) {
                y = top + (height * 446/BASE_HEIGHT_DP)+textHeight+ ScreenUtils.dpToPx(7.0F) ;
            }else {
                y += textHeight + ScreenUtils.dpToPx(7.0F);
            }
            widgetCanvas.drawText(battery_str, x, y, paint);

            // Battery bar is stretched horizontally to the charge level
            Matrix barMatrix = new Matrix();
            // Example: level 50 halves the width of the full battery image; the bar sits 20%
            // across and 85% down, raised by 0.5 dp.
            barMatrix.postScale(batteryLevel /100f, 1);
            Bitmap bar = Bitmap.createBitmap(battery, 0, 0, battery.getWidth(), battery.getHeight(), barMatrix, true);
            widgetCanvas.drawBitmap(bar, left + width * 20 / 100f, top + (int) (height * 85 / 100f)-ScreenUtils.dpToPx(0.5f), paint);
        }
    }

	public static void loadWeather(Context context) {
		// LOADDING must be set before buildViews: buildViews reaches updateFormats, which may call
		// loadWeather again, and this guard makes that nested call return at once.
		if (loadState == LoadState.LOADDING) {
			return;
		}
		loadState = LoadState.LOADDING;
		buildViews(context);
		String id = WeatherLocationPreference.parseLocationId(
                WeatherSettings.getLocation(context.getContentResolver()));
		// Without a saved id the device location is searched; no provider gives NOPROVIDER, while
		// a missing client, missing location provider or SecurityException gives FAILED, each
		// followed by a redraw.
		if (TextUtils.isEmpty(id)) {
			String provider = WeatherSettings.getLocationProvider(context);
			if (provider == null) {
				loadState = LoadState.NOPROVIDER;
				buildViews(context);
				refresh(context);
			} else {
				WeatherClient client = WeatherManager.getInstance(context).getClient();
				if (client != null) {
					try {
						client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CitySearchCallback(context));
					} catch (LocationProviderNotFoundException e) {
						loadState = LoadState.FAILED;
						pushViews(context, buildViews(context));
					} catch (SecurityException e) {
						loadState = LoadState.FAILED;
						pushViews(context, buildViews(context));
					}
				} else {
					loadState = LoadState.FAILED;
					pushViews(context, buildViews(context));
				}
			}
		} else {
			requestWeather(context, id);
		}
	}

	/**
	 * Sets FAILED only when there is no client; otherwise loadState is left as it was.
	 */
	private static void requestWeather(Context context, String id) {
		WeatherClient client = WeatherManager.getInstance(context).getClient();
		if (client == null) {
			loadState = LoadState.FAILED;
			pushViews(context, buildViews(context));
			return;
		}
		WeatherConfig config = WeatherManager.getInstance(context).getConfig();
		config.ApiKey = "YOUR_API_KEY";
		// The shared config is changed in place: at most 3 results, 3 forecast days and unit
		// system I, then both requests reuse one WeatherRequest.
		config.maxResult = 3;
		config.numDays = 3;
		config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
		client.updateWeatherConfig(config);
		WeatherRequest req = new WeatherRequest(id);
		client.getCurrentCondition(req, new CurrentConditionCallback(context));
		client.getForecastWeather(req, new ForecastCallback(context));
	}

	private static void pushViews(Context context, RemoteViews views) {
		// Targets the provider's ComponentName, so every widget instance receives the same views.
		ComponentName widget = new ComponentName(context, WeatherWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widget, views);
	}

	private static PendingIntent createClickIntent(Context context) {
		Intent intent = new Intent(context, WeatherActivity.class);
		return PendingIntent.getActivity(context,0, intent, 0);
	}

}
