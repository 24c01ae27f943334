/*
 * Shows the device's gallery images, newest first, in a grid whose column count and side margins
 * follow the screen orientation, with the first cell used to ask for more media access. Image URIs
 * are queried on a fixed thread pool and handed to the adapter on the UI thread; tapping a photo
 * decodes it on the same pool and returns the text to the caller before closing. The "add" cell
 * requests full or user-selected image access, reloading the list and attaching a fresh adapter if
 * either is granted and closing otherwise. A highlighted part of the hint text opens a permission
 * settings screen picked by device maker. The pool lives from onCreate until onDestroy.
 */
package com.fenvitix.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.qrcode.R;
import com.fenvitix.tools.INTLImmersiveHelper;
import com.fenvitix.util.CommonUtil;
import com.fenvitix.util.QRCodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 适配大屏
 * 以网格显示相册图片，第一项显示一个加号，当用户点击的时候，重新申请媒体权限以选择更多
 */
@RequiresApi
public class QRCodeAlbumActivity extends AppCompatActivity {
    /**
     * Grid span counts per orientation, applied through a new GridLayoutManager in
     * refreshOnOrientationChanged.
     */
    private static final int PORTRAIT_NUMBER_COLUMN = 4;
    private static final int LANDSCAPE_NUMBER_COLUMN = 7;
    private int numberOfColumns;
    private RecyclerView m_recyclerView;
    private AlbumAdapter m_album_adapter;
    /**
     * Replaced by a new list on each loadImage call and shared by reference with the adapter built
     * after it.
     */
    private List<Uri> m_image_urls;
    /**
     * Runs both the media query and QR decoding, up to THREAD_MAX_NUM tasks at once.
     */
    private ExecutorService m_executorService;
    // 适配横屏和竖屏
    private static final int PORTRAIT_MARGIN = 0;
    /**
     * Margins are in dp and turned into pixels with the screen density before use.
     */
    private static final int LANDSCAPE_MARGIN = 40;
    private static final int THREAD_MAX_NUM = 4;
    private TextView m_cancel_textView;
    private TextView m_settings_textView;
    private ActivityResultLauncher<String[]> m_permissionLauncher;

