/*
 * A coloured banner that reports the host activity's socket and network state. It starts hidden,
 * and after binding it shows a connecting or no-network state unless the socket service is already
 * connected. While attached to a window it gets bus events on the main thread. A socket connect
 * flashes a connected banner that fades out, a socket drop with the network up shows a delayed
 * disconnected banner, and a network loss shows the no-network banner at once.
 */
package com.pelnonix.schoolinfocore.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;
import com.pelnonix.schoolinfocore.event.SocketServiceStateChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EViewGroup(R.layout.network_status_indicator)
public class NetworkStatusIndicator extends RelativeLayout {

    @ViewById(R.id.networkIndicatorText)
    protected TextView indicator;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    private MainActivity mainActivity;

    public NetworkStatusIndicator(Context context) {
        super(context);
        init(context);
    }

    public NetworkStatusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkStatusIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The view must be created with a MainActivity context, or this cast throws
        // ClassCastException during construction.
        this.mainActivity = (MainActivity) context;
    }

    @AfterViews
    protected void afterViewsNetworkStatusIndicator() {
        // Starting at GONE means the banner takes no space when the socket is already connected
        // and the method returns early below.
        this.setVisibility(GONE);
        indicator.setTextColor(Color.WHITE);

        if (this.mainActivity.isSocketServiceConnected()) {
            return;
        }

        if (this.networkCheckerService.hasNetwork()) {
            this.showConnectingStatus();
        } else {
            this.showNoNetworkStatus();
        }
    }

    public void showConnectedStatusAndHide() {
        this.setVisibility(VISIBLE);
        indicator.setText(getContext().getString(R.string.connected));
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chat_connected));

        // The connected banner stays fully visible for 500 ms, then fadeOut takes another 500 ms,
        // so it is gone about one second after the event.
        this.postDelayed(this::fadeOut, 500);
    }

    public void showConnectingStatus() {
        this.setVisibility(VISIBLE);
        indicator.setText(getContext().getString(R.string.connecting));
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chat_connecting));
    }

    public void showNoNetworkStatus() {
        this.setVisibility(VISIBLE);
        indicator.setText(getContext().getString(R.string.no_network));
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chat_error));
    }

    public void showDisconnectedStatus() {
        // The disconnected state appears 1000 ms later. The check skips the update if the text
        // view was never bound, or if the socket has connected again in the meantime.
        this.postDelayed(() -> {
            if (indicator == null || mainActivity.isSocketServiceConnected()) {
                return;
            }
            this.setVisibility(VISIBLE);
            indicator.setText(getContext().getString(R.string.disconnected));
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chat_error));
        }, 1000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events arrive only while the view is attached, and the matching unregister on detach
        // keeps the bus from holding a detached view.
        Bus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChanged(NetworkStateChangedEvent networkStateChangedEvent) {
        // Only a lost network is handled here; a regained network changes nothing until a socket
        // event arrives.
        if (!networkStateChangedEvent.isHasNetwork()) {
            this.showNoNetworkStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketServiceStateChangedEvent(SocketServiceStateChangedEvent socketServiceStateChangedEvent) {
        if (socketServiceStateChangedEvent.isConnected()) {
            this.showConnectedStatusAndHide();
        } else {
            // With the network up, a socket drop goes through the 1000 ms delay, which is skipped
            // if the socket reconnects first; with no network the banner changes at once.
            if (this.networkCheckerService.hasNetwork()) {
                this.showDisconnectedStatus();
            } else {
                this.showNoNetworkStatus();
            }
        }
    }

    private void fadeOut() {
        this.animate()
                .alpha(0f)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha is reset after hiding because the show methods only change
                        // visibility, so a view left at alpha 0 would stay invisible when shown
                        // again.
                        setVisibility(GONE);
                        setAlpha(1.0f);
                    }
                }).start();
    }
}
