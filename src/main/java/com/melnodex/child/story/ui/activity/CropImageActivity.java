/*
 * Loads an image given by the launching intent and decodes it downsampled to about the screen
 * size. It applies the image's EXIF rotation, shows it in a CropImageView, then writes the cropped
 * bytes to a caller-supplied path and returns that file's Uri as the activity result. onCreate
 * reads the screen size, binds the views and only then reads the intent extras: the default output
 * size is derived from the screen, and loading writes to the bound views. The save runs on a
 * DuoThreadPool worker, and the outcome is handed to MessageManager, which sets the result and
 * finishes. onNewIntent repeats the load with the new intent's extras.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.ui.widget.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * <p/>
 * Activity that performs crop
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";

    /**
     * Intent extra keys for the crop output width and height in pixels, and for whether the rotate
     * controls are shown.
     */
    public static final String KEY_OUTX = "outputX";
    public static final String KEY_OUTY = "outputY";
    public static final String KEY_ROTATE = "rotateEnable";

    /**
     * sourceUri comes from the intent data; cropResultUri is written by the save worker and read
     * by the runner posted through MessageManager.
     */
    Uri sourceUri, cropResultUri;

    boolean rotateEnable;
    int screenWidth, screenHeight;

    /**
     * Crop output size; when the extras are absent it defaults to 80% of the screen, e.g. 864 x
     * 1536 on a 1080 x 1920 screen.
     */
    int outputWidth, outputHeight;

    /**
     * Destination file path from the "save_path" extra; the cropped bytes are written here.
     */
    String savePath;

    CropImageView cropImageView;
    RelativeLayout progressLayout;

    View okButton, cancelButton;
    LinearLayout rotateLayout;
    ImageButton zoomOutButton, zoomInButton, rotateLeftButton, rotateRightButton;

    /**
     * Returns a file Uri for the saved crop, or null when the view yields no bytes, no File could
     * be built from savePath, or the file does not exist after writing.
     */
    private Uri saveCropImage() {
        byte[] bytes = cropImageView.getCropImage();
        if (bytes != null) {
            File saveFile = this.writeBytesToFile(bytes, savePath);
            if (saveFile != null) {
                if (saveFile.exists()) {
                    AppLog.info(TAG, "saveCropBitmap-->" + savePath);
                    return Uri.fromFile(saveFile);
                }
            }
        }
        return null;
    }


    /**
     * Shows the progress overlay, then saves on a pool thread so the disk write happens off the
     * calling thread. The outcome is passed to MessageManager, which sets RESULT_OK with the Uri,
     * or shows an error toast and sets RESULT_CANCELED, and finishes in both cases.
     */
    private void startCropSave() {
        progressLayout.setVisibility(View.VISIBLE);
        DuoThreadPool.execute(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                cropResultUri = saveCropImage();
                MessageManager.getInstance().post(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (cropResultUri != null) {
                            Intent result = new Intent();
                            result.setData(cropResultUri);
                            setResult(RESULT_OK, result);
                        } else {
                            Toast.makeText(CropImageActivity.this, "背景图片保存时出错！", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cropimg_okbtn:
                // Disabling the button stops a second tap from starting another save while the
                // first runs; onResume re-enables it.
                okButton.setEnabled(false);
                startCropSave();
                break;
            case R.id.cropimg_cancelbtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.cropimg_rotateleft:
            case R.id.cropimg_rotateright:
                // true means rotate left; the view performs the turn.
                rotateImage(R.id.cropimg_rotateleft == v.getId());
                break;
            case R.id.cropimg_zoomout:
            case R.id.cropimg_zoomin:
                // true for the zoom-out button, false for zoom-in.
                zoomImage(R.id.cropimg_zoomout == v.getId());
                break;
            default:
                break;

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle icicle) {

        // The title feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(icicle);
        setContentView(R.layout.activity_cropimage);

        // Screen size is read before readIntentExtras because the default output size and the
        // decode limits are scaled from it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        bindViews();

        // Runs after bindViews because loading writes to cropImageView and may disable okButton.
        readIntentExtras(getIntent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cropImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        if (rotateEnable) {
            rotateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onDestroy() {
        // Detaches the bitmap from the view before teardown and restores the system UI flag set in
        // onCreate.
        cropImageView.setImageBitmap(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cropImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        readIntentExtras(newIntent);
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("CropImageActivity");
    }

    @Override
    protected void onResume() {
        // Resets the save state left by an earlier tap on OK and hides the progress overlay.
        okButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("CropImageActivity");
    }

    /**
     * Reads the source Uri, output size, rotate flag and save path, then loads the image; a null
     * intent leaves every field unchanged.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            sourceUri = intent.getData();
            outputWidth = intent.getIntExtra(KEY_OUTX, (int) (screenWidth * 0.8f));
            outputHeight = intent.getIntExtra(KEY_OUTY, (int) (screenHeight * 0.8f));
            rotateEnable = intent.getBooleanExtra(KEY_ROTATE, false);
            savePath = intent.getStringExtra("save_path");
            AppLog.info(TAG, "outWidth=" + outputWidth + " , outHeight=" + outputHeight);
            loadBitmap(sourceUri);
        }
    }

    private void zoomImage(boolean isZoomDown) {
        cropImageView.setImageZoom(isZoomDown);
    }

    /**
     * Decodes within 1.1 times the screen size, retrying within the output size when that returns
     * null, e.g. after an OutOfMemoryError. A content Uri is resolved to a file path through the
     * DATA column and, once decoded, replaced by a file Uri so rotateBitmap can read the EXIF
     * data. On success the view gets the bitmap and both sizes; on failure OK is disabled and an
     * error hint is shown.
     */
    private void loadBitmap(Uri imgUri) {
        if (imgUri != null) {
            // Upper decode bounds, e.g. 1188 x 2112 on a 1080 x 1920 screen.
            int maxWidth = (int) (screenWidth * 1.1), maxHeight = (int) (screenHeight * 1.1);
            Bitmap bitmap = null;
            if ("content".equalsIgnoreCase(imgUri.getScheme())) {
                ContentResolver contentResolver = getContentResolver();
                String filePath = null;
                if (contentResolver != null) {
                    Cursor cursor = null;
                    try {
                        final String[] filePathColumn = {MediaColumns.DATA};
                        cursor = contentResolver.query(imgUri, filePathColumn, null, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (cursor != null) {
                        try {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
                            cursor.moveToFirst();
                            filePath = cursor.getString(columnIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }

                        bitmap = decodeSampledBitmap(filePath, maxWidth, maxHeight);

                        if (bitmap == null) {
                            bitmap = decodeSampledBitmap(filePath, outputWidth, outputHeight);
                        }
                        if (bitmap != null) {
                            imgUri = Uri.fromFile(new File(filePath));
                        }
                    }
                }
            } else {
                String filePath = imgUri.getPath();
                bitmap = decodeSampledBitmap(filePath, maxWidth, maxHeight);

                if (bitmap == null) {
                    bitmap = decodeSampledBitmap(imgUri.getPath(), outputWidth, outputHeight);
                }
            }
            if (bitmap != null) {
                bitmap = rotateBitmap(bitmap, imgUri);
                // Logs the pixel size and the memory use, computed as rowBytes * height in MB.
                AppLog.warn(TAG, bitmap.getWidth() + " * " + bitmap.getHeight() + " size===" + (((float) (bitmap.getRowBytes() * bitmap.getHeight())) / 1024 / 1024) + "MB");
                cropImageView.setCropAndBmpSize(outputWidth, outputHeight, bitmap.getWidth(), bitmap.getHeight());
                this.cropImageView.setImageBitmap(bitmap);
            } else {
                okButton.setEnabled(false);
                cropImageView.setErrorHint("图片加载出错啦，换张图试试吧！");
            }
        }

    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the three rotate
     * values, and 0 for any other value, a missing tag or a read error.
     */
    public static int readExifRotation(String filePath) {
        int retDegree = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            int rate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (rate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    retDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    retDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    retDegree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            AppLog.error(TAG, e1);
        }
        return retDegree;
    }


    /**
     * Rotates the bitmap by its file's EXIF degrees. The path is built through java.net.URI and
     * File, which accepts only file: Uris, so any other scheme throws and the bitmap comes back
     * unrotated; any other exception also returns the input.
     */
    public static Bitmap rotateBitmap(Bitmap originalBitmap, Uri uri) {
        try {
            String path = new File(new URI(uri.toString())).getAbsolutePath();

            int ow = originalBitmap.getWidth();
            int oh = originalBitmap.getHeight();

            Matrix matrix = new Matrix();

            int degree = readExifRotation(path);
            matrix.postRotate(degree);

            // filter=true smooths the resampled pixels.
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, ow, oh, matrix, true);
        } catch (Exception e) {
        }
        return originalBitmap;
    }

    /**
     * Writes all bytes to fileName and returns the File whether or not the write succeeded, so
     * callers check existence. It returns null only when building the File throws. The stream is
     * closed in finally.
     */
    public File writeBytesToFile(byte[] bytes, String fileName) {
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(fileName);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    /**
     * Decodes in two passes: bounds only, then pixels at the computed inSampleSize. For landscape
     * images the limits are swapped so the long side is matched to the long limit. Example: a 4000
     * x 3000 photo with limits 1188 x 2112 is sized against 2112 x 1188, giving round(3000 / 1188)
     * = 3. Exceptions and OutOfMemoryError return null.
     */
    public Bitmap decodeSampledBitmap(String filePath, int width, int height) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = calculateInSampleSize(options, width, height);

                if (options.outWidth > options.outHeight) {
                    options.inSampleSize = calculateInSampleSize(options, height, width);
                }

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);

            } catch (Exception e) {
                System.gc();
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError returns null so the caller can retry at a smaller size.
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * Returns 1 when the image fits within both limits; otherwise divides the shorter raw side by
     * its limit and rounds. Example: 3000 x 4000 with limits 1188 x 2112 gives round(3000 / 1188)
     * = 3.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        AppLog.info(TAG, width + "," + height + "--->" + reqWidth + "," + reqHeight + " calculateInSampleSize-->" + inSampleSize);
        return inSampleSize;
    }


    /**
     * Looks up the views and routes all six buttons to onClick; a failure while loading the
     * drawables is logged and the layout's defaults stay.
     */
    private void bindViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropimg_imageview);
        progressLayout = (RelativeLayout) findViewById(R.id.cropimg_progresslayout);
        rotateLayout = (LinearLayout) findViewById(R.id.croping_rotatelayout);

        okButton = findViewById(R.id.cropimg_okbtn);
        cancelButton = findViewById(R.id.cropimg_cancelbtn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        zoomOutButton = (ImageButton) findViewById(R.id.cropimg_zoomout);
        zoomInButton = (ImageButton) findViewById(R.id.cropimg_zoomin);
        rotateLeftButton = (ImageButton) findViewById(R.id.cropimg_rotateleft);
        rotateRightButton = (ImageButton) findViewById(R.id.cropimg_rotateright);

        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        try {
            okButton.setBackgroundResource(R.drawable.xml_btn_cropimg_save);
            cancelButton.setBackgroundResource(R.drawable.xml_btn_cropimg_cancel);
            zoomOutButton.setImageResource(R.drawable.btn_crop_zoomout);
            zoomInButton.setImageResource(R.drawable.btn_crop_zoomin);
            rotateLeftButton.setImageResource(R.drawable.btn_crop_rotate_left);
            rotateRightButton.setImageResource(R.drawable.btn_crop_rotate_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rotateImage(boolean isLeft) {
        cropImageView.setImageRotate(isLeft);
    }

}
