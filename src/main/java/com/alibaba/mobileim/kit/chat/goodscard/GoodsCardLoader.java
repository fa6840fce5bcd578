/*
 * Renders a product card bitmap for a chat message off the UI thread. doInBackground passes the
 * single URL to fetchBitmap, which first tries a PNG cached on external storage under a hashed,
 * versioned key. On a miss it resolves a detail URL through the shared ItemMatcher, downloads that
 * JSON and its picture, and paints one of two card layouts, which are also saved back under the
 * same key. onPostExecute stores the result in the memory cache, refreshes the adapter or calls
 * the callback, and removes the URL from the static in-flight set that markLoading fills.
 */
package com.alibaba.mobileim.kit.chat.goodscard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.StatisticsWrapper;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.BitmapUtil;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.MemoryUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCardLoader extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "c";

    /**
     * Appended to the hashed URL to form the cache file name, so changing it makes PNGs saved
     * under the previous value unreachable.
     */
    public static final String CACHE_VERSION = "v0";

    /**
     * urls whose cards are currently being loaded
     */
    private static final Set<String> loadingUrls = new HashSet<String>(8);

    private ChatAdapter adapter;
    private LoadCallback callback;
    private MemoryUtil cache;
    /**
     * cacheKey and imageUrl are written by fetchBitmap on the background thread and read later by
     * onBitmapLoaded, so one instance serves exactly one URL.
     */
    private String cacheKey;
    private String imageUrl;
    /**
     * Shared by all loaders; loadConfig is called in both constructors and again at the start of
     * every fetch.
     */
    public final static ItemMatcher initializer = new ItemMatcher();

    private final static int TYPE_NORMAL = 1;
    /**
     * URLs starting with TRADE_PREFIX get TYPE_TRADE and are drawn by drawSimpleCard; every other
     * URL gets TYPE_NORMAL and is drawn by drawTradeCard.
     */
    private final static int TYPE_TRADE = 2;
    public final static String TRADE_PREFIX = "trade:";

    public interface LoadCallback {

        /**
         * May receive null when the card could not be loaded or built.
         */
        void onLoaded(Bitmap bitmap);

    }

    /**
     * Returns true if the URL is already in flight, so the caller can skip it. Otherwise it
     * records the URL and returns false. The entry stays until onBitmapLoaded removes it.
     */
    public static boolean markLoading(String url) {
        boolean loading = loadingUrls.contains(url);
        if (loading) {
//            loading is skipped
            return true;
        } else {
//            loading is started
            loadingUrls.add(url);
            return false;
        }
    }

    public GoodsCardLoader(MemoryUtil cache, ChatAdapter adapter, Context context) {
        initializer.loadConfig();

        this.cache = cache;
        this.adapter = adapter;
    }

    public GoodsCardLoader(MemoryUtil cache, LoadCallback callback, Context context) {
        initializer.loadConfig();

        this.cache = cache;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return fetchBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onBitmapLoaded(result);
    }

    protected Bitmap fetchBitmap(String... params) {

        initializer.loadConfig();

        // Exactly one URL is accepted; anything else yields a null result.
        if (params == null || params.length != 1) {
            return null;
        }

        imageUrl = params[0];

        // The same key is the file name that drawTradeCard and drawSimpleCard save to, so a later
        // fetch of this URL loads the PNG instead of going to the network.
        cacheKey = ChannelUtil.hashKey(this.imageUrl) + CACHE_VERSION;

        // The disk cache is consulted only while external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Bitmap bitmap = BitmapUtil.loadBitmap(MediaPaths.cacheDir + File.separator + cacheKey);

            if (null != bitmap) {
                return bitmap;
            }

        }

        String form = "";
        // The prefix is stripped before lookup, so "trade:X" resolves X.
        if (imageUrl.startsWith(TRADE_PREFIX)) {
            //Commodity
            form = initializer.findCommodityUrl(imageUrl.substring(TRADE_PREFIX.length()));
        } else {
            //General Item
            form = initializer.findCommodityUrl(imageUrl);
        }

        // No detail URL means no card; onBitmapLoaded still runs with null.
        if (TextUtils.isEmpty(form)) {
            return null;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // As an ARGB int, -1 is opaque white. The text becomes black unless the URL carries
            // the self flag. Only the drawTradeCard layout uses this color.
            int color = -1;

            if (!AppInitializer.hasSelfFlag(imageUrl)) {
                color = 0xFF000000;
            }
            return buildCard(form, cacheKey, imageUrl.startsWith(TRADE_PREFIX) ? TYPE_TRADE : TYPE_NORMAL, color);
        }

        return null;
    }


    protected void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            // Cached under the raw URL, not under cacheKey.
            cache.putBitmap(imageUrl, bitmap);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Invoked even for null so the listener learns about failures.
        if (callback != null) {
            callback.onLoaded(bitmap);
        }
        super.onPostExecute(bitmap);

        // Removed last, after both notifications; a failed load also frees the URL so a later
        // markLoading call lets it retry.
        loadingUrls.remove(imageUrl);
    }

    private Bitmap buildCard(String url, String cacheKey, int type, int color) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Holds the start time, then is overwritten with the elapsed milliseconds sent in each
        // statistics hit. Failure hits pass true and "0", while the single success hit passes
        // false and "1".
        long elsps = SystemClock.elapsedRealtime();
        // fetchContent returns "" for a non-200 response and null when an exception is thrown, and
        // isEmpty covers both.
        String ret = fetchContent(url);
        if (TextUtils.isEmpty(ret)) {
            DiagnosticLog.info(TAG, "get goods info fail url:" + url);
            elsps = SystemClock.elapsedRealtime() - elsps;
            Map<String, String> args = new HashMap<String, String>();
            args.put("url", url);
            StatisticsWrapper.sendCustomHit("Page_Chat", 65112, true, "0", "0", String.valueOf(elsps), args);
            return null;
        }

        JSONObject object = null;
        try {
            object = new JSONObject(ret);
        } catch (JSONException e) {
            elsps = SystemClock.elapsedRealtime() - elsps;
            Map<String, String> args = new HashMap<String, String>();
            args.put("url", url);
            args.put("e", "JSONException");
            StatisticsWrapper.sendCustomHit("Page_Chat", 65112, true, "0", "0", String.valueOf(elsps), args);
            return null;
        }

        // A missing picUrl gives "", which downloadImage turns into null and reports as the third
        // failure case.
        ret = object.optString("picUrl");
        Bitmap bitmap = downloadImage(ret);

        if (bitmap == null) {
            elsps = SystemClock.elapsedRealtime() - elsps;
            Map<String, String> args = new HashMap<String, String>();
            args.put("url", url);
            args.put("picUrl", object.optString("picUrl"));
            StatisticsWrapper.sendCustomHit("Page_Chat", 65112, true, "0", "0", String.valueOf(elsps), args);
            return null;
        }

        elsps = SystemClock.elapsedRealtime() - elsps;
        StatisticsWrapper.sendCustomHit("Page_Chat", 65112, false, "0", "1", String.valueOf(elsps), null);

        if (type == TYPE_TRADE) {
            bitmap = drawSimpleCard(bitmap, object, cacheKey);
        } else {
            bitmap = drawTradeCard(bitmap, object, cacheKey, color);
        }

        return bitmap;
    }


    private static Bitmap downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection conn = null;

        // Only for these CDN hosts: a suffix after the last underscore such as "120x120.png" has
        // its extension replaced. For example, ".../a.jpg_120x120.png" becomes
        // ".../a.jpg_120x120.jpg".
        if (url.contains("taobaocdn.com") || url.contains("taobaocdn.net")) {
            int idx;
            if ((idx = url.lastIndexOf("_")) != -1) {
                String afterStr = url.substring(idx + 1);
                Pattern pattern = Pattern.compile("^\\d+x\\d+.(png|gif)$");
                if (pattern.matcher(afterStr).find()) {
                    url = url.substring(0, url.lastIndexOf(".")) + ".jpg";
                }
            }
        }

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);

            // The decoded bitmap is produced before the finally block disconnects, so the stream
            // is fully read first.
            return BitmapFactory.decodeStream(conn.getInputStream());


        } catch (MalformedURLException e) {
            DiagnosticLog.warnThrowable(TAG, e);
        } catch (OutOfMemoryError e) {
            // not enough memory to decode the image; give up
        } catch (Exception e) {
            DiagnosticLog.warnThrowable(TAG, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    private static String fetchContent(String url) {

        StringBuilder builder = new StringBuilder();
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader buf = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);

            String line;
            // Reading the response code sends the request. Only HTTP 200 bodies are read.
            int resCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != resCode) {
                return "";
            } else {
                is = conn.getInputStream();
                // The body is decoded as GBK. readLine drops line breaks, which the later JSON
                // parse does not need.
                buf = new BufferedReader(new InputStreamReader(is, "GBK"));
                while ((line = buf.readLine()) != null) {
                    builder.append(line);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    // ignored
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    public Bitmap drawTradeCard(Bitmap iconBitmap, JSONObject object, String imageUrl12, int color) {
        if (iconBitmap == null) {
            return null;
        }
        Bitmap bitmap;
        // The card is 170 by 120 dp with a 2 dp margin, converted to pixels with the system
        // display density.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = (int) (170 * density);
        int height = (int) (120 * density);
        int margin = (int) (2 * density);
        try {
            bitmap = Bitmap.createBitmap(width, height,
                    Config.ARGB_8888);
        } catch (OutOfMemoryError e2) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00000000);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15,
                Resources.getSystem().getDisplayMetrics()));
        paint.setStyle(Style.FILL);
        FontMetrics textMetrics = paint.getFontMetrics();

        String ret = object.optString("name");

        int measureDw = width - margin * 2;
        String preStr = "宝贝: ";
        String drawStr = preStr + ret;

        // breakText returns how many characters fit in the width. Fewer than the full length means
        // the title needs a second line.
        int measuredWidth = paint.breakText(drawStr, true, measureDw, null);
        int yDraw = (int) (density * 18.6);

        if (measuredWidth < drawStr.length()) {
            drawWrappedTitle(density, width, margin, canvas, paint, textMetrics, drawStr, measuredWidth, yDraw);
        } else {
            canvas.drawText(drawStr, margin, yDraw, paint);
        }


        int right = (int) (density * 70);
        Rect imageRange = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        // The picture goes into a 70 dp square whose top-left corner is at (2 dp, 47 dp).
        Rect drawRect = new Rect(margin, (int) (density * 47), margin + right, right + (int) (density * 47));
        // The rounded rectangle is painted first in the text color. SRC_IN then draws the picture
        // only where that shape left pixels, giving rounded corners with a radius of 7 px.
        canvas.drawRoundRect(new RectF(drawRect), 7, 7, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(iconBitmap, imageRange, drawRect, paint);
        // Cleared so the following text is drawn normally.
        paint.setXfermode(null);

        float priceX = 82 * density;
        float y = 64 * density;

        boolean hasDiscount = false;
        // A non-empty pricingAsString other than "0.00" counts as a discount and is shown as the
        // price. Otherwise priceAsString is shown.
        ret = object.optString("pricingAsString");
        if (TextUtils.isEmpty(ret)) {
            ret = "0.00";
        }
        if (!"0.00".equals(ret)) {
            hasDiscount = true;
        } else {
            ret = object.optString("priceAsString");
        }
        String toDraw = ret;
        int len = toDraw.length();
        int dotIdx = toDraw.indexOf(".");
        // Long values lose their decimals. For example, "123456.78" has 9 characters, so it is
        // shown as "123456".
        if (len > 8 && dotIdx != -1 && dotIdx <= len) {
            toDraw = toDraw.substring(0, dotIdx);
        }
//		draw price
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13,
                Resources.getSystem().getDisplayMetrics()));
        drawLabelValue(canvas, paint, toDraw, "价格: ", priceX, y);
        // The "元" unit is appended only when the shown value is shorter than 8 characters.
        if (toDraw.length() < 8) {
            String dollarText = "元";
            canvas.drawText(dollarText, priceX + paint.measureText("价格: ") + paint.measureText(toDraw), y, paint);
        }


        if (hasDiscount) {
//			draw original price
            paint.setColor(color);
            String originPrice = object.optString("priceAsString");
            y = (86 * density);
            if (TextUtils.isEmpty(originPrice)) {
                originPrice = "0.00";
            }
            len = originPrice.length();
            dotIdx = originPrice.indexOf(".");
            if (len > 8 && dotIdx != -1 && dotIdx <= len) {
                originPrice = originPrice.substring(0, dotIdx);
            }

            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 13,
                    Resources.getSystem().getDisplayMetrics()));

            // Strike-through marks the original price and is switched off again so the post-fee
            // row is drawn plain.
            paint.setStrikeThruText(true);
            drawPriceLine(canvas, paint, originPrice, priceX, y, "原价: ");
            paint.setStrikeThruText(false);

        }

