/*
 * Decodes, rotates, scales, crops, caches and encrypts bitmaps for chat images, avatars, stickers,
 * chat backgrounds, previews and video frames, all through static methods. Most thumbnail getters
 * go through _getImage. It first looks for an encrypted cache file named after the source's base
 * name. Failing that, it decrypts the source when needed, reads its EXIF-corrected bounds, asks an
 * ImageDecodeHelper for an output box, picks an inSampleSize, decodes with retries, rotates and
 * fits the result, and stores an encrypted copy when the helper names a cache dir. Box sizes come
 * from countSize and adjustSize, which clamp a source size between bounds while keeping its
 * aspect. Directories come from FileUtils.getCurrentAccountDirectory and many methods read the
 * context from YDApiClient, so both must be ready before any call.
 */
package im.xinda.youdu.sdk.presenter;

import im.xinda.youdu.R;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Pair;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.utils.CryptoUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ImagePresenter {

    public static Bitmap WaterMarker;

    // These flags are used to specify which corners are rounded.
    public static final int ROUND_LEFT_TOP     = 1;
    public static final int ROUND_LEFT_BOTTOM  = 2;
    public static final int ROUND_RIGHT_TOP    = 4;
    public static final int ROUND_RIGHT_BOTTOM = 8;
    /**
     * ROUND_ALL is the OR of all four bits (1|2|4|8 = 15), so getRoundedBitmap draws no square
     * patch and every corner stays rounded.
     */
    public static final int ROUND_ALL          = 15;

    /**
     * Longest side in px above which getBitmap(Context, Uri) samples down by a power of two chosen
     * so the longest side lands near this value.
     */
    private static final int IMAGE_MAX_SIZE = 1024;

    private final static int singleBitmapSize = 720;
    private final static int doubleBitmapSize = 1080;

    /*
    * Head: small, [24dp-64dp]
    * */

    public static int aRGBToRGB(int color, int alpha) {
        // Flattens a translucent pixel onto white: each channel is pushed toward 255 by the
        // missing opacity, and the result is always fully opaque.
        return Color.rgb(changeColor(Color.red(color), alpha),
                changeColor(Color.green(color), alpha),
                changeColor(Color.blue(color), alpha));
    }

    private static int changeColor(int color, int alpha) {
        // Integer maths truncates. Example: channel 100 with alpha 128 gives 100 + 155 * 127 / 255
        // = 100 + 77 = 177. Alpha 255 leaves the channel unchanged, and alpha 0 gives 255.
        return color + (255 - color) * (255 - alpha) / 255;
    }

    /**
     * Returns the path to decode plus its EXIF-corrected size. When decryptFileIfNeeded yields a
     * directory, the decoded copy is expected at dir/fileId. For an empty image the point in the
     * pair is null, which _getImage treats as failure, and the source itself is deleted when it is
     * an encryption file or lies under the prefix derived from FILE_ROOT.
     */
    public static Pair<String, Point> checkPathAndGetPoint(String path, String fileId) {
        String int_path = path;
        String dir = FileUtils.decryptFileIfNeeded(path, fileId);
        if (dir != null) {
            int_path = dir + "/" + fileId;
        }
        Point p = getImageWidthAndHeight(int_path);
        if (isNullImage(p.x, p.y)) {
            String prefix = FileUtils.FILE_ROOT.replaceFirst(FileUtils.createRootName(), "youdu");
            if (FileUtils.isEncryptionFile(path) || path.startsWith(prefix)) {
                FileUtils.deleteFile(path);
            }
            return new Pair<>(int_path, null);
        }
        return new Pair<>(int_path, p);
    }

    /**
     * Takes the bubble box from countUIChatSize, then stops it from being wider than the raw
     * width, recomputing height from the source aspect. Example: a 100x50 source whose computed
     * box is 150x75 ends as 100x50.
     */
    public static Point countChatSize(int width, int height) {
        Point point = countUIChatSize(width, height);
        float ratio = width * 1.0f / height;
        if (point.x > width) {
            point.x = width;
            point.y = (int) (point.x * 1.0f / ratio);
        }
        return point;
    }

    /**
     * The point named min is passed as countSize's maximum (64x64 dp) and def as its minimum
     * (24x24 dp); ratio 1 forces a square. Example at density 2: 200x100 px becomes 100x50 dp, is
     * squared to 50x50, fits the bounds, and returns 100x100 px.
     */
    public static Point countHeadSize(int width, int height) {
        Application ctx = YDApiClient.appImpl.getContext();
        Point min = new Point(64, 64);
        int defaultDp = 24;
        Point def = new Point(defaultDp, defaultDp);
        Point origin = new Point(DisplayUtils.pxToDp(ctx, width), DisplayUtils.pxToDp(ctx, height));
        int ratio = 1;
        return countSize(min, def, origin, ratio);
    }

    /**
     * Gives a brightness in 0..255, the mean over all pixels of (red + green + blue) / 3, not a
     * color. Null, recycled or empty bitmaps give 0. Each pixel is read with getPixel, so cost
     * grows with width times height. Example: half white and half black gives 127.
     */
    public static int countMeanColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return 0;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int color_t = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = bitmap.getPixel(i, j);
                int avg_color = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                color_t += avg_color;
            }
        }
        return color_t / (w * h);
    }

    /**
     * Starts from the smaller of the floored height and width shrink factors, never below 1. It
     * then raises the factor until the sampled source fits the 4096x4096 pixel budget of
     * isTooLarge. Example: source 4000x3000 into box 1000x500 gives min(6, 4) = 4, and 1000x750
     * fits, so 4. A zero box side makes that factor Integer.MAX_VALUE, so the other side decides.
     */
    public static int countSampleSize(int originWidth, int originHeight, int width, int height) {
        int size = Math.max(Math.min((int)Math.floor(originHeight * 1.0 / height), (int)Math.floor(originWidth * 1.0 / width)), 1);
        while (isTooLarge(originWidth/size, originHeight/size)) {
            size++;
        }
        return size;
    }

    /**
     * Inputs are in dp and the result is in px. First the aspect is capped at ratio, so with ratio
     * 3 no side ends longer than three times the other. Height is then clamped to max and min, and
     * width after it, each time recomputing the other side from r. Because width runs last, height
     * can end outside its range. Example: origin 300x50 with ratio 3, max 133x142 and min 36x45:
     * width is cut to 150, r = 3, then width 150 drops to 133 and height to 44.
     */
    public static Point countSize(Point max, Point min, Point origin, int ratio) {
        Context context = YDApiClient.INSTANCE.getContext();
        int max_w = max.x, min_w = min.x, max_h = max.y, min_h = min.y;
        int real_w = origin.x, real_h = origin.y;
        // Cutting the long side here keeps r within [1/ratio, ratio] for the clamps below.
        if (real_w > real_h * ratio) {
            real_w = real_h * ratio;
        }
        if (real_h > real_w * ratio) {
            real_h = real_w * ratio;
        }
        float r = 1.0f * real_w / real_h;
        if (real_h > max_h) {
            real_h = max_h;
            real_w = (int) (real_h * r);
        }
        if (real_h < min_h) {
            real_h = min_h;
            real_w = (int) (real_h * r);
        }
        // The width clamps come last, so they override any height clamp above.
        if (real_w > max_w) {
            real_w = max_w;
            real_h = (int) (real_w / r);
        }
        if (real_w < min_w) {
            real_w = min_w;
            real_h = (int) (real_w / r);
        }
        return new Point(DisplayUtils.dpToPx(context, real_w), DisplayUtils.dpToPx(context, real_h));
    }

    /**
     * Bounds are a square of one fifth of the screen width in dp as maximum and 80x80 dp as
     * minimum, with ratio 1 forcing a square. Example: on a 360 dp wide screen the maximum is 72,
     * below the minimum, and since the width minimum is applied last the result is 80x80 dp.
     */
    public static Point countStickerThumbSize(int width, int height) {
        Context ctx = YDApiClient.INSTANCE.getContext();
        int screenWidth = DisplayUtils.pxToDp(ctx, DisplayUtils.getScreenWidth(ctx));
        Point sticker_max = new Point(screenWidth/5, screenWidth/5);
        Point sticker_min = new Point(80, 80);

        int ratio = 1;
        Point real = new Point(DisplayUtils.pxToDp(ctx, width), DisplayUtils.pxToDp(ctx, height));
        return countSize(sticker_max, sticker_min, real, ratio);
    }

    /**
     * Bubble width runs from a tenth to 10/27 of screen width, and height has a 45 dp floor and a
     * cap of 2/9 of screen height, with aspect capped at 3:1. width and height go to countSize as
     * dp without conversion. Example: a 360x640 dp screen gives max 133x142 and min 36x45.
     */
    public static Point countUIChatSize(int width, int height) {

        Context context = YDApiClient.INSTANCE.getContext();
        int screenWidth =  DisplayUtils.pxToDp(context, DisplayUtils.getScreenWidth(context));
        int screenHeight =  DisplayUtils.pxToDp(context, DisplayUtils.getScreenHeight(context));
        int max_w = screenWidth * 10 / 27;
        int min_w = screenWidth / 10;
        int max_h = screenHeight * 2 / 9;
        Point max = new Point(max_w, max_h);
        Point min = new Point(min_w, 45);
        Point real = new Point(width, height);
        int ratio = 3;
        return countSize(max, min, real, ratio);
    }

    /**
     * Video bubbles use width 28% to 50% of screen width and height 16.6% to 2/9 of screen height,
     * with aspect capped at 2:1. Example: a 360x640 dp screen gives max 180x142 and min 100x106.
     */
    public static Point countUIChatVideoSize(int width, int height) {
        Context context = YDApiClient.INSTANCE.getContext();
        int screenWidth =  DisplayUtils.pxToDp(context, DisplayUtils.getScreenWidth(context));
        int screenHeight =  DisplayUtils.pxToDp(context, DisplayUtils.getScreenHeight(context));
        int max_w = screenWidth * 50 / 100;
        int min_w = screenWidth * 28 / 100;
        int max_h = screenHeight * 2 / 9;
        int min_h = screenHeight * 166 / 1000;
        Point max = new Point(max_w, max_h);
        Point min = new Point(min_w, min_h);
        Point real = new Point(width, height);
        int ratio = 2;
        return countSize(max, min, real, ratio);
    }

    /**
     * Builds a screen-sized, centre-cropped JPEG at quality 80 in the temp dir, named by the
     * source's file id. It then measures its brightness and moves it into the Background dir under
     * an id computed from the saved file. Returns that id and the brightness, or null as soon as
     * any step fails.
     */
    public static Pair<String, Integer> createChatBackground(String originalImagePath) throws OutOfMemoryError{
        String fileId = CipherHttp.FileId(originalImagePath);
        if (fileId == null) {
            return null;
        }
        String path = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Tmp);
        File file = new File(path, fileId);
        // A leftover temp file with the same id is removed first; if it cannot be removed the
        // method returns null.
        if (file.exists() && !file.delete()) {
            return null;
        }
        Point p = getImageWidthAndHeight(originalImagePath);
        int width = p.x;
        int height = p.y;
        if (isNullImage(width, height)) {
            return null;
        }
        Context context = YDApiClient.INSTANCE.getContext();
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context) - DisplayUtils.dpToPx(context, 122);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = countSampleSize(width, height, screenWidth, screenHeight);
        boolean succ = false;
        // alsoCrop true scales the decode to cover the screen box and cuts out its centre.
        Bitmap bitmap = getBitmap(originalImagePath, options, screenWidth, screenHeight, true);
        int color = 0;
        if (bitmap != null) {
            succ = saveImage(bitmap, path, fileId, 80);
            if (succ) {
                // Brightness is measured before recycling, because a recycled bitmap's pixels can
                // no longer be read.
                color = countMeanColor(bitmap);
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (succ) {
                // The returned key is computed from the saved temp file, not from the source
                // image.
                String key = CipherHttp.FileId(file.getPath());
                if (key != null) {
                    String dirPath = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Background);
                    FileUtils.mkdirs(dirPath);
                    File file1 = new File(dirPath, key);
                    // If the rename fails the result is null and the temp file stays where it was
                    // written.
                    if (file.renameTo(file1)) {
                        return new Pair<>(key, color);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a temp-dir path for a file named by the source's file id, and an existing file there
     * is reused unchanged. GIFs, and any image when saveWholePng is true, are copied byte for
     * byte. Other images are shrunk to at most 360000 pixels and 600x600, then saved as JPEG at
     * quality 70.
     */
    public static String createSticker(String originalImagePath, boolean saveWholePng) throws OutOfMemoryError{
        String fileId = CipherHttp.FileId(originalImagePath);
        if (fileId == null) {
            return null;
        }
        String path = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Tmp);
        File file = new File(path, fileId);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        boolean gif = FileUtils.isGif(originalImagePath);
        boolean duplicate = saveWholePng && !gif;
        if (duplicate || gif) {
            if (FileUtils.copy(originalImagePath, file.getAbsolutePath())) {
                return file.getAbsolutePath();
            }
            return null;
        }
        Point p = getImageWidthAndHeight(originalImagePath);
        int width = p.x;
        int height = p.y;
        if (isNullImage(width, height)) {
            return null;
        }
        final int targetSize = 360000;
        final int width_max = 600;
        final int height_max = 600;
        // Example: 800x400 is 320000 pixels, under the area cap, so only the width cap applies:
        // 600 wide, and height 600 / 2 = 300.
        Point point = adjustSize(p.x, p.y, targetSize, width_max, height_max);
        int targetWidth = point.x;
        int targetHeight = point.y;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = countSampleSize(width, height, targetWidth, targetHeight);
        Bitmap bitmap = getBitmap(originalImagePath, options, targetWidth, targetHeight);
        if (bitmap != null) {
            boolean succ = saveImage(bitmap, path, fileId, 70);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (succ) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     *
     * @param originalImagePath image path
     * @param saveWholePng is saving whole PNG
     * @return pair of the original file id and the encrypted sticker path
     */
    public static Pair<String, String> createStickerAndEncrypt(String originalImagePath, boolean saveWholePng) {
        Logger.info(originalImagePath + " :Sticker/createStickerAndEncrpyt/imagePath");
        // The sticker comes back as a plain file in the temp dir; below it is encrypted into the
        // Sticker dir and the plain copy is removed.
        String stickerPath = createSticker(originalImagePath, saveWholePng);
        Logger.info(stickerPath + " :Sticker/createStickerAndEncrpyt/path");
        if (stickerPath == null) return null;

        // Whichever way the test below goes, fileId ends as the original image's name without
        // extension, and that is the pair's first element.
        String fileId = getName(stickerPath);
        String originalFileId = getName(originalImagePath);
        if (fileId != originalFileId) {
            fileId = originalFileId;
        }
        Logger.info(fileId + " :Sticker/createStickerAndEncrpyt/originalFileId");
        String stickerDir = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Sticker);
        // The encrypted file is named by the sticker file's own id, not by the original's name.
        String stickerFileId = CipherHttp.FileId(stickerPath);
        String filePath = FileUtils.encryptFile(stickerPath, stickerDir, stickerFileId);
        // The plain temp copy is deleted whatever encryptFile returned.
        FileUtils.deleteFile(stickerPath);
        return new Pair<>(fileId, filePath);
    }

    /**
     * Returns an encrypted JPEG of the video's first frame, cached in the VideoPreview dir under
     * the source's base name, and an existing file there is returned as is. Encrypted sources are
     * first decrypted into Decryption/video, and that copy is removed once the frame is taken. The
     * frame is written plain to Decryption/video_preview and encrypted with the current key into
     * the preview dir. The plain file is then deleted whether or not that worked. Any failed step
     * gives null.
     */
    public static String createVideoPreview(String path) throws OutOfMemoryError{
        String name = getName(path);
        if (name == null) {
            return null;
        }
        String videoPreviewPath = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.VideoPreview);
        if (FileUtils.isFileExists(videoPreviewPath + "/" + name)) {
            return videoPreviewPath + "/" + name;
        } else {
            String previewPath = null;
            Bitmap bitmap;
            if (FileUtils.isEncryptionFile(path)) {
                String decryptedPath = FileUtils.decryptFile(path, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/" + "video", name);
                bitmap = getVideoFrame(decryptedPath);
                FileUtils.deleteFile(decryptedPath);
            } else {
                bitmap = getVideoFrame(path);
            }
            if (bitmap != null) {
                String decryption_path = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/video_preview";
                boolean succ = saveImage(bitmap, decryption_path, name, Bitmap.CompressFormat.JPEG);
                if (succ) {
                    FileUtils.mkdirs(videoPreviewPath);
                    succ = CipherHttp.EncryptFile(decryption_path + "/" + name, FileUtils.getCurrentKey(), videoPreviewPath + "/" + name);
                    if (succ) {
                        previewPath = videoPreviewPath + "/" + name;
                    }
                }
                FileUtils.deleteFile(decryption_path + "/" + name);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return previewPath;
        }
    }

    /**
     * Draws the text once on a 240x240 tile along a line rising from (30,150) toward (300,0), so
     * it slants upward and anything past the tile edge is clipped. vOffset 30 shifts the glyphs 30
     * px off the path. setAlpha(80) after setColor replaces the color's own alpha, so the text is
     * faint. REPEAT on both axes tiles the drawable over any bounds it is given.
     */
    public static BitmapDrawable createWaterMarkBitmapDrawable(String markTxt, int color) {
        String text = markTxt;
        Bitmap icon = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.drawColor(Color.argb(0, 0, 0, 0));

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(80);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(40);

        Path textPath = new Path();
        textPath.moveTo(30, 150);
        textPath.lineTo(300,0);
        canvas.drawTextOnPath(text, textPath, 0, 30, paint);

        BitmapDrawable bd = new BitmapDrawable(icon);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        return bd;
    }

    /**
     * Decrypts the whole file into memory before decoding. keepAlpha true keeps alpha as
     * ARGB_8888; false uses RGB_565 at half the memory. Any exception gives null.
     */
    public static Bitmap decode(String path, boolean keepAlpha) {
        try {
            byte[] data = CryptoUtils.decryptFileToBytes(path);
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = keepAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            options.inInputShareable = true;
            options.inPurgeable = true;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes only a regular file; directories and missing paths are left alone, and a failed
     * delete is ignored.
     */
    private static void delete(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Removes every file in the tree but leaves all directories, the root included. listFiles
     * returns null for a non-directory or on an I/O error, which ends that branch.
     */
    public static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            } else {
                deleteAll(files[i]);
            }
        }
    }

    /**
     * Clears cached derivatives keyed by the source's base name. Sources in the Avatar dir clear
     * their Head entry. Others clear the Chat entry, and with expand at least 1 also the Preview
     * entry and the decrypted gif copy. getName gives null for a missing file, so nothing is
     * removed once the source is gone.
     */
    public static void deleteThumbnailFor(String path, int expand) {
        String name = getName(path);
        if (name == null) {
            return;
        }
        if (path.startsWith(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Avatar))) {
            delete(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Head) + "/" + name);
        } else {
            delete(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Chat) + "/" + name);
            if (expand >= 1) {
                delete(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Preview) + "/" + name);
                delete(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/" + "gif" + "/" + name);
            }
        }
    }

    /**
     * Writes a quality-100 JPEG to path/name, then encrypts it with the current key to
     * encryptPath/name. The plain file is removed only when enableDeleteSrcFile is true, even
     * after a failed save. Returns EncryptFile's result, or false if saving failed.
     */
    public static boolean encryptAndSaveImage(Bitmap bitmap, String path, String encryptPath, String name, boolean enableDeleteSrcFile) {
        boolean ok = false;
        if (saveImage(bitmap, path, name, Bitmap.CompressFormat.JPEG)) {
            FileUtils.mkdirs(encryptPath);
            ok = CipherHttp.EncryptFile(path + "/" + name, FileUtils.getCurrentKey(), encryptPath + "/" + name);
        }
        if (enableDeleteSrcFile) {
            FileUtils.deleteFile(path + "/" + name);
        }
        return ok;
    }

    /**
     * GIF sources are saved as PNG, others as JPEG; _getImage passes checkPngAlpha here, so
     * alpha-keeping decodes are stored as PNG. The plain intermediate is always deleted, even on
     * failure, so only the encrypted copy can remain.
     */
    public static boolean encryptAndSaveThumbnailImage(Bitmap bitmap, String inputPath, String outputPath, String name, boolean isAGif) {
        boolean ok = false;
        if (saveImage(bitmap, inputPath, name, isAGif? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
            FileUtils.mkdirs(outputPath);
            ok = CryptoUtils.encryptFile(inputPath + "/" + name, outputPath + "/" + name);
        }
        FileUtils.deleteFile(inputPath + "/" + name);
        return ok;
    }

    /**
     * Caches the scaled decode in the Thumbnail dir under a key made of base name, source modified
     * time and requested box. Editing the file or asking for another box therefore misses the
     * cache. This cache file is written plain as a quality-100 JPEG, unlike the encrypted
     * thumbnails of _getImage.
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) throws OutOfMemoryError{
        String key = getName(path);
        if (key == null) {
            return null;
        }
        key = key + "_" + new File(path).lastModified() + "_" + maxWidth + "_" + maxHeight;
        String dir = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Thumbnail);
        // A cached file that decodes to nothing or to an empty bitmap falls through to a fresh
        // decode, which overwrites it.
        if (FileUtils.isFileExists(dir + "/" + key)) {
            Bitmap bitmap = getBitmap(dir + "/" + key);
            if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                return bitmap;
            }
        }
        Point point = getImageWidthAndHeight(path);
        int width = point.x;
        int height = point.y;
        if (isNullImage(width, height)) {
            Logger.error("null image for " +path);
            return null;
        }
        // The box is shrunk, keeping its own aspect, so it never exceeds the source. Example: box
        // 1000x500 for an 800x600 source has ratio 2, so width becomes 800 and height 400, which
        // already fits.
        float ratio = maxWidth * 1.0f / maxHeight;
        if (maxWidth > point.x) {
            maxWidth = point.x;
            maxHeight = (int) (maxWidth / ratio);
        }
        if (maxHeight > point.y) {
            maxHeight = point.y;
            maxWidth = (int) (maxHeight * ratio);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = countSampleSize(width, height, maxWidth, maxHeight);
        Bitmap bitmap = getBitmap(path, options, maxWidth, maxHeight);
        if (bitmap != null) {
            saveImage(bitmap, dir, key);
        }
        return bitmap;
    }

    /**
     * DEFAULT decoding accepts line breaks. A malformed string throws IllegalArgumentException,
     * which is caught and gives null, and bytes that are not an image also give null.
     */
    public static Bitmap getBitmapByBase64(String base64) {
        Bitmap bitmap = null;
        try {
            byte[] byteArray = Base64.decode(base64,
                    Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                    byteArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same pipeline as the five-argument getBitmap with alsoCrop always true. It raises the sample
     * size to fit the pixel budget, decodes with up to three attempts, rotates by EXIF, then
     * scales and centre-crops. options is changed in place: on return inSampleSize is one past the
     * value of the last attempt.
     */
    public static Bitmap getBitmapStrict(String path, BitmapFactory.Options options,
                                         int maxWidth, int maxHeight) throws OutOfMemoryError{
        // inSampleSize must be at least 1 here, since the box is divided by it.
        while (isTooLarge(maxWidth/options.inSampleSize, maxHeight/options.inSampleSize)) {
            options.inSampleSize++;
        }

        int degree = readPictureDegree(path);
        Bitmap source = null;
        int count = 0;
        // Each failed decode retries one sample size coarser; the increment also runs after a
        // success.
        do {
            source = getBitmap(path, options);
            options.inSampleSize = options.inSampleSize + 1;
            count++;
        } while (source == null && count < 3);

        Bitmap bit = changeBitmap(source, degree);
        if (bit != null && !isNullImage(bit.getWidth(), bit.getHeight())) {
            return getBitmap(bit, maxWidth, maxHeight, true);
        }
        return null;
    }

    /**
     * Chat bubble thumbnails, sized by countChatSize and cached encrypted in the Chat dir.
     */
    public static Bitmap getChatThumbnail(String originalImagePath) throws OutOfMemoryError{
        return _getImage(originalImagePath, new ImageDecodeHelper() {

            @Override
            @NotNull
            public String getSaveDir() {
                return FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Chat);
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                return countChatSize(inRect.x, inRect.y);
            }
        });
    }


    /**
     * Fills a w by h rounded rectangle (24 px radius) in color, then XOR-draws a black circle of
     * radius r centred offset px right of centre. Where the circle overlaps the filled rectangle
     * both become transparent, leaving a hole; outside the rectangle the circle shows as black.
     * ARGB_4444 stores 4 bits per channel, half the memory of ARGB_8888.
     */
    public static Bitmap getCircleBitmap(int w, int h, float r, int offset, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        RectF box = new RectF(0, 0, w - 1, h - 1);
        canvas.drawRoundRect(box, 24, 24, paint);
        paint.setColor(Color.BLACK);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(w / 2 + offset, h / 2, r, paint);
        return output;
    }


    /**
     * Avatar thumbnails, sized by countHeadSize and cached in the Head dir. With checkPngAlpha
     * true, alpha is kept (ARGB_8888 on read, PNG on write). With false, translucent PNG pixels
     * are flattened onto white by replaceAll.
     */
    public static Bitmap getHeadBitmap(String originalImagePath, boolean checkPngAlpha) throws OutOfMemoryError{
        return _getImage(originalImagePath, checkPngAlpha, new ImageDecodeHelper() {

            @Override
            public String getSaveDir() {
                return FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Head);
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                return countHeadSize(inRect.x, inRect.y);
            }
        });
    }

    /**
     * Full-screen previews, limited by adjustSize to 4096 * 4096 = 16,777,216 pixels and 4096 per
     * side. When saveFileInDecryptionDir is false there is no cache read or write.
     */
    public static Bitmap getImagePreview(String originalPath, final boolean saveFileInDecryptionDir) {

        return _getImage(originalPath, new ImageDecodeHelper() {

            @Override
            public String getSaveDir() {
                if (saveFileInDecryptionDir) {
                    return FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Preview);
                } else {
                    return null;
                }
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                Point p = getMaxDisplayWidthAndHeight();
                // Example: 8000x6000 is 48,000,000 pixels, so both sides are divided by about 1.69
                // to 4729x3547; width then caps at 4096 and height follows at 3072.
                return adjustSize(inRect.x, inRect.y, p.x * p.y, 4096, 4096);
            }
        });
    }

    public static Bitmap getImagePreview(String originalPath) throws OutOfMemoryError{
        return getImagePreview(originalPath, true);
    }

    /**
     * Decodes headers only and swaps width and height when EXIF says 90 or 270, so the size
     * matches the displayed orientation. A missing file gives (0,0). A non-positive size whose
     * MIME type is absent or lacks "image" is zeroed. Either way callers see a non-positive side,
     * which isNullImage rejects.
     */
    public static Point getImageWidthAndHeight(String imagePath) {
        Point point = new Point(0, 0);
        int degree = ImagePresenter.readPictureDegree(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inInputShareable = true;
        options.inPurgeable = true;

        try {
            FileInputStream in = new FileInputStream(imagePath);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(e.toString());
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error(e.toString());
            return point;
        }
        point.x = options.outWidth;
        point.y = options.outHeight;

        // readPictureDegree gives 0, 90, 180 or 270; only 90 and 270 leave 90 after % 180.
        if (degree % 180 == 90) {
            int tmp = point.x;
            point.x = point.y;
            point.y = tmp;
        }
        if (point.x <= 0 || point.y <= 0) {
            String mime = options.outMimeType;
            if (mime == null || !mime.contains("image")) {
                point.x = point.y = 0;
            }
        }
        return point;
    }

    /**
     * The output box equals the source size, so only the pixel budget of isTooLarge forces
     * sampling. Nothing is cached, and PNG alpha is flattened onto white.
     */
    public static Bitmap getLargeHeadBitmap(String originalImagePath) throws OutOfMemoryError{
        return _getImage(originalImagePath, new ImageDecodeHelper() {

            @Override
            public String getSaveDir() {
                return null;
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                return new Point(inRect.x, inRect.y);
            }
        });
    }


    /**
     * Width is fixed at 200 dp in px, and height is 190 dp in px scaled by the source's height
     * over width. Example at density 2 for a 1000x500 source: 400 wide and 380 * 500 / 1000 = 190
     * high. inRect always has positive sides here, because _getImage returns before calling
     * getOutPoint for an empty image.
     */
    public static Bitmap getMapViewThumbnail(String originalImagePath) throws OutOfMemoryError{
        return _getImage(originalImagePath, new ImageDecodeHelper() {

            @Override
            @NotNull
            public String getSaveDir() {
                return FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Thumbnail);
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                int width = 200;
                int height = 190;
                Context ctx = YDApiClient.INSTANCE.getContext();
                int wpx = DisplayUtils.dpToPx(ctx, width);
                int hpx = DisplayUtils.dpToPx(ctx, height);
                int h = hpx * inRect.y/inRect.x;
                return new Point(wpx, h);
            }
        });
    }

    /**
     * The limit is 4096x4096 whatever the device display is; isTooLarge uses its product,
     * 16,777,216, as a pixel budget.
     */
    private static Point getMaxDisplayWidthAndHeight() {

        int width = 4096;
        int height = 4096;

        return new Point(width, height);
    }

    /**
     * Strips only the last extension, so "archive.tar.gz" gives "archive.tar". A null path or one
     * that does not exist gives null, and every cache key built from it then ends its caller
     * early.
     */
    public static String getName(String path) {
        if (path == null || !ImagePresenter.isExist(path))
            return null;
        File file = new File(path);
        String name = file.getName();
        int i = name.lastIndexOf(".");
        if (i != -1) {
            return name.substring(0, i);
        } else {
            return name;
        }
    }

    /**
     * Full-size decode with alpha kept (ARGB_8888, no flattening) and no caching.
     */
    public static Bitmap getOriginalPreview(String originalPath) throws OutOfMemoryError{
        return _getImage(originalPath, true, new ImageDecodeHelper() {

            @Override
            public String getSaveDir() {
                return null;
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                return new Point(inRect.x, inRect.y);
            }
        });
    }


    /**
     * Rounds all four corners by passing ROUND_ALL.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float pixels) {
        return getRoundedBitmap(bitmap, pixels, ROUND_ALL);
    }

    private static int getSingleBitmapMaxWidth(int imageWidth) {
        if(imageWidth < singleBitmapSize){
            return singleBitmapSize;
        }else{
            if(imageWidth < doubleBitmapSize){
                // 校验可用的最大内存（单位M），至少128则允许使用1600,否则使用doubleBitmapSize大小
                if((int) Runtime.getRuntime().maxMemory() / 1024 / 1024 >= 128){
                    return 1600;
                }else{
                    return doubleBitmapSize;
                }
            }
            return 1600;
        }
    }

    /**
     * The box is a square one sixth of the screen width in px, with area capped at that square,
     * and results are cached in the StickerThumb dir. Example: a 1080 px screen gives 180. A
     * 400x200 source, 80000 pixels over the 32400 cap, shrinks to 254x127, then width caps at 180
     * and height follows at 90.
     */
    public static Bitmap getStickerThumbnail(String originalImagePath) throws OutOfMemoryError {
        return _getImage(originalImagePath, new ImageDecodeHelper() {
            @Override
            @NotNull
            public String getSaveDir() {
                return FileUtils.getCurrentAccountDirectory(FileUtils.PathType.StickerThumb);
            }

            @Override
            @NotNull
            public Point getOutPoint(@NotNull Point inRect) {
                Context ctx = YDApiClient.INSTANCE.getContext();
                int width = DisplayUtils.getScreenWidth(ctx) / 6;
                return adjustSize(inRect.x, inRect.y, width * width, width, width);
            }
        });
    }

    /**
     * Reads an encrypted cache file; true decodes as ARGB_8888, false as RGB_565. A file that
     * fails to decode or is empty is deleted, so the next call rebuilds it.
     */
    public static Bitmap getThumbImage(String path, String key, boolean abandonAlpha) {
        Bitmap bitmap = null;
        if (FileUtils.isFileExists(path + "/" + key)) {
            bitmap = decode(path + "/" + key, abandonAlpha);
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                FileUtils.deleteFile(path + "/" + key);
            } else {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * getFrameAtTime(0) returns the sync frame nearest the start. Runtime errors from a bad path
     * or format are logged and give null, and the retriever is released on every path.
     */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Logger.error(e.toString());
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return bitmap;
    }

    /**
     * Reads width, height, duration and rotation from metadata; a rotation of 90 or 270 swaps
     * width and height. If any value fails to parse, because metadata is missing or not numeric,
     * the first frame's size is used instead and duration is kept only if it was numeric. Returns
     * null when either side is 0. Duration is converted from ms to whole seconds, so 1999 ms gives
     * 1.
     */
    public static Pair<Point, Integer> getVideoParams(String videoPath) {
        String strWidth =null;
        String strHeight =null;
        String strDuration=null;
        String strRotation=null;
        int width = 0;
        int height = 0;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try{
            try{
                retriever.setDataSource(videoPath);
                strDuration=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                strWidth=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                strHeight=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                strRotation=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if(Logger.DEBUG){
                    Logger.debug("width:" + strWidth + ",height:" + strHeight + ",duration:" + strDuration + ",rotation:" + strRotation);
                }
                width=Integer.parseInt(strWidth);
                height=Integer.parseInt(strHeight);
                duration=Integer.parseInt(strDuration);

                if(DisplayUtils.isNumeric(strRotation)){
                    int rotation = Integer.parseInt(strRotation);

                    if(rotation % 180 ==90 ){
                        // XOR swap without a temporary. Example: width 6, height 4 becomes width
                        // 2, then height 6, then width 4.
                        width = width ^ height;
                        height = width ^ height;
                        width = width ^ height;
                    }
                }
            }catch(Exception e){
                Logger.error(e.toString());
                Bitmap bitmap= ImagePresenter.getVideoFrame(videoPath);
                if(DisplayUtils.isNumeric(strDuration)) {
                    duration = Integer.parseInt(strDuration);
                }
                if(bitmap!=null){
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        if(width == 0 || height == 0) return null;
        // 获取視頻时长（s）
        duration /= 1000;
        return new Pair<>(new Point(width, height), duration);
    }

    /**
     * Hands the path to getImagePreview, so it is decoded with BitmapFactory as an image and
     * cached in the Preview dir.
     */
    public static Bitmap getVideoPreview(String originalPath) throws OutOfMemoryError{
        return getImagePreview(originalPath);
    }

    /**
     * The cache key is "video_" plus the base name in the Chat dir, read back as RGB_565 with no
     * alpha. On a miss, the frame from getVideoPreview is fitted to the countUIChatVideoSize box.
     * It is then saved as an encrypted JPEG, staged through Decryption/chat.
     */
    public static Bitmap getVideoThumbnail(String originalPath) throws OutOfMemoryError {
        String name = getName(originalPath);
        if (name == null) {
            return null;
        }
        String key = "video_" + name;
        String path = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Chat);
        if (FileUtils.isFileExists(path + "/" + key)) {
            Bitmap bitmap = decode(path + "/" + key, false);
            if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                return bitmap;
            }
        }
        Bitmap frame = getVideoPreview(originalPath);
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (isNullImage(width, height)) {
            return null;
        }
        Point p = countUIChatVideoSize(width, height);
        width = p.x;
        height = p.y;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = countSampleSize(frame.getWidth(), frame.getHeight(), width, height);
        // With alsoCrop false, getBitmap keeps the top-left part of the frame when trimming it to
        // the box aspect.
        Bitmap bitmap = getBitmap(frame, width, height, false);
        if (bitmap != null) {
            encryptAndSaveThumbnailImage(
                    bitmap, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/chat",
                    path, key, false);

        }
        return bitmap;
    }

    public static boolean isExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Any non-positive side counts as empty; the reason is logged only in debug builds.
     */
    private static boolean isNullImage(int width, int height) {
        if (height <= 0 || width <= 0) {
            if (Logger.DEBUG) {
                Logger.debug("isNullImage(" + width + "," + height + ") height <= 0 || width <= 0");
            }
            return true;
        }
        return false;
    }

    /**
     * A size is too large when its pixel count exceeds 4096 * 4096 = 16,777,216.
     */
    private static boolean isTooLarge(int width, int height) {
        Point p = getMaxDisplayWidthAndHeight();
        int allowSize = p.x * p.y;
        if (height * width > allowSize) {
            return true;
        }
        return false;
    }

    /**
     * Encrypted sources are refused. Output goes to the Tmp dir under FileUtils.getFileName of the
     * source, and an existing file there is returned without being checked. The box is first
     * shrunk so it never exceeds the source, as in getBitmap(path, maxWidth, maxHeight). The
     * fitted image is saved as a quality-80 JPEG.
     */
    public static String processAndSaveImage(String originalImagePath, int mWidth, int mHeight) throws OutOfMemoryError {
        if (FileUtils.isEncryptionFile(originalImagePath)) {
            return null;
        }
        String key = FileUtils.getFileName(originalImagePath);
        if (key == null) {
            return null;
        }
        String path = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Tmp);
        File file = new File(path, key);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Point point = getImageWidthAndHeight(originalImagePath);
        int width = point.x;
        int height = point.y;
        if (isNullImage(width, height)) {
            return null;
        }
        int maxWidth = mWidth;
        int maxHeight = mHeight;
        float ratio = maxWidth * 1.0f / maxHeight;
        if (maxWidth > point.x) {
            maxWidth = point.x;
            maxHeight = (int) (maxWidth / ratio);
        }
        if (maxHeight > point.y) {
            maxHeight = point.y;
            maxWidth = (int) (maxHeight * ratio);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = countSampleSize(width, height, maxWidth, maxHeight);

        Bitmap bitmap = getBitmap(originalImagePath, options, maxWidth, maxHeight);
        boolean succ = false;
        if (bitmap != null) {
            succ = saveImage(bitmap, path, key, 80);
        }
        if (succ) {
            return path + "/" + key;
        }
        return null;
    }

    /**
     * Only the three rotate tags map to degrees. Flipped and transposed orientations, a missing
     * file and any EXIF read error all give 0.
     */
    public static int readPictureDegree(String path) {
        if (!FileUtils.isFileExists(path)) {
            return 0;
        }
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return degree;
    }

    /**
     * Passing the source size as the box means only the pixel budget, EXIF rotation and the
     * quality-80 JPEG re-encode change the image.
     */
    public static String reduceBitmapSize(String originalImagePath){
        Point point = ImagePresenter.getImageWidthAndHeight(originalImagePath);
        return processAndSaveImage(originalImagePath, point.x, point.y);
    }

    /**
     * Flattens every pixel with alpha below 255 onto white through aRGBToRGB; an alpha-0 pixel
     * becomes pure white. When all pixels are opaque the same instance is returned. Otherwise a
     * new RGB_565 bitmap is built and src is left as it was. Needs an int array of width times
     * height.
     */
    public static Bitmap replaceAll(Bitmap src) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int size = width * height;
        int pixels[] = new int[size];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean change = false;
        for (int i = 0; i < size; i++) {
            int clr = Color.alpha(pixels[i]);
            if (clr < 255) {
                pixels[i] = aRGBToRGB(pixels[i], clr);
                change = true;
            }
        }
        if (!change) {
            return src;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * JPEG at quality 100.
     */
    public static boolean saveImage(Bitmap bitmap, String path, String key) {
        return saveImage(bitmap, path, key, 100);
    }

    /**
     * Quality 100 with the chosen format; PNG is lossless and ignores the quality value.
     */
    public static boolean saveImage(Bitmap bitmap, String path, String key, Bitmap.CompressFormat format) {
        return saveImage(bitmap, path, key, 100, format);
    }

    public static boolean saveImage(Bitmap bitmap, String path, String key, int quality) {
        return saveImage(bitmap, path, key, quality, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes only when the external storage state is MEDIA_MOUNTED, otherwise it returns false
     * without touching disk, whatever path is given. Missing directories are created and an
     * existing file is overwritten. True means the file was opened and compress returned. A null
     * bitmap throws NullPointerException inside the try, which is logged and gives false.
     */
    public static boolean saveImage(Bitmap bitmap, String path, String key, int quality, Bitmap.CompressFormat format) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            FileOutputStream out = null;

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path, key);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }

                out = new FileOutputStream(file);
                bitmap.compress(format, quality, out);
                return true;
            } catch (NullPointerException e) {
                Logger.error(e);
            } catch (IOException e) {
                Logger.error(e);
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Encodes the bitmap as PNG and returns it as Base64 without line wraps.
     */
    public static String bitmap2StrByBase64(Bitmap bit) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 100, bos);//参数100表示不压缩
        // Base64编码
        byte[] bytes = bos.toByteArray();
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * Same as the three-argument form with checkPngAlpha false, so PNG sources are flattened onto
     * white.
     */
    public static Bitmap _getImage(String originalPath, ImageDecodeHelper imageDecodeHelper) throws OutOfMemoryError{
        return _getImage(originalPath, false, imageDecodeHelper);
    }

    /**
     * Shared decode pipeline. A helper save dir of null turns off both cache lookup and cache
     * write. The cache entry is the source's base name in that dir, stored encrypted. The output
     * box comes from helper.getOutPoint on the EXIF-corrected source size. Returns null when the
     * source is missing, empty or undecodable.
     */
    public static Bitmap _getImage(String originalPath, boolean checkPngAlpha,
                                   ImageDecodeHelper helper) throws OutOfMemoryError{

        String key = getName(originalPath);
        if (key == null) {
            return null;
        }
        String path = helper.getSaveDir();
        boolean save = path != null;

        if (save) {
            // Cache files are keyed only by base name, so two sources with the same base name
            // share an entry within one dir.
            Bitmap bitmap = getThumbImage(path, key, checkPngAlpha);
            if (bitmap != null) {return bitmap;}
        }

        // item.first may be a decrypted copy rather than originalPath.
        Pair<String, Point> item = checkPathAndGetPoint(originalPath, key);
        Point point = item.second;
        if (point == null) {
            return null;
        }
        String path1 = item.first;
        Point out = helper.getOutPoint(point);
        int width = out.x;
        int height = out.y;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // When alpha is not kept, PNG sources are flattened by replaceAll before storage;
        // checkPngAlpha true skips flattening.
        boolean detect = checkPngAlpha ? true : FileUtils.isPng(path1);
        options.inSampleSize = countSampleSize(point.x, point.y, width, height);
        Bitmap bitmap = getBitmap(path1, options, width, height);
        if (detect && !checkPngAlpha) {
            bitmap = replaceAll(bitmap);
        }
        String path2 = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption);
        if (bitmap != null && save) {
            // A fresh UUID directory under Decryption holds the plain file until
            // encryptAndSaveThumbnailImage encrypts and deletes it.
            String newKey = UUID.randomUUID().toString();
            encryptAndSaveThumbnailImage(
                    bitmap, path2 + "/" + newKey, path, key, checkPngAlpha);
        }
        if (save) {
            // The decrypted copy under Decryption is removed only when caching is on; without a
            // save dir it stays on disk.
            if (path1.startsWith(path2)) {
                FileUtils.deleteFile(path1);
            }
        }
        return bitmap;
    }

    /**
     * alsoCrop false: when trimming to the box aspect, the top-left part is kept.
     */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options,
                                   int maxWidth, int maxHeight) throws OutOfMemoryError{
        return getBitmap(path, options, maxWidth, maxHeight, false);
    }

    /**
     * inSampleSize must be at least 1, since the box is divided by it. Raises it until the box
     * fits the pixel budget, then decodes with up to three attempts, each one sample size coarser.
     * Rotates by EXIF before fitting, so the box applies to the displayed orientation. options is
     * changed in place.
     */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options,
                                   int maxWidth, int maxHeight, boolean alsoCrop) throws OutOfMemoryError{
        while (isTooLarge(maxWidth / options.inSampleSize, maxHeight / options.inSampleSize)) {
            options.inSampleSize++;
        }
        int degree = readPictureDegree(path);
        Bitmap source = null;
        int count = 0;
        do {
            // Decode failures, including a missing file, come back as null and trigger the next
            // attempt.
            source = getBitmap(path, options);
            options.inSampleSize = options.inSampleSize + 1;
            count++;
        } while (source == null && count < 3);
        Bitmap bit = changeBitmap(source, degree);

        if (bit == null || isNullImage(bit.getWidth(), bit.getHeight())) {
            return null;
        }
        return getBitmap(bit, maxWidth, maxHeight, alsoCrop);
    }

    /**
     * Does nothing unless the bitmap exceeds the box on some side. The side that is relatively
     * longer is trimmed to the box aspect and the other side sets the scale, so it fills the box
     * exactly. With alsoCrop the trim is centred; without it x and y stay 0, so the left or top
     * part is kept. No upscaling: a factor of at least 1 leaves the matrix as identity. Example:
     * 800x400 into 200x200 scales by 0.5 from a 400x400 region at x = 200 with crop or x = 0
     * without.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean alsoCrop) throws OutOfMemoryError{
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = 0;
        int y = 0;
        if (width > maxWidth || height > maxHeight) {
            Matrix m = new Matrix();
            // Cross-multiplication compares aspects without division: true when the source is at
            // least as wide, relative to the box.
            if (width * maxHeight >= height * maxWidth) {
                float ratio = 1.0f * maxHeight / height;
                if (ratio < 1.0f) {
                    if (alsoCrop) {
                        // Crop region in source pixels: the box divided by the scale factor.
                        maxWidth = (int) (maxWidth/ratio);
                        maxHeight = (int) (maxHeight/ratio);
                    } else {
                        // Without crop only the width is trimmed, from the left edge, to the box
                        // aspect at source scale.
                        width = (int) (maxWidth/ratio);
                    }
                    m.setScale(ratio, ratio);
                } else {
                    if (alsoCrop) {
                        maxWidth = (int) (maxWidth/ratio);
                        maxHeight = (int) (maxHeight/ratio);
                    }
                }
                if (alsoCrop) {
                    // Centres the trimmed region horizontally; Math.max guards against a negative
                    // offset from rounding.
                    x = Math.max(0, (width - maxWidth) / 2);
                }
            } else {
                float ratio = 1.0f * maxWidth / width;
                if (ratio < 1.0f) {
                    if (alsoCrop) {
                        maxWidth = (int) (maxWidth/ratio);
                        maxHeight = (int) (maxHeight/ratio);
                    } else {
                        // Without crop the height is trimmed from the top edge to the box aspect
                        // at source scale.
                        height = (int) (maxHeight/ratio);
                    }
                    m.setScale(ratio, ratio);
                } else {
                    if (alsoCrop) {
                        maxWidth = (int) (maxWidth/ratio);
                        maxHeight = (int) (maxHeight/ratio);
                    }
                }
                if (alsoCrop) {
                    // Centres the trimmed region vertically.
                    y = Math.max(0, (height - maxHeight) / 2);
                }
            }
            if (alsoCrop) {
                bitmap = Bitmap.createBitmap(bitmap, x, y, maxWidth, maxHeight, m, true);
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
            }
        }
        return bitmap;
    }

    /**
     * Plain decode at full size with default options and no EXIF rotation.
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return getBitmap(path, options);
    }

    /**
     * Sets the purgeable flags on the caller's options object. Exceptions are logged and give
     * null, and the stream is closed on every path. OutOfMemoryError is an Error, not an
     * Exception, so it is not caught here and reaches callers, which declare it.
     */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            options.inInputShareable = true;
            options.inPurgeable = true;
            in = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.error(e.toString());
            }
        }
        return bitmap;
    }

    /**
     * Buffers the whole stream in memory so it can be decoded twice: bounds first, then with a
     * sample size from countSampleSize. A read error keeps the bytes read so far. The stream is
     * closed here, and no EXIF rotation is applied. Bytes that are not an image report bounds of
     * -1, which countSampleSize turns into 1; the second decode then returns null.
     */
    public static Bitmap getBitmap(InputStream is, int width, int height) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } catch (IOException e) {
            Logger.error(e);
        }
        byte[] data = bos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = countSampleSize(options.outWidth, options.outHeight, width, height);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        try {
            is.close();
        } catch (IOException e) {
            Logger.error(e);
        }
        return bitmap;
    }

    /**
     * Same two-pass decode as the stream variant, on bytes already in memory; null data gives
     * null.
     */
    public static Bitmap getBitmap(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = countSampleSize(options.outWidth, options.outHeight, width, height);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }


    /**
     * 通过uri获取bitmap对象
     *
     * @return 按采样缩小并按图片方向旋转后的图片
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // 只获取大小(无需获取整张图片, 效率低)
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            // 设置为true, 仅解码尺寸信息
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, onlyBoundsOptions);
            inputStream.close();
            // 原图片的大小
            int originWidth = onlyBoundsOptions.outHeight;
            int originHeight = onlyBoundsOptions.outWidth;
            // 图片的大小比规定的大, 就要进行采样
            int sampleSize = 1;
            if (originWidth > IMAGE_MAX_SIZE || originHeight > IMAGE_MAX_SIZE) {
                // Picks 2 raised to the rounded log2 of longest side / 1024. Example: longest 3000
                // gives log2(2.93) ≈ 1.55, rounded to 2, so sample size 4 and a 750 px side.
                // Longest 1400 gives 0.45, rounded to 0, so size 1 and the side stays above 1024.
                int widthRatio = (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(originWidth, originHeight)) / Math.log(0.5d));
                sampleSize = (int) Math.pow(2, widthRatio);
            }
            // 可设定位图缩放的比例
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // BitmapFactory解析Uri的Bitmap对象,会进行文件流解析(因此需要重新根据URi构造inputStream流)
            InputStream inputStream2 = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream2, null, options);
            inputStream2.close();
            // 按图片方向旋转
            return changeBitmap(bitmap, readPictureDegree(uri.getPath()));
        } catch (FileNotFoundException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * max1 and max2 are the source width and height. If their product exceeds maxScala, both are
     * divided by the square root of the excess so the area fits. Width is then capped and height
     * follows the aspect, then height is capped and width follows. Example: 1000x100 with a
     * generous area cap and a 500x500 box gives 500x50.
     */
    public static Point adjustSize(int max1, int max2, int maxScala, int maxWidth, int maxHeight) {
        int scala = max1 * max2;
        if (maxScala < scala) {
            float ra = (float) Math.sqrt(scala * 1.0 / maxScala);
            max1 = (int) (max1 / ra);
            max2 = (int) (max2 / ra);
        }
        float aspectRatio = max1 * 1.0f / max2;
        int width = max1;
        int height = max2;
        if (width > maxWidth) {
            width = maxWidth;
            height = (int) (width / aspectRatio);
        }
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) (height * aspectRatio);
        }
        return new Point(width, height);
    }

    /**
     * 图片逆时针旋转degree
     */
    public static Bitmap changeBitmap(Bitmap bitmap, int degree) {
        if (null != bitmap) {
            if (degree == 0) {
                return bitmap;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return bitmap;
    }

    /**
     * The mask is drawn in R.color.roundedBitmapMask, and square patches refill corners whose
     * flag bit is clear. SRC_IN keeps the bitmap only where the mask was drawn. Example: flag 5
     * rounds only the top corners.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float pixels, int cornerFlag) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = ResourceUtils.getColor(R.color.roundedBitmapMask);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(color);
        // The mask's alpha sets how much of the bitmap survives; its RGB is replaced by the
        // bitmap's pixels under SRC_IN.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // Each square patch has side pixels and fills back a corner whose flag bit is clear,
        // making that corner square again.
        if ((cornerFlag & ROUND_LEFT_TOP) == 0) {
            canvas.drawRect(new RectF(0, 0, pixels, pixels), paint);
        }
        if ((cornerFlag & ROUND_LEFT_BOTTOM) == 0) {
            canvas.drawRect(new RectF(0, bitmap.getHeight() - pixels, pixels, bitmap.getHeight()), paint);
        }
        if ((cornerFlag & ROUND_RIGHT_TOP) == 0) {
            canvas.drawRect(new RectF(bitmap.getWidth() - pixels, 0, bitmap.getWidth(), pixels), paint);
        }
        if ((cornerFlag & ROUND_RIGHT_BOTTOM) == 0) {
            canvas.drawRect(new RectF(bitmap.getWidth() - pixels, bitmap.getHeight() - pixels,
                    bitmap.getWidth(), bitmap.getHeight()), paint);
        }

        // SRC_IN keeps the bitmap's pixels scaled by the mask's alpha, so a translucent mask color
        // makes the whole output translucent. The source bitmap is left untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
