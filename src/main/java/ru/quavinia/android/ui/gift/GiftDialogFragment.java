/*
 * Shows one received gift in a dialog: the gift image, the sender's avatar, name, city, message
 * and relative time, plus delete buttons when editing is allowed. newInstance packs the Gift and
 * the editable flag into the arguments, onCreateView only looks up the views, and onViewCreated
 * reads the arguments back and fills the views. Delete taps go to the ActionListener passed to
 * setActionListener. Tapping the avatar opens a profile only when UserUtil.isAllowedState accepts
 * the gift's tags; otherwise a deleted notice is shown.
 */
package ru.quavinia.android.ui.gift;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class GiftDialogFragment extends DialogFragment {

    public interface ActionListener {

        void onDeleteGift(Gift gift);

        void onDeleteMessage(Gift gift);
    }

    private View closeView;
    private ImageView giftImage;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView cityText;
    private TextView messageText;
    private TextView timeText;
    private Button deleteButton;
    private Button deleteTextButton;

    /**
     * Plain field that is not kept in the arguments, so it stays null until setActionListener is
     * called; delete taps are ignored while it is null.
     */
    private ActionListener actionListener;


    /**
     * The gift and flag travel in the arguments bundle under "gift" and "is_editable", and
     * onViewCreated reads them back with the same keys.
     */
    public static GiftDialogFragment newInstance(Gift gift, boolean isEditable) {
        GiftDialogFragment fragment = new GiftDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("gift", gift);
        args.putBoolean("is_editable", isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the fields assigned in onCreateView, so it can only run after the view has been
     * created.
     */
    public void hideOptionalViews() {
        messageText.setVisibility(View.GONE);
        deleteTextButton.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_gift, null);
        closeView = v.findViewById(R.id.close);
        giftImage = (ImageView) v.findViewById(R.id.gift);
        avatarImage = (ImageView) v.findViewById(R.id.avatar);
        nameText = (TextView) v.findViewById(R.id.name);
        cityText = (TextView) v.findViewById(R.id.city);
        messageText = (TextView) v.findViewById(R.id.message);
        timeText = (TextView) v.findViewById(R.id.time);
        deleteButton = (Button) v.findViewById(R.id.delete);
        deleteTextButton = (Button) v.findViewById(R.id.delete_text);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the dialog's title bar and gives the window the rounded background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        Gift gift = getArguments().getParcelable("gift");
        boolean isEdit = getArguments().getBoolean("is_editable");
        // isAllowed controls both what an avatar tap does and how the name line is styled below.
        boolean isAllowed = UserUtil.isAllowedState(gift.getTags());

        closeView.setOnClickListener(v -> dismiss());
        // The gift's text value is loaded as the image URL for the gift picture.
        GlideApp.with(getContext())
                .load(gift.getText())
                .into(giftImage);
        // A non-empty title is loaded as a circle-cropped avatar bitmap with a cross-fade and a
        // small placeholder; otherwise a built-in avatar resource is picked from the thumbnail
        // value.
        if (!TextUtils.isEmpty(gift.getTitle())) {
            GlideRequest<Bitmap> request = GlideApp.with(getContext())
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(gift.getTitle());
            request.placeholder(R.drawable.ph_avatar_small);
            request.into(avatarImage);
        } else {
            avatarImage.setImageResource(UserUtil.getAvatarResId(gift.getThumbnail()));
        }
        avatarImage.setOnClickListener(v -> {
            // An allowed sender with a non-empty cover opens ProfileAlienActivity for that cover,
            // tagged with the surprise navigation path; an allowed sender with an empty cover does
            // nothing.
            if (isAllowed) {
                if (!TextUtils.isEmpty(gift.getCover())) {
                    ProfileAlienActivity.start(getContext(), gift.getCover(), NavigationSource.surprise.getPath(), null);
                }
            } else {
                ToastHelper.showErrorResId(getActivity(), R.string.notify_deleted);
            }
        });
        if (!TextUtils.isEmpty(gift.getDescription())) {
            // The name line is the description plus the price when it is positive. Example:
            // description "Guest" with price 25 gives "Guest, 25", and with price 0 gives "Guest".
            StringBuilder builder = new StringBuilder(gift.getDescription());
            if (gift.getPrice() > 0) {
                builder.append(", ");
                builder.append(String.valueOf(gift.getPrice()));
            }
            nameText.setText(builder.toString());
            if (isAllowed) {
                // Allowed senders have the strike-through flag masked out; other senders get a
                // grey text color and strike-through.
                nameText.setPaintFlags(nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                nameText.setTextColor(getResources().getColor(R.color.text_color4));
                nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // An empty description shows the hidden-user text instead, and no strike-through
            // styling is applied.
            nameText.setText(R.string.user_decide_to_be_hidden);
        }
        // The picture value is shown as the city line and hidden when empty.
        cityText.setVisibility(TextUtils.isEmpty(gift.getPicture()) ? View.GONE : View.VISIBLE);
        cityText.setText(gift.getPicture());
        messageText.setVisibility(TextUtils.isEmpty(gift.getComment()) ? View.GONE : View.VISIBLE);
        messageText.setText(gift.getComment());
        // The time is shown only when createdAt is set, formatted relative to now by TimeUtils.
        if (gift.getCreatedAt() != null) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(TimeUtils.formatRelativeDate(getContext(), gift.getCreatedAt()));
        } else {
            timeText.setVisibility(View.GONE);
        }
        if (isEdit) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onDeleteGift(gift);
                }
            });
            // The message delete button shows only when there is a comment to delete; both buttons
            // hand over the same Gift read from the arguments.
            deleteTextButton.setVisibility(TextUtils.isEmpty(gift.getComment()) ? View.GONE : View.VISIBLE);
            deleteTextButton.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onDeleteMessage(gift);
                }
            });
        } else {
            // When editing is not allowed both buttons are hidden and no delete listeners are set.
            deleteButton.setVisibility(View.GONE);
            deleteTextButton.setVisibility(View.GONE);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
