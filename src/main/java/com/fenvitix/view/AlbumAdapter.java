/*
 * Feeds a RecyclerView grid in which position 0 is a fixed "add more" tile and every later
 * position shows one image URI from the list it was given, shifted by one. Each view holder saves
 * the inflated layout's original params, text and visibility when it is created, so a recycled
 * holder that last showed the add tile can be put back before a photo is loaded into it. Taps on
 * the image view go to the listener: position 0 calls onSelectMoreItemClick, and any other
 * position passes the holder's stored URI.
 */
package com.fenvitix.view;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.qrcode.R;

import java.util.List;

/**
 * 你可以在AlbumAdapter类中实现对RecyclerView的各种配置，
 * 例如适配器类的声明、数据源的设置、布局文件的填充、条目视图绑定等
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * 预留点空位,第一项用于添加图片
     */
    private Context m_context;
    private LayoutInflater m_inflater;
    /**
     * The list is kept by reference and read live by getItemCount and onBindViewHolder, so whoever
     * owns it must call a notify method after changing it.
     */
    private List<Uri> m_image_uris;
    private OnItemClickListener m_listener;

    public AlbumAdapter(Context context, List<Uri> image_uris, OnItemClickListener listener) {
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(context);
        this.m_image_uris = image_uris;
        this.m_listener = listener;
    }

    /**
     * With an empty list this still returns 1, so the add tile always shows; three URIs give four
     * items.
     */
    @Override
    public int getItemCount() {
        // 预留空间，所以itemcount是数据源大小+1
        return m_image_uris.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        INTLLog.d("position=" + position);

        // The add tile uses fixed pixel sizes and margins, not the layout's own, which is why
        // photo positions must restore the saved params.
        if (position == 0) {
            // 添加更多图片
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            params.topMargin = 50;
            params.bottomMargin = 30;
            params.gravity = Gravity.CENTER;
            holder.myImageView.setLayoutParams(params);
            Glide.with(this.m_context).load(R.drawable.intl_qrcode_ic_add).into(holder.myImageView);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            holder.myTextView.setLayoutParams(textParams);

            holder.myTextView.setText(R.string.intl_qrcode_limited_photo_select_more);
            holder.myTextView.setVisibility(View.VISIBLE);
        } else {
            // Position p reads list index p - 1, so position 1 shows the first URI. Restoring the
            // saved params, text and visibility undoes whatever an earlier bind at position 0 set
            // on this recycled holder.
            holder.myImageUri = this.m_image_uris.get(position - 1);
            holder.myImageView.setLayoutParams(holder.myImageParams);
            holder.myTextView.setLayoutParams(holder.myTextParams);
            holder.myTextView.setText(holder.myTextInitial);
            holder.myTextView.setVisibility(holder.myTextVisibility);
            // A load failure is logged and binding goes on, so one bad URI does not stop the grid.
            try {
                Glide.with(this.m_context).load(holder.myImageUri).into(holder.myImageView);
            } catch (Exception e) {
                INTLLog.e(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // 该方法返回一个ViewHolder实例，用于管理每个列表项的视图
    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the item's XML layout params are resolved, with attachToRoot
        // false because RecyclerView adds the view itself.
        View itemView = this.m_inflater.inflate(R.layout.intl_qrcode_album_image_item, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(itemView, this.m_listener);
        return holder;
    }

    /**
     * 使用ViewHolder设计模式，可以通过查找视图的引用来提高性能，并在需要时更新和重用视图。
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView myImageView;
        TextView myTextView;
        /**
         * Set only when a photo position is bound; a holder at position 0 may keep an old URI, but
         * clicks there never read it.
         */
        Uri myImageUri;
        /**
         * These four fields hold the layout's state as inflated, taken before any bind changes it.
         */
        ViewGroup.LayoutParams myImageParams;
        ViewGroup.LayoutParams myTextParams;
        CharSequence myTextInitial;
        int myTextVisibility;
        public AlbumViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.textView);
            myImageView = itemView.findViewById(R.id.imageView);
            myImageParams = myImageView.getLayoutParams();
            myTextParams = myTextView.getLayoutParams();
            myTextInitial = myTextView.getText();
            myTextVisibility = myTextView.getVisibility();
            // 在AlbumAdapter类中直接给ImageView添加点击事件
            myImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it stays correct after items
                        // shift; NO_POSITION during a pending layout update means the tap is
                        // ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            if (position == 0) {
                                listener.onSelectMoreItemClick();
                            } else {
                                listener.onPhotoItemClick(myImageUri);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Callbacks run on the UI thread from the image view's click listener.
     */
    public interface OnItemClickListener {
        // position=0 表示点击选择更多
        void onPhotoItemClick(Uri uri);
        void onSelectMoreItemClick();
    }
}
