/*
 * Builds a debug console view for one web view that lists that view's captured console messages
 * and lets the user run JavaScript in it. The page is its own Runnable: the constructor posts it
 * to a main-thread handler, and each run re-reads the messages from the console log service,
 * rebuilds every row and schedules itself again a second later. Detaching from the window removes
 * the pending run, which stops that loop. Script results are stored back through the same service
 * as LOG messages, so they appear in the list beside the page's own output.
 */
package com.tencent.weg.web.debug.console;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebConsoleLogService;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.game.bridge.R;

import java.util.List;

public class WebConsoleLogPage extends FrameLayout implements Runnable {
    /**
     * Because the layout is inflated with this view as the attached parent, inflate returns the
     * parent, so root refers to this view itself.
     */
    private final View root;
    private final Handler mHandler;
    private IWebView mWebView;

    @Override
    public void onDetachedFromWindow() {
        // Drops any queued run so the one-second refresh stops once the page leaves the window.
        mHandler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the whole list from scratch on each call: all rows are cleared, then one row is
     * inflated per message in the order the service returns them.
     */
    private void renderList() {
        LinearLayout messageList = root.findViewById(R.id.console_message_list);
        List<ConsoleMessage> consoleMessages = WebServiceManager.get(WebConsoleLogService.class).getMessage(mWebView);
        messageList.removeAllViews();
        for (ConsoleMessage message : consoleMessages) {
            View consoleMessageRootView = LayoutInflater.from(messageList.getContext()).inflate(R.layout.weg_weg_debug_item_console_log, messageList, false);
            TextView messageTextView = consoleMessageRootView.findViewById(com.tencent.weg.web.game.bridge.R.id.tv_message);
            TextView sourceTextView = consoleMessageRootView.findViewById(com.tencent.weg.web.game.bridge.R.id.tv_source);
            TextView levelTextView = consoleMessageRootView.findViewById(com.tencent.weg.web.game.bridge.R.id.tv_level);
            messageList.addView(consoleMessageRootView);
            int lineNumber = message.lineNumber();
            String messageText = message.message();
            String sourceId = message.sourceId();
            ConsoleMessage.MessageLevel level = message.messageLevel();
            messageTextView.setText(messageText);
            levelTextView.setText(level.name());
            // Uses the same level-to-background mapping and source:line formatting as the adapter,
            // applied directly to freshly inflated rows.
            if (level == ConsoleMessage.MessageLevel.LOG) {
                levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_log);
            } else if (level == ConsoleMessage.MessageLevel.DEBUG) {
                levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_debug);
            } else if (level == ConsoleMessage.MessageLevel.TIP) {
                levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_tip);
            } else if (level == ConsoleMessage.MessageLevel.WARNING) {
                levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_warning);
            } else if (level == ConsoleMessage.MessageLevel.ERROR) {
                levelTextView.setBackgroundResource(R.drawable.weg_web_debug_tag_error);
            }
            if (!TextUtils.isEmpty(sourceId)) {
                sourceTextView.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(sourceId + ":" + lineNumber);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                sourceTextView.setText(spannableString);
            } else {
                sourceTextView.setVisibility(View.GONE);
            }
            // The lambda captures this message's fields, so a tap copies its level, text and
            // source:line to the clipboard and shows a short toast.
            messageTextView.setOnClickListener((v) -> {
                ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("", level.name() + ":" + messageText + "\n" + sourceId + ":" + lineNumber));
                Toast.makeText(v.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
            });
        }
    }

    @Override
    public void run() {
        // The loop continues only while a web view is set; with none, nothing renders and no
        // further run is scheduled.
        if (mWebView != null) {
            renderList();
            // Reschedules on the main looper, giving a refresh roughly every 1000 ms until the
            // page is detached.
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Only inflates the layout into this view and creates the main-thread handler; the public
     * constructor then adds the web view and wires the controls.
     */
    private WebConsoleLogPage(@NonNull Context context) {
        super(context);
        root = LayoutInflater.from(context).inflate(R.layout.weg_web_layout_console_log, this);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public WebConsoleLogPage(@NonNull Context context, IWebView webView) {
        this(context);
        mWebView = webView;
        // Queues the first render for a later main-loop turn instead of rendering inline during
        // construction.
        mHandler.post(this);
        EditText codeInput = findViewById(R.id.et_code_input);
        TextView btnExecute = root.findViewById(R.id.btn_execute);
        View btnClear = root.findViewById(R.id.btn_clear);
        ScrollView scrollView = root.findViewById(R.id.scroll_view);
        View btnClean = findViewById(R.id.btn_clean);
        // Clears the stored messages for this web view and redraws at once instead of waiting for
        // the next tick.
        btnClean.setOnClickListener((v) -> {
            WebServiceManager.get(WebConsoleLogService.class).cleanMessage(mWebView);
            renderList();
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Execute is enabled, and the clear button shown, only while the input holds at
                // least one character.
                btnExecute.setEnabled(s.length() > 0);
                btnClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnClear.setOnClickListener((v) -> {
            codeInput.setText("");
        });
        btnExecute.setOnClickListener((v) -> {
            String codeText = String.valueOf(codeInput.getText());
            // Empty input runs nothing.
            if (TextUtils.isEmpty(codeText)) {
                return;
            }
            // Scrolls to the bottom before the script is evaluated.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            webView.evaluateJavascript(codeText, (s) -> {
                if (!TextUtils.isEmpty(s)) {
                    ConsoleMessage consoleMessage = new ConsoleMessage("执行结果：" + s, "", 0, ConsoleMessage.MessageLevel.LOG);
                    WebServiceManager.get(WebConsoleLogService.class).onConsoleMessage(webView, consoleMessage);
                    // Renders right away so the result shows without waiting for the next tick.
                    run();
                }
            });
        });
    }
}
