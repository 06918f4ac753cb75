/*
 * Loads bitmaps from absolute file paths and app resources, shrinking them by a power-of-two
 * sample size. Decoded results go into one shared in-memory LRU cache, keyed by path or by the
 * resource id as text. A single lazily created instance owns the cache and the download folder
 * path, and the private constructor sets both up before any lookup. File loads decode on the
 * caller's thread; loadBitmap and loadBackground either return a cached bitmap at once or start an
 * ImageLoadTask, which decodes in the background, caches the result and passes it through a
 * Handler to an ImageBean that sets it on the view. downloadFileUrl separately copies a URL into
 * the image folder under a name built by getFileName.
 */
package com.fenvifen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({"HandlerLeak", "NewApi"})
public class ImageManageUtil {

    static final String TAG = "ImageManageUtil";
    private static ImageManageUtil imageManageUtil;

    // Creates the one instance on the first call and returns that same instance afterwards.
    public static ImageManageUtil getInstance() {
        if (imageManageUtil == null) {
            imageManageUtil = new ImageManageUtil();
        }
        return imageManageUtil;
    }

    /**
     * @param absolutePath 全路径
     * @param reqWidth     最大宽度
     * @param reqHeight    最大高度
     */
    public Bitmap getBitmapByAbsolutePath(String absolutePath, int reqWidth, int reqHeight) {
        // A cached bitmap is reused only if it is not recycled; otherwise the file is decoded and
        // cached under the same absolute path. When nothing is cached and the file does not exist,
        // null is returned. A failed decode also returns null and is not cached, because
        // addBitmapToMemoryCache ignores null bitmaps.
        Bitmap bm = getBitmapFromMemCache(absolutePath);
        if (bm == null || bm.isRecycled()) {
            File file = new File(absolutePath);
            if (file.exists()) {
                bm = decodeSampledBitmapFromFile(absolutePath, reqWidth, reqHeight);
                addBitmapToMemoryCache(absolutePath, bm);
            }
        }
        return bm;
    }

    /**
     * @param absolutePath 全路径
     */
    public Bitmap getBitmapByAbsolutePath(String absolutePath) {

        // Uses the default 480 by 480 bound held in the width and height fields.
        return getBitmapByAbsolutePath(absolutePath, width, height);
    }

    // Always decodes afresh, so bitmaps from this path are never put in the cache, unlike those
    // loaded through loadBitmap.
    public Bitmap getBitmapByResources(Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
    }

    public BitmapDrawable getBitmapDrawableByResources(Resources res, int resId, int reqWidth,
                                                       int reqHeight) {
        Bitmap bitmap = getBitmapByResources(res, resId, reqWidth, reqHeight);
        // This constructor takes no Resources, so the caller's display density is not applied to
        // the drawable.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        return bd;
    }

