/*
 * Layout that fills two optional text views with HTML from string resources and turns each link in
 * them into a span that hands its URL to a listener instead of opening it. onFinishInflate finds
 * the views, enables link taps and calls setTextViewHTML, which swaps each URLSpan for a
 * ClickableSpan through makeLinkClickable.
 */
package com.adobe.dpspub.engage.android.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.R;

public class LibraryInfoView extends LinearLayout {

    public interface OnLinkClickListener {
        void onClick(String url);
    }

    /**
     * Read when a link is tapped rather than when the spans are built, so a listener set after
     * inflation still receives clicks. While it is null, taps do nothing.
     */
    private OnLinkClickListener _onLinkClickListener;
    private TextView _signInTextView;
    private TextView _learnMoreTextView;

    public LibraryInfoView(Context context) {
        super(context);
    }

    public LibraryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        _onLinkClickListener = onLinkClickListener;
    }

    @Override
    protected void onFinishInflate() {
        // Get the TextViews and set them to respect LinkMovement
        _signInTextView = (TextView)findViewById(R.id.info_overlay_signin_text_view);
        // Either view may be absent from the inflated layout, and then it is skipped.
        if (_signInTextView != null) {
            // Without LinkMovementMethod the clickable spans would not receive taps.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Set the HTML markup
            String signinHtml = getResources().getString(R.string.info_overlay_signin_html);
            setTextViewHTML(_signInTextView, signinHtml);
        }

        _learnMoreTextView = (TextView)findViewById(R.id.info_overlay_learnmore_text_view);
        if (_learnMoreTextView != null) {
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Set the HTML markup
            String learnmoreHtml = getResources().getString(R.string.info_overlay_learnmore_html);
            setTextViewHTML(_learnMoreTextView, learnmoreHtml);
        }
    }


    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        // Copied into a builder so its spans can be replaced.
        SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);

        URLSpan[] urls = ssb.getSpans(0, sequence.length(), URLSpan.class);

        for (final URLSpan span : urls) {
            makeLinkClickable(ssb, span);
        }
        text.setText(ssb);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // Start, end and flags are copied so the replacement span covers exactly the same text and
        // behaves the same way.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (_onLinkClickListener != null) _onLinkClickListener.onClick(span.getURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }

        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed so the link no longer carries its own click action, which leaves
        // the listener callback as its only handler.
        strBuilder.removeSpan(span);
    }


}
