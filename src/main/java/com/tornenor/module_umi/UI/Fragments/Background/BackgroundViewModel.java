/*
 * Loads and holds the background bitmap and the user info string as LiveData for the fragment, and
 * keeps them across view recreation. loadBackgroundImageAsync runs on one background thread. It
 * prefers the preloader's bitmap, falls back to reading from disk and scaling, and posts the
 * result. A volatile flag makes calls made while a load runs return without starting another.
 * ownsBitmap records whether the posted bitmap came from disk, and onCleared recycles it only in
 * that case, after shutting the executor down. The text joins BqIdHelper's id with a stage number:
 * first the current RunningState, later any stage passed in.
 */
package com.tornenor.module_umi.UI.Fragments.Background;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import updatelog.BqIdHelper;
import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.RunningState;
import com.tornenor.module_umi.Utils.FileUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundViewModel extends ViewModel {
    
    private final MutableLiveData<Bitmap> backgroundImage = new MutableLiveData<>();
    private final MutableLiveData<String> userInfoText = new MutableLiveData<>();
    /**
     * One worker thread, so loads never run in parallel; it lives until onCleared shuts it down.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    
    // 防止重复加载的标志位
    private volatile boolean isLoadingImage = false;
    
    // 标记本ViewModel是否拥有bitmap所有权（从磁盘加载的才自己recycle，preloader的不归我们管）
    private volatile boolean ownsBitmap = false;

    /**
     * The text is posted before any observer exists; LiveData keeps the latest value and delivers
     * it when the fragment's observer attaches.
     */
    public BackgroundViewModel() {
        // 初始化时设置默认的用户信息（使用实际状态）
        updateUserInfoTextWithStage(RunningState.getCurrentState());
    }
    
    public LiveData<Bitmap> getBackgroundImage() {
        return backgroundImage;
    }
    
    public LiveData<String> getUserInfoText() {
        return userInfoText;
    }
    
    public void loadBackgroundImageAsync() {
        // The flag is set here on the caller's thread and cleared on the worker in finally, so a
        // call made after a load finishes loads again.
        if (isLoadingImage) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundViewModel: Image loading already in progress");
            return;
        }
        
        isLoadingImage = true;
        
        executorService.execute(() -> {
            try {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundViewModel: Start loading background image");
                long startTime = System.currentTimeMillis();

                // 优先从SplashBgPreloader获取已预加载的bitmap
                Bitmap bitmap = com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader.getBitmap();
                if (bitmap == null) {
                    // preloader还没就绪，fallback到同步加载
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundViewModel: Preloader not ready, loading from disk (fallback path)");
                    Bitmap sourceBitmap = FileUtils.getBackgroundBitmap();
                    if (sourceBitmap != null) {
                        // 只在fallback路径scale
                        Bitmap targetBitmap = Bitmap.createScaledBitmap(sourceBitmap, 1280, 720, true);
                        if (sourceBitmap != targetBitmap) {
                            sourceBitmap.recycle();
                        }
                        // 我们自己加载的bitmap，标记为owned
                        ownsBitmap = true;
                        // postValue hands the value over to the main thread, because setValue may
                        // not be called from this worker.
                        backgroundImage.postValue(targetBitmap);
                        long endTime = System.currentTimeMillis();
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundViewModel: Background image loaded from disk in " + (endTime - startTime) + "ms");
                    } else {
                        AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "BackgroundViewModel: Failed to load background image (both preloader and disk returned null)");
                    }
                } else {
                    // preloader已加载好，直接使用，无需scale
                    // 不设ownsBitmap=true，bitmap所有权属于Preloader，不由我们在onCleared时recycle
                    backgroundImage.postValue(bitmap);
                    long endTime = System.currentTimeMillis();
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundViewModel: Using preloaded SplashBg bitmap directly, skip IO + scale, cost=" + (endTime - startTime) + "ms");
                }
                
            } catch (Exception e) {
                // Any failure, including one from the disk read or the scaling, is only logged;
                // nothing is posted, and the fragment keeps whatever image it already shows.
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "BackgroundViewModel: Error loading background image: " + e.getMessage());
            } finally {
                // Cleared in finally so that a failed load does not block later calls.
                isLoadingImage = false;
            }
        });
    }
    

    
    @Override
    public void onCleared() {
        super.onCleared();
        // 清理资源
        if (executorService != null && !executorService.isShutdown()) {
            // shutdown refuses new tasks but does not interrupt a load that is already running.
            executorService.shutdown();
        }
        // 只回收自己从磁盘加载的bitmap（ownsBitmap=true）
        // preloader持有的bitmap不由ViewModel管理，不recycle
        if (ownsBitmap) {
            Bitmap currentBitmap = backgroundImage.getValue();
            // isRecycled keeps the same bitmap from being recycled twice.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
        }
    }
    
    /**
     * 更新用户信息文本并同时更新阶段信息
     */
    public void updateUserInfoTextWithStage(int stage) {
        String bqId = BqIdHelper.get_bq_id();
        // For id "abc" and stage 3 this gives "abc-3"; the default locale decides how the digits
        // of %d are written.
        String stageText = String.format(Locale.getDefault(), "%s-%d", bqId, stage);
        // postValue lets this run from any thread, including the constructor and the EventBus
        // callback.
        userInfoText.postValue(stageText);
    }
}
