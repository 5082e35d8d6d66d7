/*
 * Shows a photo's comment thread in a bottom sheet and lets the user post text or sticker
 * comments, reply to, delete or restore comments, and delete all of a photo's comments. Each
 * action sends a Request through MyLoveRequestManager, and the listeners reload the list with
 * loadComments, which flattens the nested replies in the result bundle into one ordered list for a
 * new PhotoCommentsAdapter. The loading flag and loadRequest field keep loads to one at a time,
 * and the adapter's selected comment decides both reply targets and what the delete menu item
 * removes. The stickerMode and panelSwitching fields coordinate the emoji and sticker panels with
 * the soft keyboard. Views and arguments are bound in onCreateView before onViewCreated,
 * onActivityCreated and onStart use them.
 */
package ru.quavinia.android.ui.photo.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.object.Comment;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;
import ru.quavinia.android.widget.AppEmojiconsFragment;
import ru.twentyfouropen.android.R;

public class PhotosCommentsFragment extends BottomSheetDialogFragment implements EmojiconsFragment.OnEmojiconBackspaceClickedListener,
  EmojiconGridFragment.OnEmojiconClickedListener, StickersFragment.OnStickerClickListener, AppEmojiconsFragment.OnEmojiClickListener {

	/**
	 * The last load request sent; the error callbacks compare against it so only a failure of the
	 * current load releases the loading guard.
	 */
	private Request loadRequest;
	/**
	 * Set true by loadComments and cleared by the load listener on finish or on any error path, so
	 * at most one load runs at a time.
	 */
	private boolean loading = false;

	private RecyclerView commentsList;
	private LinearLayoutManager layoutManager;

	private ImageButton emojiButton;
	private View stickersHolder;
	private View smilesHolder;
	private View progressView;

	private View sendButton;

	private EditText messageField;

	private long photoId;
	private String currentLogin;
	private String ownerLogin;

	/**
	 * Result bundle of the last load: key "0" holds the top-level comments, and each other key is
	 * a comment id as a string mapping to that comment's replies.
	 */
	private Bundle commentsBundle;
	/**
	 * Flat display list, rebuilt on each load in depth-first order with reply levels set.
	 */
	private ArrayList<Comment> comments;
	private PhotoCommentsAdapter adapter = null;

	private TextView toolbarTitle;
	private PhotoCommentsViewModel viewModel;
	/**
	 * Stays null until the view model delivers sticker sets, so an adapter built before then
	 * receives null.
	 */
	private List<StickerSet> stickerSets = null;
	private StickersFragment stickersFragment;
	/**
	 * Chooses which panel the emoji button opens; restored in onViewCreated and persisted in
	 * onPause.
	 */
	private boolean stickerMode = false;

	private View rootView;

	/**
	 * True after an emoji or sticker panel was requested, which makes the next emoji button press
	 * return to the keyboard instead of toggling; cleared by resetPanels.
	 */
	private boolean panelSwitching = false;

	private void hideEmojiPanel(){
		// Restores the icon of the current mode so the button shows what it will open next.
		emojiButton.setImageResource(stickerMode? R.drawable.ic_sticker : R.drawable.ic_emoticon);
		smilesHolder.setVisibility(View.GONE);
	}

	private void hideStickerPanel(){
		emojiButton.setImageResource(stickerMode? R.drawable.ic_sticker : R.drawable.ic_emoticon);
		stickersHolder.setVisibility(View.GONE);
	}
	
	/**
	 * Calls made while a load is in flight are dropped, so the load from onStart and loads after
	 * send or delete do not overlap.
	 */
	final void loadComments(){
		if(!loading) {
			loading = true;
			loadRequest = new Request(400);
			loadRequest.put("object_type", 'p');
			loadRequest.put("object_id", photoId);
			MyLoveRequestManager.getInstance(getActivity()).execute(loadRequest, new LoadCommentsRequestListener(getActivity()));
		}
	}

	/**
	 * Request type 232 with the current login and photo id; on finish the list is cleared before
	 * setResultWithCount, so the count returned to the caller is the adapter's count after
	 * clearing, and the host activity closes only when both activity and adapter exist.
	 */
	private void deletePhotoComments(){
		Request currentRequest = new Request(232);
		currentRequest.put("login", currentLogin);
		currentRequest.put("photo_id", photoId);
		MyLoveRequestManager.getInstance(getActivity()).execute(currentRequest, new DefaultRequestListener(getActivity()) {
			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
				ToastHelper.showMessageResId(getActivity(), R.string.comments_was_deleted);
				final Activity activity = getActivity();
				if(activity != null && adapter != null) {
					adapter.clearComments();
					setResultWithCount();
					activity.finish();
				}
			}

		});
	}


	private void sendComment(){
		Request currentRequest = new Request(227);
		currentRequest.put("object_id", photoId);
		currentRequest.put("object_type", "p");
		currentRequest.put("text", messageField.getText().toString());
		// A selected comment turns the post into a reply by adding its id as parent_id.
		if(adapter != null && adapter.getSelectedComment() != null) {
			currentRequest.put("parent_id", adapter.getSelectedComment().getId());
		}
		// Cleared before the request returns, which also hides the send button through the
		// TextWatcher.
		messageField.setText(null);
		MyLoveRequestManager.getInstance(getActivity()).execute(currentRequest, new DefaultRequestListener(getActivity()){
			@Override
			public void onRequestCustomError(Request request, Bundle resultData) {
				super.onRequestCustomError(request, resultData);
				// Custom errors carry their text under "error_message", shown as an error toast.
				String error = resultData.getString("error_message");
				ToastHelper.showError(getActivity(), error);
			}

			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
				// After a successful post the reply target is dropped and the menu refreshed so
				// delete no longer targets the old selection, then the list is reloaded.
				if(adapter != null) {
					adapter.clearSelection();
					refreshOptionsMenu();
				}
				loadComments();
			}
		});
	}
	private void confirmDeletePhotoComments(){
		// Deletion of all comments runs only on the positive button; cancel just closes the
		// dialog.
		QuestionDialog dialog = QuestionDialog.newInstance();
		dialog.setMessageId(R.string.confirm_delete_photos_comments);
		dialog.setPositiveButton(R.string.ok, (v) -> {
			deletePhotoComments();
		});
		dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
		dialog.show(getFragmentManager(), "PhotosCommentsFragment");
	}

	/**
	 * switch to emoji or sticker keyboard
	 */
	private void toggleEmojiPanel(){
		// The mode remembered in stickerMode decides which panel opens.
		if(stickerMode)
			showStickerPanel();
		else
			showEmojiPanel();
	}

	private void showKeyboard(){
		emojiButton.setImageResource(stickerMode? R.drawable.ic_sticker : R.drawable.ic_emoticon);
		// Focus and keyboard are requested together so typing can resume after a panel closes.
		messageField.requestFocus();
		AndroidUtils.showKeyboard(messageField);
	}

	private void showEmojiPanel(){
		// The mode is set before hideStickerPanel so its icon reset uses the emoticon icon, which
		// is then replaced by the keyboard icon when the panel shows.
		stickerMode = false;
		panelSwitching = true;
		hideStickerPanel();
		// if the soft keyboard was not shown, open the panel at once, otherwise after it has been hidden
		if(!((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				rootView.getWindowToken(), 0, new ResultReceiver(new Handler()){
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						super.onReceiveResult(resultCode, resultData);
						// When the panel waits for the input method's reply, a further 200 ms
						// delay lets the keyboard finish leaving before the panel appears.
						rootView.postDelayed(() -> {
							emojiButton.setImageResource(R.drawable.ic_keyboard);
							smilesHolder.setVisibility(View.VISIBLE);
						}, 200);
					}
				})) {
				emojiButton.setImageResource(R.drawable.ic_keyboard);
			smilesHolder.setVisibility(View.VISIBLE);
		}
	}
	private void showStickerPanel(){
		// Mirror of showEmojiPanel for the sticker panel, with the mode switched to stickers
		// first.
		stickerMode = true;
		panelSwitching = true;
			hideEmojiPanel();
			if(!((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					rootView.getWindowToken(), 0, new ResultReceiver(new Handler()){
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							super.onReceiveResult(resultCode, resultData);
							rootView.postDelayed(() -> {
								emojiButton.setImageResource(R.drawable.ic_keyboard);
								stickersHolder.setVisibility(View.VISIBLE);
							}, 200);
						}
					})) {
				emojiButton.setImageResource(R.drawable.ic_keyboard);
				stickersHolder.setVisibility(View.VISIBLE);
			}
	}

	/**
	 * class for loading list of photo comments from service
	 */
	class LoadCommentsRequestListener extends DefaultRequestListener {

		/**
		 * Listener for the comment list load; every callback that ends the current load clears the
		 * loading flag, and a successful result replaces the adapter.
		 */
		LoadCommentsRequestListener(Context context) {
			super(context);
		}

		@Override
		public void onRequestFailed() {
			// Clears the guard for any failed request, without comparing it to loadRequest.
			super.onRequestFailed();
			loading = false;
		}

		@Override
		public void onRequestDataError(Request request) {
			// Only a failure of the current load request releases the guard, so a stale request's
			// error cannot allow a second concurrent load.
			if(request.equals(loadRequest))
				loading = false;
		}

		@Override
		public void onRequestConnectionError(Request request, int i) {
			if(request.equals(loadRequest))
				loading = false;
		}

		@Override
		public void onRequestCustomError(Request request, Bundle resultData) {
			if(request.equals(loadRequest))
				loading = false;
		}

		@Override
		public void onRequestFinished(Request request, Bundle resultData) 
		{
			super.onRequestFinished(request, resultData);
			// The progress view is touched only while the fragment is attached.
			if(isAdded())
				progressView.setVisibility(View.GONE);
			// A null result keeps the current adapter but still reaches the flag reset at the end.
			if(resultData != null){
				comments = new ArrayList<>();
				commentsBundle = resultData.getParcelable("comment");
				if(commentsBundle != null){
					// Top-level comments sit under key "0"; each one pulls its replies in
					// recursively.
					ArrayList<Comment> parentComments = commentsBundle.getParcelableArrayList("0");
					if(parentComments != null){
						for (int i = 0; i < parentComments.size(); i++) {
							addCommentWithReplies(parentComments.get(i));
						}
					}
				}
				// The adapter is built only when the listener still has a context; a new adapter
				// also starts with no selected comment.
				if(context != null){
					adapter = new PhotoCommentsAdapter(comments, ownerLogin, currentLogin, stickerSets, null);
					adapter.setClickListener(new PhotoCommentsAdapter.CommentOnClickListener() {
						@Override
						public void onCancelReply(int adapterPosition) {
							adapter.clearSelection();
							refreshOptionsMenu();
						}

						@Override
						public void onCommentSelected(Comment comment, int position) {
							showCommentActions(comment, position);
						}

						@Override
						public boolean onCommentLongClick(Comment comment, int position) {
							// A long press on the already selected comment (same id) clears the
							// selection, any other comment becomes selected; the menu refresh
							// makes delete act on the new selection.
							Comment selected = adapter.getSelectedComment();
							if(selected != null && selected.getId() == comment.getId())
									adapter.clearSelection();
							else
								adapter.selectComment(comment, position);
							adapter.notifyItemChanged(position);
							refreshOptionsMenu();
							return true;
						}

						@Override
						public void onReply(Comment comment, int position) {
							// Selecting the comment makes the next send carry its id as parent_id,
							// and the keyboard opens for typing the reply.
							adapter.selectComment(comment, position);
							messageField.requestFocus();
							AndroidUtils.showKeyboard(messageField);
							refreshOptionsMenu();
						}
					});
					commentsList.setAdapter(adapter);
				}
			}
			// Cleared last so the guard is released even when the result was null.
			loading = false;
		}
	};

	/**
	 * refresh option menu
	 */
	private void refreshOptionsMenu(){
			// Invalidating the menu triggers onPrepareOptionsMenu, which recomputes delete
			// visibility and title padding.
			if(isAdded())
				getActivity().invalidateOptionsMenu();
	}

	/**
	 * construct instance of {@link PhotosCommentsFragment}
	 */
	public static PhotosCommentsFragment newInstance(long photoId, String login){
		// Arguments under "id" and "login" are read back in onCreateView; the login is the photo
		// owner's, compared with the current user to allow owner actions.
		Bundle newBundle = new Bundle();
		newBundle.putLong("id", photoId);
		newBundle.putString("login", login);
		PhotosCommentsFragment myFragment = new PhotosCommentsFragment();
		myFragment.setArguments(newBundle);
		return myFragment;
	}

	/**
	 * add comment from parsed comments and recursively add its replies 
	 */
	private void addCommentWithReplies(Comment rootComment)
	{
		// Pre-order depth-first walk: for "0" holding A (id 5), "5" holding B (id 7) and C, and
		// "7" holding D, the list becomes A, B, D, C with levels A's level, +1, +2, +1.
		comments.add(rootComment);
		ArrayList<Comment> replies = commentsBundle.getParcelableArrayList(Long.toString(rootComment.getId()));
		if(replies != null && replies.size() > 0)
		{
			// Reply levels derive from the parent, so only top-level comments keep the level from
			// the parsed data.
			int replyLevel = rootComment.getLevel() + 1;
			for (int i = 0; i < replies.size(); i++) 
			{
				Comment reply = replies.get(i);
				reply.setLevel(replyLevel);
				addCommentWithReplies(reply);
			}
		}
	}

	/**
	 * show context menu for comment
	 */
	@Deprecated
	private void showCommentActions(final Comment selectedComment, int position){
		// The owner tapping a deleted comment gets a restore menu; everyone else gets the owner or
		// reply action list, where item 0 selects the comment for reply and item 1 asks to delete
		// it.
		boolean isOwnerLogin = currentLogin.equals(ownerLogin);
		if(isOwnerLogin && selectedComment.isDeleted()){
			new AlertDialog.Builder(getActivity())
				.setItems(R.array.comments_restore, new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							new AlertDialog.Builder(getActivity())
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Request type 811 with photo id, comment id and type "p",
									// sent only after the second confirmation, then the list
									// reloads.
									Request currentRequest = new Request(811);
									currentRequest.put("object_id", photoId);
									currentRequest.put("comment_id", selectedComment.getId());
									currentRequest.put("object_type", "p");
									MyLoveRequestManager.getInstance(getActivity()).execute(currentRequest, new DefaultRequestListener(getActivity()){
										@Override
										public void onRequestFinished(Request request, Bundle resultData) {
											super.onRequestFinished(request, resultData);
											loadComments();
										}
									});
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.setMessage(R.string.restore_comment_confirm)
							.show();
						}
					}
				})
				.setNeutralButton(R.string.cancel, null)
				.show();
		}
		else
		{
			new AlertDialog.Builder(getActivity())
	        	.setItems(isOwnerLogin? R.array.comments_actions : R.array.comments_reply_actions, (dialog1, which) -> {
					if (which == 0){
						if(adapter != null) {
							adapter.selectComment(selectedComment, position);
							refreshOptionsMenu();
						}
					} else if(which == 1)
						confirmDeleteComment(selectedComment);
				})
				.setNeutralButton(R.string.cancel, null)
				.show();
		}
	}
	
	public static int getMessageCount(Intent data){
		// Reads the count set by setResultWithCount, falling back to 0 when the extra is absent.
		return data.getIntExtra("arg_message_count", 0);
	}
	
	/**
	 * show dialog for confirm deletion of selected comment
	 */
	private void confirmDeleteComment(Comment selectedComment){
		QuestionDialog dialog = new QuestionDialog();
		dialog.setMessageId(R.string.delete_comment_confirm);
		// On confirm, request type 810 deletes the comment and reloads on finish; the selection is
		// cleared right away rather than after the server replies.
		dialog.setPositiveButton(R.string.ok, (v) -> {
			Request currentRequest = new Request(810);
			currentRequest.put("object_id", photoId);
			currentRequest.put("comment_id", selectedComment.getId());
			currentRequest.put("object_type", "p");
			MyLoveRequestManager.getInstance(getActivity()).execute(currentRequest, new DefaultRequestListener(getActivity()){
				@Override
				public void onRequestFinished(Request request, Bundle resultData) {
					super.onRequestFinished(request, resultData);
					loadComments();
				}
			});
			if(adapter != null) {
				adapter.clearSelection();
				refreshOptionsMenu();
			}
		});
		dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
		dialog.show(getFragmentManager(), "PhotosCommentsFragment");
	}

	/**
	 * Post comment or sticker 
	 */
	private void postComment(String message){
		// Same flow as sendComment but with explicit text, used for stickers; the sticker panel is
		// closed first.
		hideStickerPanel();
		Request currentRequest = new Request(227);
		currentRequest.put("object_id", photoId);
		currentRequest.put("object_type", "p");
		currentRequest.put("text", message);
		if(adapter != null && adapter.getSelectedComment() != null) {
			currentRequest.put("parent_id", adapter.getSelectedComment().getId());
		}
		messageField.setText(null);
		MyLoveRequestManager.getInstance(getActivity()).execute(currentRequest, new DefaultRequestListener(getActivity()){
			@Override
			public void onRequestCustomError(Request request, Bundle resultData) {
				super.onRequestCustomError(request, resultData);
				String error = resultData.getString("error_message");
				ToastHelper.showError(getActivity(), error);
			}

			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
				if(adapter != null) {
					adapter.clearSelection();
					refreshOptionsMenu();
				}
				loadComments();
			}
		});
	}

	private void setupToolbar(View view){
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		// The host must be an AppCompatActivity, since the toolbar becomes its support action bar;
		// setHasOptionsMenu makes the fragment receive the menu callbacks below.
		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.comments);
		ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
				view.getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setHasOptionsMenu(true);
	}
	
	public void resetPanels(){
		// Hides whichever panel matches the current mode and ends the switching state.
		if(stickerMode )
			hideStickerPanel();
		else
			hideEmojiPanel();
		panelSwitching = false;
	}

	public boolean isSwitchingPanel() {
		return panelSwitching;
	}

	public void setResultWithCount(){
		// Nothing is set when there is no activity or no adapter yet; otherwise RESULT_OK carries
		// the adapter's item count.
		if(getActivity() != null && adapter != null)
			getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("arg_message_count", adapter.getItemCount()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_photo_comments, container, false);
		setupToolbar(rootView);
		currentLogin = AppPreferences.getInstance().getLogin();
		progressView = rootView.findViewById(R.id.progress);
		// Arguments from newInstance are read here, so photoId and ownerLogin are ready before
		// onStart triggers the first load.
		photoId = getArguments().getLong("id");
		ownerLogin = getArguments().getString("login");
		commentsList = rootView.findViewById(R.id.comments);

		smilesHolder = rootView.findViewById(R.id.smiles_holder);
		emojiButton = rootView.findViewById(R.id.show_emoju);
		emojiButton.setOnClickListener(view -> {
			// A press while a panel is up returns to the keyboard; otherwise the panel for the
			// current mode opens.
			if(isSwitchingPanel()){
				resetPanels();
				showKeyboard();
			} else {
				toggleEmojiPanel();
			}
		});
		// The emoji grid is placed into smiles_place as a child fragment, kept hidden until the
		// panel is shown.
		AppEmojiconsFragment emojiconsFragment = AppEmojiconsFragment.newInstance(false);
		FragmentTransaction emojiTransaction = getChildFragmentManager().beginTransaction();
		emojiTransaction.replace(R.id.smiles_place, emojiconsFragment);
		emojiTransaction.commit();
		stickersHolder = rootView.findViewById(R.id.stickers_holder);
		rootView.findViewById(R.id.message_input).setBackgroundResource(R.color.color9);
		messageField = rootView.findViewById(R.id.message_field);
		messageField.setOnFocusChangeListener((v, hasFocus) -> {
				// Focusing or tapping the text field closes any open panel so it does not sit
				// under the keyboard.
				if(hasFocus)
					resetPanels();
			});
		messageField.setOnClickListener((v) -> resetPanels());
		rootView.findViewById(R.id.attach_file).setVisibility(View.GONE);
		
		sendButton = rootView.findViewById(R.id.send_button);
		sendButton.setOnClickListener(v -> sendComment());

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.deletion_menu, menu);
		// The delete icon is tinted here; whether it is shown is decided later in
		// onPrepareOptionsMenu.
		MenuItem deleteItem = menu.findItem(R.id.delete);
		Drawable deleteIcon = deleteItem.getIcon();
		DrawableCompat.setTint(DrawableCompat.wrap(deleteIcon),
				ContextCompat.getColor(getContext(), R.color.color1));
	}

	@Override
	public void onEmojiClick(View view) {
		// Tapping from the emoji grid switches to the sticker panel.
		showStickerPanel();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the last used mode saved in onPause, and the button icon with it.
		stickerMode = AppPreferences.getInstance().isLastUsedStickers();
		emojiButton.setImageResource(stickerMode? R.drawable.ic_sticker : R.drawable.ic_emoticon);
		layoutManager = new LinearLayoutManager(getContext());
		commentsList.setLayoutManager(layoutManager);
		commentsList.addItemDecoration(new PaddingDividerItemDecorator(getContext(), 1));
		messageField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is visible only while the field has text, so the button cannot
				// post an empty comment.
				sendButton.setVisibility(TextUtils.isEmpty(s)? View.GONE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(messageField, emojicon);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory(getContext()))
				.get(PhotoCommentsViewModel.class);
		// stickerSets is updated on every non-null emission, but the sticker fragment is created
		// only on success; commitAllowingStateLoss lets an emission that arrives after state is
		// saved still commit.
		viewModel.getStickerSets().observe(this, listResource -> {
			if(listResource == null)
				return;
			List<StickerSet> stickers = listResource.data;
			stickerSets = stickers;
			if(listResource.status == Resource.Status.SUCCESS){
				stickersFragment = StickersFragment.newInstance(stickers);
				FragmentTransaction stickersTransaction = getChildFragmentManager().beginTransaction();
				stickersTransaction.replace(R.id.stickers_place, stickersFragment, "Stickers");
				stickersTransaction.commitAllowingStateLoss();
			}
		});
		viewModel.refresh();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Delete is shown only to the photo owner; without it the title gets 64dp end padding
		// instead of 16dp.
		boolean isOwnerLogin = currentLogin.equals(ownerLogin);
		MenuItem deleteItem = menu.findItem(R.id.delete);
		deleteItem.setVisible(isOwnerLogin);
		ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
				getResources().getDimensionPixelSize(isOwnerLogin? R.dimen.base_16dp : R.dimen.base_64dp), 0);
	}

	@Override
	public void onCategoryListClick(View view) {
		// The category list click returns to the emoji panel.
		showEmojiPanel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() != R.id.delete)
			return super.onOptionsItemSelected(item);

		// With a selected comment, delete removes that comment; otherwise it offers to delete all
		// of the photo's comments.
		boolean hasSelection = adapter != null && adapter.getSelectedComment() != null;
		if(hasSelection)
			confirmDeleteComment(adapter.getSelectedComment());
		else
			confirmDeletePhotoComments();
		return true;
	}

	@Override
	public void onEmojiconBackspaceClicked(View view) {
		EmojiconsFragment.backspace(messageField);
	}

	@Override
	public void onStickerSelected(String stickerKey) {
		// The clicked value is mapped back to its sticker key for posting; clicks before the
		// sticker fragment exists are ignored.
		if (stickersFragment != null)
			postComment(stickersFragment.getKeyByValue(stickerKey));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on every pause so the next open starts in the same panel mode.
		AppPreferences.getInstance().setLastUsedStickers(stickerMode);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start, so returning to the screen refreshes the list.
		loadComments();
	}
}
