/*
 * Shows the update prompt: onCreateView inflates the binding, fills the texts through
 * api.i18n_format and wires the two buttons, each of which reports its numeric layout tag to a
 * fragment-scoped UpdateTipsViewModel.
 */
package com.tornenor.module_umi.UI.Fragments.UpdateTips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import updatelog.hok;

import com.tornenor.module_umi.databinding.FragmentUpdateTipsBinding;

import umi.api;

public class UpdateTipsFragment extends Fragment {
    private UpdateTipsViewModel viewModel;
    private FragmentUpdateTipsBinding binding;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "UpdateTipsFragment onCreate.");
        // ViewModelProvider(this) scopes the model to this fragment, so the same instance survives
        // configuration changes.
        viewModel
                = new ViewModelProvider(this).get(UpdateTipsViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hok.launcher.info(hok.launcher.cat.common, "UpdateTipsFragment onDestroyView.");
        // Dropped so the fragment does not hold the destroyed view hierarchy; initUI and
        // initButtons return early while it is null.
        binding = null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hok.launcher.info(hok.launcher.cat.common, "UpdateTipsFragment onCreateView.");
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        this.binding
                = FragmentUpdateTipsBinding.inflate(inflater, container, false);
        initUI();
        return binding.getRoot();
    }

    private void initUI() {
        if (this.binding == null) return;
        this.binding.newVersionText.setText(api.i18n_format("New Version", ""));
        this.binding.updateNotice.setText(api.i18n_format("Recommend Update Context",""));
        initButtons();
    }

    private int getButtonTag(Button button) {
        int res = -1;
        Object tag = button.getTag();
        if (tag instanceof String) {
            try {
                // Tags come from the layout as strings, e.g. "1" parses to 1.
                return Integer.parseInt((String)tag);
            } catch (NumberFormatException e) {
                hok.launcher.error(hok.launcher.cat.common, "UpdateTipsFragment getButtonTag error: " + e.getMessage());
            }
        }
        // Reached for a missing or non-string tag and also after a parse failure, which therefore
        // logs two errors before -1 is returned.
        hok.launcher.error(hok.launcher.cat.common, "UpdateTipsFragment getButtonTag error");
        return res;
    }

    private void initButtons() {
        if (this.binding == null || getContext() == null) return;
        Button btnUpdate = this.binding.updateButtonPositive;
        btnUpdate.setText(api.i18n_format("Update", ""));
        // The tag is read once here and captured by the listener, so changing the view's tag later
        // does not change what is reported.
        int updateTag = getButtonTag(btnUpdate);
        btnUpdate.setOnClickListener(v -> viewModel.onButtonClicked(updateTag));

        Button btnCancel = this.binding.updateButtonNegative;
        btnCancel.setText(api.i18n_format("Cancel Update Context", ""));
        int cancelTag = getButtonTag(btnCancel);
        btnCancel.setOnClickListener(view -> viewModel.onButtonClicked(cancelTag));
    }
}
