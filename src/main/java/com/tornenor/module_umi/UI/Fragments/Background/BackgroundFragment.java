/*
 * Shows a background image and a user info text, filling the image from whichever source is ready
 * first. In onCreateView it takes the SplashBgPreloader bitmap at once if there is one, and
 * otherwise registers a callback with the preloader. It also observes the ViewModel's image and
 * text LiveData and starts the ViewModel's async load, so the image can be set more than once.
 * Stage updates arrive through EventBus under "EventUpdateBQInfo" and are handed to the ViewModel,
 * which rebuilds the text. onDestroyView undoes the callback, the observers and the event
 * registration, then sets binding to null, which every callback checks before touching views.
 */
package com.tornenor.module_umi.UI.Fragments.Background;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.databinding.FragmentBackgroundBinding;

/**
 * 背景Fragment - 负责显示背景图片和用户信息
 */
public class BackgroundFragment extends Fragment {
    private static final String TAG = "BackgroundFragment";

    private BackgroundViewModel viewModel;
    private FragmentBackgroundBinding binding;
    // 保存preloader就绪回调引用，防止fragment销毁时泄漏
    private Runnable splashBgReadyCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment onCreate.");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment onCreateView.");

        // 初始化View Binding
        binding = FragmentBackgroundBinding.inflate(inflater, container, false);

        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(BackgroundViewModel.class);

        // 如果SplashBg已预加载完成，立即直接设置bitmap
        Bitmap preloadedBitmap = com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader.getBitmap();
        if (preloadedBitmap != null) {
            binding.backgroundImg.setImageBitmap(preloadedBitmap);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment onCreateView: preloader ready \u2192 setImageBitmap immediately (fast path, pre-scaled)");
        } else {
            // preloader还没就绪，注册readyCallback等待
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment onCreateView: preloader not ready \u2192 register splashBgReadyCallback");
            // The callback takes no argument and reads the preloader again; if the bitmap is still
            // null at that moment it does nothing.
            splashBgReadyCallback = () -> {
                if (binding == null) return; // fragment已销毁，不再更新UI
                Bitmap bitmap = com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader.getBitmap();
                if (bitmap != null) {
                    binding.backgroundImg.setImageBitmap(bitmap);
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment splashBgReadyCallback: bitmap ready \u2192 setImageBitmap (preloader callback path)");
                }
            };
            // The same lambda instance is kept in the field so onDestroyView can pass that exact
            // reference to removeReadyCallback.
            com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader.addReadyCallback(splashBgReadyCallback);
        }

        // 设置数据观察者
        viewModel.getBackgroundImage().observe(getViewLifecycleOwner(), bitmap -> {
            // 安全检查：避免在binding已null时操作UI
            if (bitmap != null && binding != null) {
                // The ViewModel also tries the preloader first, so this often sets the same bitmap
                // again; only its disk fallback delivers a separate 1280x720 copy.
                binding.backgroundImg.setImageBitmap(bitmap);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment: Background image set (ViewModel async path)");
            }
        });
        
        // The first text comes from the stage the ViewModel posted when it was built; the observer
        // is tied to the view's lifecycle, not the fragment's.
        viewModel.getUserInfoText().observe(getViewLifecycleOwner(), text -> {
            if (text != null && binding != null) {
                binding.userInfoText.setText(text);
            }
        });
        
        // 注册阶段更新事件
        EventBus.getInstance().register("EventUpdateBQInfo", getViewLifecycleOwner(), event -> {
            // Events on this key whose data is not BackgroundEventData are ignored.
            if (event.getData() instanceof BackgroundEventData) {
                BackgroundEventData eventData = (BackgroundEventData) event.getData();
                int stage = eventData.getStage();
                
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment update stage : " + stage);
                viewModel.updateUserInfoTextWithStage(eventData.getStage());
            }
        });
        
        // 异步加载背景图
        viewModel.loadBackgroundImageAsync();
        // loadBackgroundImageAsync returns at once and does its work on the ViewModel's thread;
        // its results reach the view only through the observers registered above.
        return binding.getRoot();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BackgroundFragment onDestroyView");

        // 先移除preloader回调，防止异步IO完成后往已销毁的binding写图
        if (splashBgReadyCallback != null) {
            com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader.removeReadyCallback(splashBgReadyCallback);
            // Setting the field to null means a later view created through the fast path leaves it
            // null, so the next onDestroyView does not remove an old callback again.
            splashBgReadyCallback = null;
        }

        // 清理LiveData观察者
        if (viewModel != null) {
            // These observers were added with the view lifecycle owner, so they are removed with
            // that same owner.
            viewModel.getBackgroundImage().removeObservers(getViewLifecycleOwner());
            viewModel.getUserInfoText().removeObservers(getViewLifecycleOwner());
        }
        
        // 清理ImageView资源
        if (binding != null && binding.backgroundImg != null) {
            // 清空ImageView，防止持有Bitmap引用
            binding.backgroundImg.setImageDrawable(null);
        }
        
        // 注销事件监听器
        EventBus.getInstance().unregister("EventUpdateBQInfo");
        // binding is set to null last, after the ImageView is cleared, so any callback that still
        // runs sees null and returns without touching views.
        binding = null;
    }
}
