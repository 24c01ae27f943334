/*
 * Binds the fragment_messagebox layout, a dialog-like screen with a background image, title and
 * message text views in their own frames, and a container holding positive and negative buttons.
 * inflate turns the layout into views and calls bind. bind resolves all nine children in a fixed
 * order, then builds an instance through the private constructor. Callers get either a binding
 * with every reference set or a NullPointerException that names the first child it could not find.
 */
package com.tornenor.module_umi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornenor.module_umi.R;

public final class FragmentMessageboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  /**
   * A ConstraintLayout nested below the root ConstraintLayout. The lookup searches the whole tree
   * under the root, so it finds nested views as well as direct children.
   */
  @NonNull
  public final ConstraintLayout buttonContainer;

  @NonNull
  public final Button messageButtonNegative;

  @NonNull
  public final Button messageButtonPositive;

  @NonNull
  public final FrameLayout messageContainer;

  /**
   * Found by id like the others. It is held separately from the root, which is the
   * ConstraintLayout in rootView.
   */
  @NonNull
  public final RelativeLayout relativeLayoutDialog;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final FrameLayout titleContainer;

  private FragmentMessageboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ConstraintLayout buttonContainer,
      @NonNull Button messageButtonNegative, @NonNull Button messageButtonPositive,
      @NonNull FrameLayout messageContainer, @NonNull RelativeLayout relativeLayoutDialog,
      @NonNull TextView textViewMessage, @NonNull TextView textViewTitle,
      @NonNull FrameLayout titleContainer) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.buttonContainer = buttonContainer;
    this.messageButtonNegative = messageButtonNegative;
    this.messageButtonPositive = messageButtonPositive;
    this.messageContainer = messageContainer;
    this.relativeLayoutDialog = relativeLayoutDialog;
    this.textViewMessage = textViewMessage;
    this.textViewTitle = textViewTitle;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for when no container is known: no parent, no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false gives the root the parent's layout parameter type. The
    // explicit addView then attaches it only when asked, and that call requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_messagebox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageboxBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Nine lookups run in order, each setting id first. A break leaves id naming the first
    // failure. For example, if both buttons exist but message_container is missing, id is
    // R.id.message_container, and relative_layout_dialog, the text views and title_container are
    // never searched.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.button_container;
      ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.message_button_negative;
      Button messageButtonNegative = ViewBindings.findChildViewById(rootView, id);
      if (messageButtonNegative == null) {
        break missingId;
      }

      id = R.id.message_button_positive;
      Button messageButtonPositive = ViewBindings.findChildViewById(rootView, id);
      if (messageButtonPositive == null) {
        break missingId;
      }

      id = R.id.message_container;
      FrameLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.relative_layout_dialog;
      RelativeLayout relativeLayoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutDialog == null) {
        break missingId;
      }

      id = R.id.textView_message;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.title_container;
      FrameLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because it is the view that was searched. It must
      // be a ConstraintLayout, otherwise a ClassCastException is thrown.
      return new FragmentMessageboxBinding((ConstraintLayout) rootView, backgroundImage,
          buttonContainer, messageButtonNegative, messageButtonPositive, messageContainer,
          relativeLayoutDialog, textViewMessage, textViewTitle, titleContainer);
    }
    // Converts the integer id into its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
