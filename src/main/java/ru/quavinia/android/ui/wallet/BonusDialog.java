/*
 * Shows a bonus offer as a dialog with a live countdown to its expiry. newInstance packs the rate,
 * the optional promo image and its size, the description and the remaining time into arguments.
 * onCreate reads them back into fields, onCreateView binds the views, and onViewCreated shows
 * either the promo image or a rate icon and starts a one-second countdown. Any click forwards to
 * the close listener for the close button, or to the action listener otherwise, and then dismisses
 * the dialog. The timer also dismisses it when time runs out.
 */
package ru.quavinia.android.ui.wallet;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.utils.TimeUtils;
import ru.twentyfouropen.android.R;

public class BonusDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Listeners are plain fields set through the chained setters and are not stored in the
     * arguments, so a recreated dialog has none until they are set again.
     */
    @Nullable
    private View.OnClickListener actionListener;
    @Nullable
    private View.OnClickListener closeListener;
    private int rate;
    private Uri promoUrl;
    private Integer promoWidth;
    private Integer promoHeight;
    private String description;
    /**
     * Holds the remaining duration in milliseconds, measured when onCreate ran from the stored
     * expiry, rather than an absolute time.
     */
    private Long timeLeft;
    @Nullable
    private CountDownTimer timer;
    private View contentView;
    private ImageView iconView;
    private ImageView promoImage;
    private TextView descriptionView;
    private ImageView closeButton;
    private TextView hourTens;
    private TextView hourOnes;
    private TextView hoursLabel;
    private TextView minuteTens;
    private TextView minuteOnes;
    private TextView minutesLabel;
    private TextView secondTens;
    private TextView secondOnes;
    private View actionView;

    /**
     * Converts the expiry date into a duration at call time, so an expiry 90 s ahead is stored as
     * 90000. Width and height are stored only when non-null, and these keys must match the ones
     * onCreate reads.
     */
    public static BonusDialog newInstance(int rate,
                                          Uri promoUrl,
                                          Integer promoWidth,
                                          Integer promoHeight,
                                          String description,
                                          Date timeLeft) {

        BonusDialog instance = new BonusDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("rate", rate);
        arguments.putParcelable("promo_url", promoUrl);
        if (promoWidth != null) {
            arguments.putInt("promo_wight", promoWidth);
        }
        if (promoHeight != null) {
            arguments.putInt("promo_height", promoHeight);
        }
        arguments.putString("description", description);
        if (timeLeft != null) {
            arguments.putLong("time_left", timeLeft.getTime() - System.currentTimeMillis());
            arguments.putLong("expires_at", timeLeft.getTime());
        }
        instance.setArguments(arguments);

        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.bonus_dialog_fragment, null);
        closeButton = contentView.findViewById(R.id.close);
        iconView = contentView.findViewById(R.id.icon);
        promoImage = contentView.findViewById(R.id.promo);
        descriptionView = contentView.findViewById(R.id.description);

        hourTens = contentView.findViewById(R.id.hour_hi);
        hourOnes = contentView.findViewById(R.id.hour_lo);
        hoursLabel = contentView.findViewById(R.id.label_hours);

        minuteTens = contentView.findViewById(R.id.minutes_hi);
        minuteOnes = contentView.findViewById(R.id.minutes_lo);
        minutesLabel = contentView.findViewById(R.id.label_minutes);

        secondTens = contentView.findViewById(R.id.seconds_hi);
        secondOnes = contentView.findViewById(R.id.seconds_lo);

        actionView = contentView.findViewById(R.id.action);

        return contentView;
    }

    /**
     * Returns this so both setters can be chained after newInstance.
     */
    public BonusDialog setActionListener(@Nullable View.OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public BonusDialog setCloseListener(@Nullable View.OnClickListener listener) {
        this.closeListener = listener;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view also routes to onClick, so a tap anywhere except the close button counts
        // as the action.
        view.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeButton.setImageResource((promoUrl != null) ? R.drawable.ic_close_white : R.drawable.ic_close_dialog);

        final boolean isPromo = promoUrl != null;
        iconView.setVisibility((isPromo) ? View.GONE : View.VISIBLE);
        promoImage.setVisibility((isPromo) ? View.VISIBLE : View.GONE);

        if (isPromo) {
            ConstraintSet constraints = new ConstraintSet();
            // Sets the promo aspect ratio from the stored size, so 600 and 300 give "600:300". The
            // root view is cast here, so the layout root must be a ConstraintLayout.
            ConstraintLayout layout = (ConstraintLayout) view;
            constraints.clone(layout);
            constraints.setDimensionRatio(promoImage.getId(), promoWidth + ":" + promoHeight);
            constraints.applyTo(layout);
            GlideRequest<Drawable> request = GlideApp.with(promoImage.getContext()).load(promoUrl);
            request.fitCenter();
            request.into(promoImage);
        } else {
            // Only rates 2 to 5 set an icon; any other rate, including the default 1, leaves the
            // icon view unchanged.
            switch (rate) {
                case 2: {
                    iconView.setImageResource(R.drawable.img_bonus_x2);
                    break;
                }
                case 3: {
                    iconView.setImageResource(R.drawable.img_bonus_x3);
                    break;
                }
                case 4: {
                    iconView.setImageResource(R.drawable.img_bonus_x4);
                    break;
                }
                case 5: {
                    iconView.setImageResource(R.drawable.img_bonus_x5);
                }
            }
        }

        descriptionView.setText(description);
        actionView.setOnClickListener(this);

        // The timer is kept in a field and cancelled with the view; its callbacks still check
        // attachment themselves.
        timer = new BonusLeftDownTimer(timeLeft, 1000).start();
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing numeric keys read as 0, except rate, which defaults to 1.
        Bundle arguments = getArguments();

        rate = arguments.getInt("rate", 1);
        promoUrl = arguments.getParcelable("promo_url");
        promoWidth = arguments.getInt("promo_wight");
        promoHeight = arguments.getInt("promo_height");
        description = arguments.getString("description");
        timeLeft = arguments.containsKey("expires_at")
                ? arguments.getLong("expires_at") - System.currentTimeMillis()
                : arguments.getLong("time_left");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature must be requested before the dialog window gets its content, which
        // is why it is done while the dialog is built.
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the close button goes to closeListener; the root view and the action view both go
        // to actionListener. The dialog is dismissed in every case, even when no listener is set.
        if (view.getId() != R.id.close) {
            if (actionListener != null) actionListener.onClick(view);
        } else {
            if (closeListener != null) closeListener.onClick(view);
        }
        dismiss();
    }

    /**
     * Non-static, so it can update the dialog's digit views and dismiss the dialog that started
     * it.
     */
    public class BonusLeftDownTimer extends CountDownTimer {

        public BonusLeftDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Allows state loss, so dismissal still works if time runs out after the host has
            // saved its state.
            if (getActivity() != null && isAdded()) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, so 3725900 ms gives 3725.
            int rest = (int) (millisUntilFinished / 1000);
            // Skips updates after detach, since getResources would throw then.
            if (isAdded()) {
                TimeUtils.TimeAgoInfo info = TimeUtils.splitDuration(rest);

                // Each unit is split across two digit views, so 13 hours shows 1 and 3, and the
                // plural label is chosen from the same count.
                hourTens.setText(String.valueOf(info.getHours() / 10));
                hourOnes.setText(String.valueOf(info.getHours() % 10));
                hoursLabel.setText(getResources().getQuantityText(R.plurals.hours_text, info.getHours()));

                minuteTens.setText(String.valueOf(info.getMinutes() / 10));
                minuteOnes.setText(String.valueOf(info.getMinutes() % 10));
                minutesLabel.setText(getResources().getQuantityText(R.plurals.minutes_text, info.getMinutes()));

                secondTens.setText(String.valueOf(info.getSeconds() / 10));
                secondOnes.setText(String.valueOf(info.getSeconds() % 10));
            }
        }
    }
}