    // The target is PATH plus the name from getFileName, so a URL that was already downloaded is
    // returned from disk without any network access. mkdir creates only the last folder level, so
    // the parent directory must already exist.
    public File downloadFileUrl(String url) {
        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(PATH, getFileName(url));
        if (file.exists()) {
            return file;
        }
        AvcLog.printI(TAG, "loadBitmapFromHTTP", "downloadFileUrl:" + url);
        HttpURLConnection con = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL mImageUrl = new URL(url);
            con = (HttpURLConnection) mImageUrl.openConnection();
            con.setConnectTimeout(10000);
            con.connect();
            inputStream = con.getInputStream();
            int byteCount = 0;
            byte[] bytes = new byte[1024];
            outputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream. The output is
            // closed inside the try, so a failure while closing also reaches the catch and deletes
            // the file.
            while ((byteCount = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, byteCount);
            }
            outputStream.close();
            AvcLog.printI(TAG, "loadBitmapFromHTTP", "downloadFileUrl END");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download leaves no file behind, so it is neither returned nor found later.
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            file.delete();
            file = null;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (con != null)
                con.disconnect();
        }
        return file;
    }

    /**
     * 删除缓存
     */
    public synchronized void removeCache(String key) {
        // The key passes through getFileName first: a URL key becomes its generated file name,
        // while a plain path or resource id is used unchanged. Removing triggers entryRemoved with
        // evicted false, which also recycles the bitmap.
        if (key != null && memoryCache != null) {
            key = getFileName(key);
            Bitmap bm = memoryCache.remove(key);
            if (bm != null) {
                bm.recycle();
            }
        }
    }

    public void removeAll() {
        if (memoryCache != null) {
            // evictAll reports each entry to entryRemoved with evicted set to true, so these
            // bitmaps leave the cache but are not recycled.
            memoryCache.evictAll();
        }
    }

    private LruCache<String, Bitmap> memoryCache;

    // Set by initPath from the constructor; downloadFileUrl builds every file location from it.
    private String PATH = null;
    final String FOLDER_NAME = "/FenvifenImage";

    private int width = 480;
    private int height = 480;

    // initData must run before any cache access, since memoryCache stays null until it does.
    private ImageManageUtil() {
        initData();
        initPath();
    }

    // Being public, this can be called again to recompute PATH after the storage state changes.
    public void initPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PATH = Environment.getExternalStorageDirectory().getPath() + FOLDER_NAME;
        } else {
            // Without mounted external storage the folder path is "/FenvifenImage" at the filesystem
            // root.
            PATH = FOLDER_NAME;
        }
    }

    private void initData() {
        // maxMemory is in bytes, and dividing by 1024 gives kilobytes, the same unit sizeOf
        // returns. One eighth of that is the cache limit: a 64 MB heap gives 65536 KB / 8 = 8192
        // KB of cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        AvcLog.printW(TAG, "initData", "memoryCache maxMemory:" + maxMemory);
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // If sizing throws, the entry counts as 0 KB, so it never pushes other entries
                // out.
                int size = 0;
                try {
                    size = bitmap.getByteCount() / 1024;
                    AvcLog.printW(TAG, "sizeOf", key + ":" + size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                try {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    // Only an entry that is removed or replaced is recycled. An evicted one may
                    // still be shown by a view, so it is left to the garbage collector.
                    if (!evicted) {
                        oldValue.recycle();
                    }
                    AvcLog.printW(TAG, "entryRemoved", evicted + ":" + key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    private String getFileName(String path) {
        final int index = Math.max(path.indexOf("http:"), path.indexOf("https:"));
        if (index != -1) {
            int dian = path.lastIndexOf(".");
            String last = "";
            if (dian > 0) {
                last = path.substring(dian - 1);
            }
            path = path.replaceAll("[^\\w]", "") + last;
            path = path.replaceAll("/", "_");
        }

        return path;
    }

    // A live entry already stored under the key is kept, so the first decoded bitmap wins and a
    // later one is only returned to its caller, uncached. Being synchronized, the check and the
    // put do not interleave with removeCache.
    private synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (null != key && getBitmapFromMemCache(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    private void removeImageCache(String key) {
        if (key != null) {
            final Bitmap bitmap = memoryCache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    // A bitmap recycled elsewhere can remain in the cache. Such an entry is purged and reported as
    // a miss, so callers decode again.
    private Bitmap getBitmapFromMemCache(String key) {
        Bitmap btm = memoryCache.get(key);
        if (btm != null) {
            if (btm.isRecycled()) {
                removeImageCache(key);
                btm = null;
            }
        }
        return btm;
    }

    // Doubles the sample size while both half dimensions, divided by it, still exceed the request.
    // For a 2000 by 1500 image and a 480 by 480 request, the halves are 1000 and 750. At 1 both
    // exceed 480, so the size becomes 2; then 500 exceeds 480 but 375 does not. So 2 is returned,
    // and the decoded image is 1000 by 750. An image already within the bounds keeps 1.
    private int calculateInSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 读取图片长宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 读取图片大小并且与期望值进行比较
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                // Calculate the largest inSampleSize value that is a power of 2
                // and
                // keeps both
                // height and width larger than the requested height and width.
                inSampleSize *= 2;
            }
        }
        AvcLog.printD(TAG, "calculateInSize", "height:" + height + ",width:" + width + ",reqWidth:" + reqWidth
                + ",reqHeight:" + reqHeight + ",sampleSize:" + inSampleSize);
        return inSampleSize;
    }

    // The first decode only fills outWidth and outHeight, and the second uses the computed sample
    // size. An exception in the full decode returns null after requesting a garbage collection.
    private Bitmap decodeSampledBitmapFromFile(String file, int reqWidth, int reqHeight) {
        // 读取图片长宽
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(file, options);
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
        }
        return null;

    }

    public Bitmap loadBitmap(Context context, int resId, ImageView imageView, int reqWidth, int reqHeight)
            throws Exception {
        // Returns the cached bitmap when there is one; otherwise it returns null at once and the
        // task fills the view later. The task caches under String.valueOf(resId), the same key
        // read here, so the next call for that resource is a hit.
        if (imageView != null) {
            AvcLog.printI(TAG, "I", "--->memoryCache size:" + memoryCache.size());
            final String imageKey = String.valueOf(resId);
            Bitmap bitmap = getBitmapFromMemCache(imageKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                try {
                    ImageLoadTask task = new ImageLoadTask(context.getResources(), imageView, reqWidth, reqHeight, false);
                    task.execute(resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
        throw new Exception("ImageView is null");
    }

    // Works like loadBitmap but sets the bitmap as a background drawable. An exception while
    // starting the task propagates to the caller here rather than being caught.
    public Bitmap loadBackground(Context context, int resId, View view, int reqWidth, int reqHeight) throws Exception {
        if (view != null) {
            final String imageKey = String.valueOf(resId);
            Bitmap bitmap = getBitmapFromMemCache(imageKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                view.setBackground(bd);
            } else {
                ImageLoadTask task = new ImageLoadTask(context.getResources(), view, reqWidth, reqHeight, true);
                task.execute(resId);
            }
            return bitmap;
        }
        throw new Exception("view is null");
    }

    private Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        InputStream is = res.openRawResource(resId);
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A request of 60 pixels or less in either dimension skips the bounds pass. The sample
            // size then stays at 1, so the resource is decoded at full size.
            if (reqWidth > 60 && reqHeight > 60) {
                options.inJustDecodeBounds = true;
                // The bounds are read from a second stream, so is still starts at the image.
                InputStream boundsStream = res.openRawResource(resId);
                BitmapFactory.decodeStream(boundsStream, null, options);
                boundsStream.close();
                options.inSampleSize = calculateInSize(options, reqWidth, reqHeight);
            }
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel with no alpha channel, half the memory of
            // ARGB_8888, so transparent areas lose their transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeStream(is, null, options);

        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private View view;
        private Resources resources;
        private int width;
        private int height;
        private boolean isBackground;

        private Handler handler;

        public ImageLoadTask(Resources resources, View view, int width, int height, boolean isBackground) {
            this.view = view;
            this.resources = resources;
            this.width = width;
            this.height = height;
            this.isBackground = isBackground;
            // new Handler() binds to the Looper of the thread that builds the task. The ImageBean
            // therefore runs there, on a later loop pass after onPostExecute.
            handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    final Object obj = msg.obj;
                    if (obj != null) {
                        ImageBean bean = (ImageBean) obj;
                        bean.show();
                    }
                }
            };
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            try {
                // Runs off the main thread. The bitmap is cached before it is returned, and a null
                // result from a failed decode is simply not cached.
                final Bitmap bitmap = decodeSampledBitmapFromResource(resources, params[0], width, height);
                addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Nothing is shown when decoding failed or the bitmap was recycled in the meantime, so
            // the view keeps its previous content.
            if (result != null && !result.isRecycled()) {
                Message msg = Message.obtain();
                ImageBean bean = new ImageBean(view, result, isBackground);
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        }
    }

    class ImageBean {
        private View view;
        private Bitmap bitmap;
        private boolean isBackground;

        public ImageBean(View view, Bitmap bitmap, boolean isBackground) {
            this.view = view;
            this.bitmap = bitmap;
            this.isBackground = isBackground;
        }

        /**
         * isBackground, fixed when the task was created, picks between setting the image of an
         * ImageView and setting the view's background.
         */
        public void show() {
            if (isBackground) {
                showBackground();
            } else {
                showImage();
            }
        }

        public void showImage() {
            // A view that is not an ImageView is left unchanged.
            if (view != null && bitmap != null && !bitmap.isRecycled()) {
                try {
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void showBackground() {
            if (view != null && bitmap != null && !bitmap.isRecycled()) {
                try {
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    view.setBackground(bd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
