/*
 * Shows a loading screen with a localized tip text and an icon that spins without end.
 * onCreateView inflates the layout, turns the background image upside down when the system
 * language is Arabic, and fills the tip from api.i18n_format. onViewCreated then starts the
 * animation, which needs binding to exist first. onDestroyView ends the animator and resets the
 * icon's layer type before binding is cleared, because stopLoadingAnimation reaches the view
 * through binding.
 */
package com.tornenor.module_umi.UI.Fragments.Loading;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Utils.SystemUtils;
import com.tornenor.module_umi.databinding.FragmentLoadingBinding;

import java.util.Locale;

import umi.api;

/**
 * 加载页面 Fragment - 显示加载动画和提示
 */
public class LoadingFragment extends Fragment {
    private FragmentLoadingBinding binding;
    private ObjectAnimator rotateAnimator;

    /**
     * Only the language code is compared, so every Arabic locale counts, whatever its region.
     */
    private boolean isArabicLanguage() {
        Locale locale = SystemUtils.getCurrentSystemLocale();
        String language = locale.getLanguage();
        return "ar".equals(language);
    }

    /**
     * 开始图标旋转动画
     */
    private void startLoadingAnimation() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LoadingFragment startLoadingAnimation.");
        // Returns early if called before the view exists or after it is torn down.
        if (binding == null || binding.loadingImg == null) return;
        
        // 停止之前的动画
        stopLoadingAnimation();
        
        // 设置旋转动画
        rotateAnimator = ObjectAnimator.ofFloat(binding.loadingImg, "rotation", 0f, 360f);
        // One full turn every 1000 ms at constant speed, restarting from 0 each time; it keeps
        // going until stopLoadingAnimation ends it.
        rotateAnimator.setDuration(1000); // 1秒旋转一圈
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        
        // 启用硬件加速以获得更流畅的动画效果
        binding.loadingImg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        rotateAnimator.start();
    }
    
    /**
     * 停止图标旋转动画
     */
    private void stopLoadingAnimation() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LoadingFragment stopLoadingAnimation.");
        if (rotateAnimator != null) {
            // end() moves the animator to its final value, leaving the rotation at 360 degrees,
            // which looks the same as 0.
            rotateAnimator.end();
            rotateAnimator = null;
        }
        if (binding != null && binding.loadingImg != null) {
            // clearAnimation only affects view animations; the ObjectAnimator has already been
            // ended above.
            binding.loadingImg.clearAnimation();
            // 恢复默认图层类型
            binding.loadingImg.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
    
    //<editor-fold desc="Fragment">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LoadingFragment onCreate.");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LoadingFragment onCreateView.");
        
        // 使用 ViewBinding 加载布局
        binding = FragmentLoadingBinding.inflate(inflater, container, false);
        
        // 设置阿语旋转
        if (isArabicLanguage()) {
            // A 180 degree rotation turns the background image upside down for Arabic.
            binding.loadingbg.setRotation(180);
        }

        String tipsText = api.i18n_format("loadingText", "");
        binding.tipsText.setText(tipsText);
        
        return binding.getRoot();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LoadingFragment onDestroyView.");
        // 停止动画并释放资源
        stopLoadingAnimation();
        // With binding set to null, any later call to the animation helpers returns early, or
        // touches only the animator.
        binding = null;
    }
    //</editor-fold>
    
    //<editor-fold desc="生命周期">
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LoadingFragment onViewCreated");
        // 启动加载动画
        startLoadingAnimation();
    }
    //</editor-fold>
}