    /**
     * Manufacturer and brand are lowercased so the maker match ignores case. The two maker
     * branches aim an explicit component at that maker's permission editor with the package name
     * as an extra; any other device gets the standard app details screen. If the target activity
     * does not exist, the failure is only logged and the user stays here.
     */
    private void gotoSettingApp() {
        INTLLog.i("gotoSettingApp");
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        Intent intent = new Intent();
        /*
            不同的手机适配
            单独适配huawei，xiaomi
         */
        if (manufacturer.contains("xiaomi") || brand.contains("xiaomi")) {
            INTLLog.d("jumpSettings xiaomi");
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", getPackageName());
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        } else if (manufacturer.contains("huawei") || brand.contains("huawei")) {
            INTLLog.d("jumpSettings huawei");
            // Only this branch starts the settings screen in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", getApplicationInfo().packageName);
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
        } else {
            // other phones
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a "package:" URI naming this app, which the app details action needs to open
            // the right page.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            INTLLog.e("can't start system setting activity from QRCodeAlbumActivity. " + e.getMessage());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadImage() {
        // A new list replaces the old one before the query runs, so an adapter must be built after
        // this call to see the results. Rows are read off the UI thread; the list is filled and the
        // adapter notified once on the UI thread, after all rows are read.
        m_image_urls = new ArrayList<>();
        final List<Uri> imageUrls = m_image_urls;
        m_executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<Uri> loadedUrls = new ArrayList<>();
                ContentResolver contentResolver = getContentResolver();
                // A null projection returns every column; sorting by DATE_ADDED descending puts
                // the newest images first.
                Cursor cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED + " desc"
                );
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            try {
                                // An IllegalArgumentException here is logged and that row skipped,
                                // so the loop keeps reading the rest.
                                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                                long imageId = cursor.getLong(dataColumn);
                                // Builds a content URI from the row id; id 42 gives the images
                                // base URI followed by "/42".
                                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                loadedUrls.add(contentUri);
                            } catch (IllegalArgumentException e) {
                                INTLLog.e(e.getMessage());
                            }
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if reading
                        // throws.
                        cursor.close();
                    }
                }
                // The shared list is changed only on the UI thread, where RecyclerView reads it
                // during layout, so binding never sees a half-filled list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This writes into the captured list, not the field, so if a later
                        // loadImage has already swapped in a new list, these results land in the
                        // old one.
                        imageUrls.clear();
                        imageUrls.addAll(loadedUrls);
                        m_album_adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Works from the current configuration, not a passed one. Pixels are dp times density rounded
     * by adding 0.5: 40 dp at density 2.75 gives 110.5, cast to 110, and the portrait margin of 0
     * stays 0. An undefined orientation matches neither branch, so columns and margins keep their
     * previous values.
     */
    private void refreshOnOrientationChanged() {
        int margin = 0;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_recyclerView.getLayoutParams();
        // dp转px的比例
        float scala = getResources().getDisplayMetrics().density;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numberOfColumns = LANDSCAPE_NUMBER_COLUMN;
            // 要的是对于px的margin
            margin = (int) (LANDSCAPE_MARGIN * scala + 0.5f);
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            numberOfColumns = PORTRAIT_NUMBER_COLUMN;
            margin = (int) (PORTRAIT_MARGIN * scala + 0.5f);
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
        }
        m_recyclerView.setLayoutParams(params);
        // A new manager is set on each call so the grid lays out again with the current span
        // count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns); // 显示为网格
        m_recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Must run after the executor is created and before any adapter is attached, because the
     * refresh at its end reads the RecyclerView this method looks up.
     */
    public void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            numberOfColumns = LANDSCAPE_NUMBER_COLUMN;
        } else {
            numberOfColumns = PORTRAIT_NUMBER_COLUMN;
        }
        if (CommonUtil.isSystemFullScreenSupport(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // setContentView comes after the window flags and before any findViewById, which would
        // return null without the layout.
        INTLImmersiveHelper.enterImmersive(this);
        setContentView(R.layout.intl_qrcode_album_activity);
        m_cancel_textView = findViewById(R.id.album_text_cancel);
        m_cancel_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_settings_textView = findViewById(R.id.album_text_settings);
        String settingText = getText(R.string.intl_qrcode_permission_limited_gallery).toString();
        String highlightString = getText(R.string.intl_qrcode_album_button_setting).toString();
        // The settings text must contain the button text; if it does not, indexOf gives -1 and the
        // setSpan calls below throw.
        int startIndex = settingText.indexOf(highlightString);
        int endIndex = startIndex + highlightString.length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(settingText);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.intl_qrcode_highlight_text_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                gotoSettingApp();
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_settings_textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would draw but never get taps.
        m_settings_textView.setMovementMethod(LinkMovementMethod.getInstance());

        // 在竖屏，横屏时，格位数都要改
        m_recyclerView = findViewById(R.id.album_recyclerView);
        // Needs m_recyclerView from the line above, since it reads and sets its layout params.
        refreshOnOrientationChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        /*
            在onConfigurationChanged回调中，
            通常会比较新的配置（例如屏幕方向）和旧的配置，
            并根据这些信息来更新控件的尺寸。屏幕旋转时同样方法
         */
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            refreshOnOrientationChanged();
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            refreshOnOrientationChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launcher must be registered here, before the activity is started. A missing key in
        // the result map counts as not granted through Boolean.TRUE.equals.
        m_permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    if (permissions != null) {
                        Boolean readUserSelectedGranted = Boolean.TRUE.equals(permissions.get(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED));
                        Boolean readImagesGranted = Boolean.TRUE.equals(permissions.get(Manifest.permission.READ_MEDIA_IMAGES));
                        // Either image permission is enough; a new adapter is built over the fresh
                        // list, and with both denied the activity closes.
                        if (readUserSelectedGranted || readImagesGranted) {
                            loadImage();
                            this.m_album_adapter = new AlbumAdapter(this, this.m_image_urls, new QRCodeAlbumListener());
                            this.m_recyclerView.setAdapter(this.m_album_adapter);
                        } else {
                            finish();
                        }
                    }
                }
        );

        // Created before loadImage, which submits its query to this pool right away.
        m_executorService = Executors.newFixedThreadPool(THREAD_MAX_NUM); // 作为全局，不跟着工作线程走，只在activity销毁结束
        loadImage();
        initView();
        // The adapter wraps the list loadImage just created; the worker's results are later copied
        // into that same list on the UI thread.
        this.m_album_adapter = new AlbumAdapter(this, this.m_image_urls, new QRCodeAlbumListener());
        this.m_recyclerView.setAdapter(this.m_album_adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks, and awaitTermination with zero waits just checks once; if
        // tasks are still running, shutdownNow interrupts them.
        if (m_executorService != null) {
            // 关闭工作线程池
            this.m_executorService.shutdown(); // 向工作线程池发送关闭请求
            try {
                // 不阻塞主线程，立即检查线程池是否已终止
                if (!this.m_executorService.awaitTermination(0, TimeUnit.SECONDS)) {
                    this.m_executorService.shutdownNow(); // 线程池尚未终止时，会强制关闭线程池
                }
            } catch (InterruptedException e) {
                this.m_executorService.shutdownNow();
                // Restores the interrupt flag that catching the exception cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt(); // 用于重新设置线程的中断状态，以便后续的代码或线程能够检测到中断请求
            }
        }
    }

    /**
     * The private constructor means only this activity creates it; it reaches the pool and
     * launcher of the enclosing instance.
     */
    public class QRCodeAlbumListener implements AlbumAdapter.OnItemClickListener {

        private QRCodeAlbumListener() {}

        @Override
        public void onPhotoItemClick(Uri uri) {
            // A null URI does nothing, so no result is set and the activity stays open.
            if (uri != null) {
                INTLLog.d("QRCodeAlbumListener::onPhotoItemClick Uri" + uri.toString());
                // Decoding runs on the worker pool. The result goes back as the "content"
                // extra with RESULT_OK, and the activity closes after a single pick.
                m_executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Whatever decodeQRCode returns is put into the result unchanged, and the
                        // caller reads it under "content".
                        String decodeContent = QRCodeUtil.decodeQRCode(QRCodeAlbumActivity.this, uri);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("content", decodeContent);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onSelectMoreItemClick() {
            // Asks for both permissions together; the callback registered in onCreate reloads on
            // either grant and closes on denial of both.
            m_permissionLauncher.launch(new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            });
        }
    }
}
