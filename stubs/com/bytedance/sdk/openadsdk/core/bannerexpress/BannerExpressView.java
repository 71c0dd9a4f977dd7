/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk.core.bannerexpress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * A banner express ad that is its own view, of the accepted size: rendered, it hands itself over;
 * attached to a window, it makes its impression; a click on it is reported; destroyed, it reports
 * nothing more.
 */
public class BannerExpressView extends FrameLayout implements TTNativeExpressAd {
    private static final int BANNER = 1;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    public BannerExpressView(Context context, float width, float height) {
        super(context);
        this.width = width;
        this.height = height;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams(Math.round(width * density), Math.round(height * density)));
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onAdClicked(this, BANNER);
            }
        });
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void render() {
        // Always reports a successful render at the accepted size; Pangle renders real creative
        // content and can report onRenderFail instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(this, width, height);
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAdShow(this, BANNER);
        }
    }
}