//		draw post fee
        ret = object.optString("postFeeAsString");
        if (TextUtils.isEmpty(ret)) {
            ret = "0.00";
        }

        len = ret.length();

        if (hasDiscount == false) {
            y = (86 * density);
        } else {
            y = (108 * density);
        }
        dotIdx = ret.indexOf(".");
        if (len > 8 && dotIdx != -1 && dotIdx <= len) {
            ret = ret.substring(0, dotIdx);
        }

        drawPriceLine(canvas, paint, ret, priceX, y, "运费: ");

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The file name is the cacheKey passed in from fetchBitmap, which is what the next
        // fetchBitmap lookup reads.
        BitmapUtil.saveBitmap(MediaPaths.cacheDir, imageUrl12, bitmap, "PNG");
        return bitmap;
    }

    /**
     * Draws label and value, then "元" after both measured widths when the value is shorter than 8
     * characters.
     */
    private void drawPriceLine(Canvas canvas, Paint p, String ret, float right, float y, String supportStr) {
        String dollarText = "元";
        drawLabelValue(canvas, p, ret, supportStr, right, y);
        if (ret.length() < 8) {
            canvas.drawText(dollarText, right + p.measureText(supportStr) + p.measureText(ret), y, p);
        }
    }

    /**
     * Draws the first measuredWidth characters on the first line. The trimmed remainder goes one
     * line-height lower.
     */
    private void drawWrappedTitle(float density, int width, int margin, Canvas canvas, Paint paint, FontMetrics textMetrics, String drawStr, int measuredWidth, int yDraw) {
        String dshow = drawStr.substring(0, measuredWidth);
        float x = margin;
        canvas.drawText(dshow, x, yDraw, paint);

        drawStr = drawStr.substring(measuredWidth).trim();
        measuredWidth = paint.breakText(drawStr, true, width - margin * 2, null);

        if (measuredWidth < drawStr.length()) { //again long
            // A remainder that still overflows keeps one fewer character than fits and ends with
            // "...".
            dshow = drawStr.substring(0, measuredWidth - 1) + "...";
        } else {
            dshow = drawStr;
        }
        // descent minus ascent is the full line height, because ascent is negative.
        canvas.drawText(dshow, x, (float) (yDraw + Math.ceil(textMetrics.descent
                - textMetrics.ascent)), paint);
    }

    /**
     * The value starts where the label's measured width ends, using the paint's current size,
     * color and strike-through.
     */
    private void drawLabelValue(Canvas canvas, Paint p, String ret, String supportStr, float right, float y) {
        canvas.drawText(supportStr, right, y, p);
        canvas.drawText(ret, right + p.measureText(supportStr), y, p);
    }

    /**
     * Draws a 293x76 dp card with the picture squared on the left and the name, price and post fee
     * in orange to its right. If allocation runs out of memory, the memory cache is released and
     * allocation is tried once more. A second failure returns null.
     */
    private Bitmap drawSimpleCard(Bitmap iconBitmap, JSONObject object, String imageUrl12) {
        if (iconBitmap == null) {
            return null;
        }
        Bitmap bitmap;
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = (int) (293 * density);
        int height = (int) (76 * density);
        try {
            bitmap = Bitmap.createBitmap(width, height,
                    Config.ARGB_8888);
        } catch (OutOfMemoryError e2) {
            // Frees the shared memory cache so the single retry has room.
            MemoryUtil.release();

            try {
                bitmap = Bitmap.createBitmap(width, height,
                        Config.ARGB_8888);
            } catch (OutOfMemoryError e3) {
                return null;
            }
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00000000);
        // The picture is scaled into a square of the card's height, for example 76 by 76 dp, at
        // the left edge.
        canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new Rect(0, 0, height, height), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13,
                Resources.getSystem().getDisplayMetrics()));
        paint.setStyle(Style.FILL);
        FontMetrics textMetrics = paint.getFontMetrics();

        String ret = object.optString("name");
        String toDraw = ret;
        // Text starts at 87 dp and may span 205 dp, ending at 292 dp inside the 293 dp card.
        int i = (int) (205 * density);

        int breakText = paint.breakText(toDraw, true, i, null);
        if (breakText < toDraw.length()) {
            drawWrappedName(canvas, paint, textMetrics, density, toDraw, breakText);
        } else {
            canvas.drawText(toDraw, 87 * density, (int) (15 * density), paint);
        }


        // Unlike drawTradeCard, values here are neither defaulted nor shortened.
        ret = object.optString("priceAsString");
        float x = 87 * density;
        float y = 55 * density;
        canvas.drawText("原价: ", x, y, paint);
        paint.setColor(Color.argb(255, 255, 128, 0));
        canvas.drawText("¥ " + ret, x + paint.measureText("原价: "), y, paint);

        paint.setColor(0xFF000000);
        ret = object.optString("postFeeAsString");

        y = 72 * density;
        canvas.drawText("运费: ", x, y, paint);
        paint.setColor(Color.argb(255, 255, 128, 0));
        canvas.drawText("¥ " + ret, x + paint.measureText("运费: "), y, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // Saved under cacheKey so the next fetch of this URL loads it from disk.
        BitmapUtil.saveBitmap(MediaPaths.cacheDir, imageUrl12, bitmap, "PNG");
        return bitmap;
    }

    /**
     * Same two-line scheme as drawWrappedTitle, but starting at (87 dp, 15 dp) with a 205 dp
     * limit.
     */
    private void drawWrappedName(Canvas canvas, Paint paint, FontMetrics textMetrics, float density, String toDraw, int breakText) {
        String dshow = toDraw.substring(0, breakText);
        float x = 87 * density;
        float y = 15 * density;
        canvas.drawText(dshow, x, y, paint);
        toDraw = toDraw.substring(breakText).trim();
        int i = (int) (205 * density);
        int measuredWidth2 = paint.breakText(toDraw, true, i, null);

        if (measuredWidth2 < toDraw.length()) {
            dshow = toDraw.substring(0, measuredWidth2 - 1) + "...";
        } else {
            dshow = toDraw;
        }
        canvas.drawText(dshow, x, (float) (y + Math.ceil(textMetrics.descent - textMetrics.ascent)), paint);
    }
}
