/*
 * Feeds a list of WebView console messages to an AdapterView, one row per message: its text, its
 * level as a colored tag and, when known, an underlined source:line. Rows are recycled through a
 * holder kept in the view tag. Tapping a message's text copies its level, text and source location
 * to the clipboard. The list comes from setMessage and is read again on every getCount and getView
 * call.
 */
package com.tencent.weg.web.debug.console;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weg.web.game.bridge.R;

import java.util.ArrayList;
import java.util.List;

public class WebConsoleLogAdapter extends BaseAdapter {
    /**
     * Starts empty, so the adapter reports zero rows until setMessage supplies a list.
     */
    private List<ConsoleMessage> mMessages = new ArrayList<>();

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id shifts whenever entries before it are removed
        // from the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its three text
        // views are cached in a holder stored as the tag; recycled rows then skip the findViewById
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.weg_weg_debug_item_console_log, parentView, false);
            holder = new ViewHolder();
            holder.messageTextView = view.findViewById(com.tencent.weg.web.game.bridge.R.id.tv_message);
            holder.sourceTextView = view.findViewById(com.tencent.weg.web.game.bridge.R.id.tv_source);
            holder.levelTextView = view.findViewById(com.tencent.weg.web.game.bridge.R.id.tv_level);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        int lineNumber = mMessages.get(position).lineNumber();
        String message = mMessages.get(position).message();
        String sourceId = mMessages.get(position).sourceId();
        // All four fields are read into locals up front so the click listener below captures this
        // row's values rather than the position.
        ConsoleMessage.MessageLevel messageLevel = mMessages.get(position).messageLevel();
        holder.messageTextView.setText(message);
        holder.levelTextView.setText(messageLevel.name());
        // Each of the five console levels maps to its own tag background drawable.
        if (messageLevel == ConsoleMessage.MessageLevel.LOG) {
            holder.levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_log);
        } else if (messageLevel == ConsoleMessage.MessageLevel.DEBUG) {
            holder.levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_debug);
        } else if (messageLevel == ConsoleMessage.MessageLevel.TIP) {
            holder.levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_tip);
        } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
            holder.levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_warning);
        } else if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
            holder.levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_error);
        }
        // Rows without a source hide the source line entirely; otherwise it reads, for example,
        // app.js:12, underlined across its full length.
        if (!TextUtils.isEmpty(sourceId)) {
            holder.sourceTextView.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(sourceId + ":" + lineNumber);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            holder.sourceTextView.setText(spannableString);
        } else {
            holder.sourceTextView.setVisibility(View.GONE);
        }
        // The listener is reattached on every bind so a recycled row never copies a previous
        // message; a tap copies text such as WARNING:slow, a line break, then app.js:12, and shows
        // a short toast.
        holder.messageTextView.setOnClickListener((v) -> {
            ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", messageLevel.name() + ":" + message + "\n" + sourceId + ":" + lineNumber));
            Toast.makeText(v.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        });
        return view;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up the next time
     * the view asks for the count or rows.
     */
    public void setMessage(List<ConsoleMessage> consoleMessages) {
        mMessages = consoleMessages;
    }

    public static class ViewHolder {
        TextView messageTextView;
        TextView sourceTextView;
        TextView levelTextView;
    }
}
