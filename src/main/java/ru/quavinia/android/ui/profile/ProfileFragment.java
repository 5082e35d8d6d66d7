/*
 * Shows one login's profile page, either the user's own or someone else's, from five server reads
 * that loadProfile sends in one batch. Each answer fills one field (user, profile, contacts,
 * interests, photos), and bind() then redraws the header, the photo strip and every section from
 * whatever has arrived so far, so it runs several times per load. The sections are built once in
 * onCreate and all added to one SectionedRecyclerAdapter; afterwards only their data and
 * visibility change. ProfileViewModel, obtained in onActivityCreated, supplies the stored name,
 * the search placement, the settings result and the sympathy results. Edits happen in other
 * activities or dialogs, and their results or save answers start loadProfile again.
 */
package ru.quavinia.android.ui.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.fragments.AbuseUserFragment;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.photo.PhotosActivity;
import ru.quavinia.android.ui.profile.interests.ProfileInterestsEditActivity;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.search.SearchOnMapActivity;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.Section;
import ru.quavinia.android.widget.SectionedRecyclerAdapter;
import ru.twentyfouropen.android.R;

/**
 * Profile page of one login: the photo strip and name above a list of sections (status, search
 * place, views, birthday, about me, interests, the four questionnaire blocks, contacts with the
 * location and gifts). The own profile offers the edit screens and the received gifts' deletion,
 * another user's profile offers writing, a sympathy, a gift, VIP and a complaint.
 */
public class ProfileFragment extends Fragment {

    // Request types of the profile reads and saves that no other screen sends
    static final int REQUEST_TYPE_GET_CONTACTS = 211;
    /**
     * These types are sent through MyLoveRequestManager alongside the literal types 209 (user
     * card), 210 (profile page) and 213 (photos) used in loadProfile.
     */
    static final int REQUEST_TYPE_GET_INTERESTS = 212;
    static final int REQUEST_TYPE_STATUS_UPDATE = 215;
    static final int REQUEST_TYPE_STATUS_DELETE = 216;
    static final int REQUEST_TYPE_SAVE_ABOUT = 217;
    static final int REQUEST_TYPE_DELETE_GIFT = 254;
    static final int REQUEST_TYPE_DELETE_GIFT_MESSAGE = 255;

    /**
     * Request codes for screens started for a result. onActivityResult reloads the page for most
     * of them; results for REQUEST_MAP and REQUEST_VIP are not in its switch and change nothing.
     */
    private static final int REQUEST_EDIT_INFO = 1;
    private static final int REQUEST_EDIT_TYPE = 2;
    private static final int REQUEST_EDIT_PROPERTY = 3;
    private static final int REQUEST_EDIT_SEX = 4;
    private static final int REQUEST_EDIT_INTERESTS = 5;
    private static final int REQUEST_EDIT_CONTACTS = 6;
    private static final int REQUEST_PUT_ON_MAP = 7;
    private static final int REQUEST_MAP = 8;
    private static final int REQUEST_GIFT = 9;
    private static final int REQUEST_PHOTOS = 10;
    private static final int REQUEST_VIP = 11;

    /**
     * onCreate reads the "login" key back, so the fragment has to be created through one of these
     * factories for getArguments() to be non-null.
     */
    public static ProfileFragment newInstance(String login) {
        Bundle args = new Bundle();
        args.putString("login", login);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getArguments() is non-null here because newInstance(login) has just set it. The source is
     * attached only to the profile request (210), and only when it is not null.
     */
    public static ProfileFragment newInstance(String login, String source) {
        ProfileFragment fragment = newInstance(login);
        fragment.getArguments().putString("source", source);
        return fragment;
    }

    private String login;
    private String source;
    /**
     * Set in onCreate by comparing login with the stored login. TextUtils.equals treats two nulls
     * as equal, so a null login also counts as own when no login is stored.
     */
    private boolean isOwn;

    /**
     * Each of these stays null until its request in the batch answers, and keeps its last value
     * across reloads. bind() checks user, profile, contacts and interests before using them.
     */
    private User user;
    private Profile profile;
    private ProfileContacts contacts;
    private ProfileInterest[] interests;
    private ArrayList<Photo> photos;
    /**
     * Read from the photos answer and passed unchanged to the photo viewer.
     */
    private String hidePhotoMode;
    /**
     * Read from profile.getLastName() in bind() and replaced by the "id" of a status save answer.
     * saveStatus sends it as the "id" of a delete request and skips the delete when it is empty.
     */
    private String statusId;
    /** The incognito dialog comes up once per fragment, not with every part of the page that arrives. */
    private boolean incognitoShown;

    /**
     * Assigned in onActivityCreated. The section callbacks that use it read it only when clicked,
     * after it has been set.
     */
    private ProfileViewModel viewModel;

    private TextView nameView;
    private TextView infoView;
    private View progressView;
    private View actionsView;
    private TextView likeButton;
    private ProfilePhotosAdapter photosAdapter;
    /**
     * The adapter and its sections belong to the fragment instance, not to its view. When the view
     * is recreated, for example after returning from the complaint screen on the back stack, the
     * new list is attached to the same adapter with its data intact.
     */
    private final SectionedRecyclerAdapter adapter = new SectionedRecyclerAdapter();

    private StatusSection statusSection;
    private BoostProfileSection boostSection;
    private StatisticsSection statisticsSection;
    private BirthdaySection birthdaySection;
    private NoteSection aboutSection;
    private InterestSection interestSection;
    private InfoSection datingSection;
    private InfoSection typeSection;
    private InfoSection propertySection;
    private InfoSection sexSection;
    private ContactSection contactSection;
    private GiftSection giftSection;

    /**
     * Called once per fragment instance, so the sections and the menu flag are decided here from
     * the arguments, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        login = args.getString("login");
        source = args.getString("source");
        isOwn = TextUtils.equals(login, AppPreferences.getInstance().getLogin());
        // Only another user's profile has menu items (the complaint)
        setHasOptionsMenu(!isOwn);
        // Done here rather than in onCreateView because each call adds every section to the
        // adapter again; a second call would list each section twice.
        createSections();
    }

    private void createSections() {
        statusSection = new StatusSection(isOwn, this::editStatus);
        // The first listener opens the position-raising screen, and the second asks the view model
        // to refresh.
        boostSection = new BoostProfileSection(v -> UpPositionActivity.start(v.getContext()), v -> viewModel.refresh());
        // Shown on my own profile once the in-search flag is stored
        boostSection.setVisible(false);
        statisticsSection = new StatisticsSection();
        // Views per month are shown only on the own profile.
        statisticsSection.setVisible(isOwn);
        birthdaySection = new BirthdaySection(v -> showBirthday());
        aboutSection = new NoteSection(R.string.profile_about_me, isOwn, this::editAbout);
        interestSection = new InterestSection(isOwn, new InterestSection.InterestSectionOnClick() {
            @Override
            public void onInterestClick(ProfileInterest interest) {
                // A chip only leads to the editor, and only on the own profile
                if (isOwn) {
                    editInterests();
                }
            }

            @Override
            public void onAction() {
                editInterests();
            }
        });
        // Each InfoSection gets a title, a note for an empty block, the own flag, a starting empty
        // list and an edit action. The edit lambdas read profile and user when clicked, so they
        // pass whatever was last loaded, which is null before the first answers.
        datingSection = new InfoSection(R.string.profile_dating_info, R.string.profile_not_filled, isOwn, new ArrayList<>(),
                () -> ProfileInfoEditActivity.start(this, profile, user, REQUEST_EDIT_INFO));
        typeSection = new InfoSection(R.string.profile_type, R.string.profile_not_filled, isOwn, new ArrayList<>(),
                () -> ProfileTypeEditActivity.start(this, profile, user, REQUEST_EDIT_TYPE));
        propertySection = new InfoSection(R.string.edit_properties, R.string.profile_not_filled, isOwn, new ArrayList<>(),
                () -> ProfilePropertyEditActivity.start(this, profile, login, REQUEST_EDIT_PROPERTY));
        sexSection = new InfoSection(R.string.sexual_preferences, R.string.profile_not_filled, isOwn, new ArrayList<>(),
                () -> SexSettingsActivity.start(this, login, profile, user, REQUEST_EDIT_SEX));
        // Before the contacts answer arrives, the editor gets a new empty ProfileContacts instead
        // of null.
        contactSection = new ContactSection(isOwn,
                v -> ProfileContactsEditActivity.start(this, login, contacts != null ? contacts : new ProfileContacts(), REQUEST_EDIT_CONTACTS),
                v -> openMap(),
                this::openSocial);
        // The own gift strip opens the tapped gift with its delete actions. Another user's strip
        // treats any tap as a request to send a gift, the same as tapping an empty strip.
        giftSection = new GiftSection(isOwn, new GiftSection.GiftOnClickListener() {
            @Override
            public void onGiftClick(Gift gift) {
                // Another user's gift strip leads to giving one more, my own one to the gift and its deletion
                if (!isOwn) {
                    sendGift();
                } else {
                    showGift(gift);
                }
            }

            @Override
            public void onEmptyClick() {
                sendGift();
            }
        });

        // Every section is added here once, hidden ones included. Later code only switches
        // visibility and data, so this is the one place that decides which sections exist.
        adapter.addSection(statusSection);
        adapter.addSection(boostSection);
        adapter.addSection(statisticsSection);
        adapter.addSection(birthdaySection);
        adapter.addSection(aboutSection);
        adapter.addSection(interestSection);
        adapter.addSection(datingSection);
        adapter.addSection(typeSection);
        adapter.addSection(propertySection);
        adapter.addSection(sexSection);
        adapter.addSection(contactSection);
        adapter.addSection(giftSection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs again whenever the view is recreated, so every view reference and click listener
        // below is set anew each time.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        nameView = view.findViewById(R.id.name);
        infoView = view.findViewById(R.id.info);
        progressView = view.findViewById(R.id.progress);
        actionsView = view.findViewById(R.id.actions);
        likeButton = view.findViewById(R.id.like);

        RecyclerView photosList = view.findViewById(R.id.photos);
        photosList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        // Glide requests are tied to this fragment's lifecycle, and a tap on a photo slot calls
        // openPhoto with that slot's photo, or null for an empty avatar slot.
        photosAdapter = new ProfilePhotosAdapter(GlideApp.with(this), this::openPhoto);
        photosList.setAdapter(photosAdapter);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);

        // Writing, the gift, VIP and the sympathy button are for visitors only, so the whole
        // action bar is hidden on the own profile.
        actionsView.setVisibility(isOwn ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.write).setOnClickListener(v -> NavigationUtils.openChatByLogin(getActivity(), login, 0));
        view.findViewById(R.id.gift).setOnClickListener(v -> sendGift());
        // VIP needs the user's name, so the tap does nothing until the user card has loaded.
        view.findViewById(R.id.vip).setOnClickListener(v -> {
            if (user != null) {
                BuyVipActivityWithHistory.startForResult(this, login, false, user.getName(), REQUEST_VIP);
            }
        });
        likeButton.setOnClickListener(v -> toggleSympathy());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so it and its LiveData outlive a recreated
        // view or activity.
        viewModel = ViewModelProviders.of(this, Injection.createProfileViewModelFactory()).get(ProfileViewModel.class);
        // A birthday dialog restored after recreation gets its send action back.
        BirthdayFragment birthday = (BirthdayFragment) getFragmentManager().findFragmentByTag("birthday");
        if (birthday != null) {
            birthday.setOnSendClickListener(v -> sendGift());
        }

        if (isOwn) {
            // The stored name shows until user/info answers
            viewModel.getPreferenceValue().observe(getViewLifecycleOwner(), name -> {
                if (user == null) {
                    nameView.setText(name);
                }
            });
            viewModel.getPlaceAndSearchStatus().observe(getViewLifecycleOwner(), pair -> {
                // As on the menu, the row is left as it is while the stored info has no in-search flag
                if (pair.first == null) {
                    return;
                }
                boostSection.setVisible(true);
                // The second value is clamped to at least 1: null becomes 1, 0 becomes 1 and 7
                // stays 7. Once shown, the row is never hidden again by this observer.
                boostSection.setPlacement(pair.first, Math.max(pair.second == null ? 1 : pair.second, 1));
                adapter.notifyDataSetChanged();
            });
            viewModel.getSettingsResult().observe(getViewLifecycleOwner(), event -> {
                // A null content ends here with no toast. After that, only SUCCESS and ERROR lead
                // to a toast, and any other status shows nothing.
                Resource<Object> result = event.getContentIfNotHandled();
                if (result == null) {
                    return;
                }
                if (result.status == Resource.Status.SUCCESS) {
                    ToastHelper.showInfoResId(getActivity(), R.string.profile_in_search_again);
                } else if (result.status == Resource.Status.ERROR) {
                    ToastHelper.showError(getActivity(), result.message);
                }
            });
        } else {
            // These two observers pair with toggleSympathy. setLoginInput sends a sympathy and a
            // success marks it SENDED; setSympathyInput cancels one and a success returns the
            // button to READY.
            viewModel.getLoginResult().observe(getViewLifecycleOwner(), result -> onSympathyResult(result, Profile.SympathyState.SENDED));
            viewModel.getSympathyResult().observe(getViewLifecycleOwner(), result -> onSympathyResult(result, Profile.SympathyState.READY));
        }

        // Runs each time the activity is created with this fragment, so a recreated view is filled
        // from fresh server data.
        loadProfile();
    }

    /**
     * Reads the card, the profile page (which also counts the visit on another user's profile),
     * the contacts, the interests and the photos in one batch.
     */
    private void loadProfile() {
        // The spinner stays up until the profile request (210) either answers or fails with a
        // custom error; the other four requests do not touch it.
        progressView.setVisibility(View.VISIBLE);

        Request userRequest = new Request(209);
        userRequest.put("login", login);
        // The "my" flag tells the user-card request whether this is the own login.
        userRequest.put("my", isOwn);

        Request profileRequest = new Request(210);
        profileRequest.put("login", login);
        if (source != null) {
            profileRequest.put("source", source);
        }

        Request contactsRequest = new Request(REQUEST_TYPE_GET_CONTACTS);
        contactsRequest.put("login", login);

        Request interestsRequest = new Request(REQUEST_TYPE_GET_INTERESTS);
        interestsRequest.put("login", login);

        Request photosRequest = new Request(213);
        photosRequest.put("login", login);

        // The listener is called once per request with that request's type, in whatever order the
        // answers come. Every answer ends in bind(), so the page fills in piece by piece.
        MyLoveRequestManager.getInstance(getActivity()).executeMulti(
                new Request[]{userRequest, profileRequest, contactsRequest, interestsRequest, photosRequest},
                new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // The answer can come after the fragment has left its activity
                        if (getView() == null || resultData == null) {
                            // A null resultData also returns here, so that answer neither changes
                            // a field nor triggers bind().
                            return;
                        }
                        switch (request.getRequestType()) {
                            case 209:
                                user = resultData.getParcelable("user");
                                break;
                            case 210:
                                profile = resultData.getParcelable("profile");
                                // The spinner is hidden as soon as the profile page arrives, even
                                // while the contacts, interests or photos are still pending.
                                progressView.setVisibility(View.GONE);
                                break;
                            case REQUEST_TYPE_GET_CONTACTS:
                                contacts = resultData.getParcelable("profile_contacts");
                                break;
                            case REQUEST_TYPE_GET_INTERESTS:
                                Object[] array = resultData.getParcelableArray("profile_interset_parcelable");
                                if (array != null) {
                                    // getParcelableArray returns a Parcelable[], which cannot be
                                    // cast to ProfileInterest[]. Arrays.copyOf builds a new array
                                    // of the right runtime type, and would throw
                                    // ArrayStoreException if any element were of another type. A
                                    // null array keeps the previous interests.
                                    interests = Arrays.copyOf(array, array.length, ProfileInterest[].class);
                                }
                                break;
                            case 213:
                                photos = resultData.getParcelableArrayList("photos");
                                hidePhotoMode = resultData.getString("hide_big_photo");
                                break;
                        }
                        // bind() reads every field, so it also redraws parts loaded by earlier
                        // answers.
                        bind();
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {
                        super.onRequestCustomError(request, resultData);
                        // Only a failed profile request hides the spinner; failures of the other
                        // requests leave the page showing whatever has loaded.
                        if (request.getRequestType() == 210 && getView() != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void bind() {
        if (user != null) {
            // With an age above zero the name is formatted together with it, for example a name
            // with age 30; an age of 0 shows the bare name.
            nameView.setText(user.getAge() > 0 ? getString(R.string.format_name_age, user.getName(), user.getAge()) : user.getName());
            infoView.setText(user.getCity());
            photosAdapter.setGender(user.getSex());
            photosAdapter.setUserId(user.getAvatarId());
            if (isOwn) {
                viewModel.savePreference(user.getName());
                // An empty city falls back to the generic search label.
                boostSection.setRankLabel(TextUtils.isEmpty(user.getCity()) ? getString(R.string.profile_search) : user.getCity());
            } else {
                birthdaySection.setBirthday(UserUtil.getBirthdayText(getActivity(), user.getBirth(), UserUtil.isMale(user.getSex()), user.getAge()));
            }
            // The title is set only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                getActivity().setTitle(user.getName());
            }
        }
        // Photos are passed on every bind, including as null before the photos answer arrives.
        photosAdapter.setPhotos(photos);

        if (interests != null) {
            interestSection.setInterests(Arrays.asList(interests));
        }
        // The own profile always shows the interest block so that interests can be added. Another
        // user's block shows only when it holds at least one interest, and stays hidden until the
        // interests answer arrives.
        interestSection.setVisible(isOwn || (interests != null && interests.length > 0));

        // Contacts are rebuilt from scratch on every bind, so a cleared contact disappears after a
        // reload.
        bindContacts();

        if (profile != null) {
            // The status id comes from getLastName() and the status text from getFirstName().
            // editStatus and saveStatus rely on these same two values.
            statusId = profile.getLastName();
            statusSection.setStatus(profile.getFirstName());
            statusSection.setVisible(isOwn || !TextUtils.isEmpty(profile.getFirstName()));

            statisticsSection.setViewsPerMonth(profile.getScore());

            // The about-me note is read from getLogin(), and editAbout prefills its dialog from
            // the same getter.
            aboutSection.setNote(profile.getLogin());
            aboutSection.setVisible(isOwn || !isBlank(profile.getLogin()));

            setInfo(datingSection, buildDatingInfo());
            setInfo(typeSection, buildTypeInfo());
            setInfo(propertySection, buildPropertyInfo());
            setInfo(sexSection, buildSexInfo());

            contactSection.setLocation(profile.getSignature(), profile.getLatitude(), profile.getLongitude());
            // The user may still be null here if the profile answered first. bind() runs again
            // when the user card arrives.
            giftSection.setData(profile.getGifts(), user);

            if (!isOwn) {
                bindSympathy(profile.getSympathyState());
                // The server hides an incognito profile, the dialog tells why and offers writing
                if (profile.isHidden() && user != null && !incognitoShown && getFragmentManager() != null) {
                    incognitoShown = true;
                    IncognitoFragment.newInstance(login, user.getName(), user.getSex(), null)
                            .show(getFragmentManager(), "incognito");
                }
            }
        }
        // Sections change in place without item-level notifications, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    private void bindContacts() {
        // Three fixed slots, each with its own icon. Slots with a null contact or an empty value
        // are skipped, and null contacts give an empty list, which clears the section.
        List<ContactSection.Contact> list = new ArrayList<>();
        if (contacts != null) {
            addContact(list, R.drawable.ic_fb, contacts.getParent());
            addContact(list, R.drawable.ic_odnoklasniki, contacts.getSibling());
            addContact(list, R.drawable.ic_vk, contacts.getFriend());
        }
        contactSection.setContacts(list);
    }

    private void addContact(List<ContactSection.Contact> list, int iconRes, ProfileContact contact) {
        if (contact != null && !TextUtils.isEmpty(contact.getValue())) {
            list.add(new ContactSection.Contact(iconRes, contact.getValue()));
        }
    }

    /**
     * An empty block shows its note on the own profile and is left out on another user's one.
     */
    private void setInfo(InfoSection section, List<InfoSection.Info> items) {
        // An EMPTY block shows the empty note passed to InfoSection. Another user's empty block is
        // hidden entirely.
        section.setItems(items);
        if (items.isEmpty()) {
            section.setState(Section.State.EMPTY);
            section.setVisible(isOwn);
        } else {
            section.setState(Section.State.ITEM);
            section.setVisible(true);
        }
    }

    private List<InfoSection.Info> buildDatingInfo() {
        // Before the user card arrives, male is false and the women's lists are used. The bind
        // after the user answer rebuilds the block with the right lists.
        boolean male = user != null && UserUtil.isMale(user.getSex());
        List<InfoSection.Info> items = new ArrayList<>();
        addInfo(items, R.string.profile_sex_state, label(male ? Attributes.boySexState : Attributes.girlSexState, profile.getEmail()));
        addInfo(items, R.string.profile_target, labels(Attributes.target, profile.getPhotoUrls()));
        // This free text is shown only when profile.isVerified() is true; otherwise the null is
        // dropped by addInfo.
        addInfo(items, R.string.profile_target_other, profile.isVerified() ? profile.getAvatarUrl() : null);
        addInfo(items, R.string.profile_ages, labels(Attributes.acquaintanceAges, profile.getFavorites()));
        addInfo(items, R.string.profile_target_description, profile.getBirthDate());
        addInfo(items, R.string.profile_in_wedding, label(male ? Attributes.menWeddingStatus : Attributes.womenWeddingStatus, profile.getWeight()));
        addInfo(items, R.string.profile_money, label(male ? Attributes.menMoney : Attributes.womenMoney, profile.getPhone()));
        return items;
    }

    private List<InfoSection.Info> buildTypeInfo() {
        List<InfoSection.Info> items = new ArrayList<>();
        // Height and weight come from getAge() and getAgeMax(). They are formatted only when
        // positive, so a value of 0 leaves the row out.
        addInfo(items, R.string.profile_height, profile.getAge() > 0 ? getString(R.string.format_height, profile.getAge()) : null);
        addInfo(items, R.string.profile_weight, profile.getAgeMax() > 0 ? getString(R.string.format_weight, profile.getAgeMax()) : null);
        addInfo(items, R.string.profile_constitution, label(Attributes.constitution, profile.getReligion()));
        addInfo(items, R.string.profile_hair, label(Attributes.hair, profile.getLookingFor()));
        addInfo(items, R.string.profile_eye_color, label(Attributes.eyeColor, profile.getSkinColor()));
        addInfo(items, R.string.profile_education, label(Attributes.education, profile.getBio()));
        addInfo(items, R.string.profile_religion, label(Attributes.religion, profile.getBodyType()));
        addInfo(items, R.string.profile_languages, labels(Attributes.languages, profile.getHobbies()));
        addInfo(items, R.string.profile_have_baby, label(Attributes.haveBaby, profile.getEducation()));
        addInfo(items, R.string.profile_income, label(Attributes.income, profile.getEthnicity()));
        addInfo(items, R.string.profile_habitation, label(Attributes.habitation, profile.getZodiacSign()));
        // Profession is raw text and is not translated.
        addInfo(items, R.string.profile_profession, profile.getIncomeLevel());
        return items;
    }

    private List<InfoSection.Info> buildPropertyInfo() {
        List<InfoSection.Info> items = new ArrayList<>();
        addInfo(items, R.string.profile_property, labels(Attributes.property, profile.getFavoriteFilms()));
        addInfo(items, R.string.profile_property_other, profile.getFavoriteMusic());
        addInfo(items, R.string.profile_animals, labels(Attributes.animals, profile.getFavoriteBooks()));
        addInfo(items, R.string.profile_animals_other, profile.getPets());
        // Both values are trimmed, blank ones are dropped and the rest are joined with a space.
        // For example " A " and null give "A", while two blanks give "", which addInfo skips.
        String car = TextUtils.join(" ", nonBlank(profile.getNationality(), profile.getResidence()));
        addInfo(items, R.string.profile_car, car);
        return items;
    }

    private List<InfoSection.Info> buildSexInfo() {
        boolean male = user != null && UserUtil.isMale(user.getSex());
        List<InfoSection.Info> items = new ArrayList<>();
        addInfo(items, R.string.profile_orientation, label(male ? Attributes.menOrientations : Attributes.womenOrientations, profile.getSportsText()));
        addInfo(items, R.string.profile_sex_frequently, label(Attributes.sexFrequently, profile.getDiet()));
        addInfo(items, R.string.profile_excite, profile.getDescription());
        return items;
    }

    private void addInfo(List<InfoSection.Info> items, int titleRes, CharSequence text) {
        // Null or whitespace-only text adds no row. A block whose values are all blank therefore
        // ends up empty and goes to setInfo's EMPTY branch.
        if (text != null && !isBlank(text.toString())) {
            items.add(InfoSection.Info.create(titleRes, text, true));
        }
    }

    /**
     * The label of one code, or null for a blank code.
     */
    private static String label(Attributes attribute, String code) {
        // The code is trimmed before lookup, so " x " is translated as "x".
        return isBlank(code) ? null : I18n.translate(attribute, code.trim());
    }

    private static String labels(Attributes attribute, List<String> codes) {
        // A null list gives null. Otherwise every code is translated, blank translations are
        // dropped and the rest joined with ", "; for example "A", " ", "B" become "A, B". An empty
        // list gives "", which addInfo skips.
        return codes == null ? null : TextUtils.join(", ", nonBlank(I18n.translateAll(attribute, codes).toArray(new String[0])));
    }

    private static List<String> nonBlank(String... values) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (!isBlank(value)) {
                // Kept values are trimmed, so the joins above never carry stray spaces.
                result.add(value.trim());
            }
        }
        return result;
    }

    private static boolean isBlank(String text) {
        return text == null || TextUtils.isEmpty(text.trim());
    }

    private void bindSympathy(Profile.SympathyState state) {
        // The state kept in the tag is what toggleSympathy reads to decide between sending and
        // cancelling.
        likeButton.setTag(state);
        // Only READY and SENDED can be tapped; MUTUAL, a null state and any other state disable
        // the button. The label is cancel for SENDED, mutual for MUTUAL and send for everything
        // else.
        likeButton.setEnabled(state == Profile.SympathyState.READY || state == Profile.SympathyState.SENDED);
        likeButton.setText(state == Profile.SympathyState.SENDED ? R.string.profile_sympathy_cancel
                : state == Profile.SympathyState.MUTUAL ? R.string.profile_sympathy_mutual : R.string.profile_sympathy_send);
    }

    private void toggleSympathy() {
        // Any tag other than SENDED, including null, sends a sympathy.
        if (likeButton.getTag() == Profile.SympathyState.SENDED) {
            viewModel.setSympathyInput(login);
        } else {
            viewModel.setLoginInput(login);
        }
    }

    private void onSympathyResult(Resource<Object> result, Profile.SympathyState stateOnSuccess) {
        if (result == null) {
            return;
        }
        // On success the button takes the state chosen by the calling observer. On error the
        // button keeps its state and only a toast shows, and any other status is ignored.
        if (result.status == Resource.Status.SUCCESS) {
            bindSympathy(stateOnSuccess);
        } else if (result.status == Resource.Status.ERROR) {
            ToastHelper.showError(getActivity(), result.message);
        }
    }

    private void editStatus() {
        // The dialog lives in the child fragment manager and is prefilled with the current status
        // once the profile is loaded.
        EditDialog.newInstance()
                .setTitleResId(R.string.profile_status)
                .setText2(profile != null ? profile.getFirstName() : null)
                .setListener(this::saveStatus)
                .show(getChildFragmentManager(), "status");
    }

    /**
     * An empty text deletes the current status, any other text replaces it.
     */
    private void saveStatus(String status) {
        final Request request;
        if (TextUtils.isEmpty(status)) {
            // An empty text with no known status id has nothing to delete, so no request is sent.
            if (TextUtils.isEmpty(statusId)) {
                return;
            }
            request = new Request(REQUEST_TYPE_STATUS_DELETE);
            request.put("login", login);
            request.put("id", statusId);
        } else {
            request = new Request(REQUEST_TYPE_STATUS_UPDATE);
            request.put("login", login);
            request.put("status", status);
        }
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // The id is replaced on every answer, delete included, and becomes null when the
                // answer carries none.
                statusId = resultData != null ? resultData.getString("id") : null;
                // The new text shows at once, before the reload confirms it.
                statusSection.setStatus(status);
                adapter.notifyDataSetChanged();
                // loadProfile touches progressView, which exists only while the view does, so it
                // is skipped once the view is gone.
                if (getView() != null) {
                    loadProfile();
                }
            }
        });
    }

    private void editAbout() {
        EditDialog.newInstance()
                .setTitleResId(R.string.profile_about_me)
                .setText2(profile != null ? profile.getLogin() : null)
                .setListener(this::saveAbout)
                .show(getChildFragmentManager(), "about");
    }

    private void saveAbout(String about) {
        // Any text is sent, empty included; no local check comes before the request.
        Request request = new Request(REQUEST_TYPE_SAVE_ABOUT);
        request.put("login", login);
        request.put("about", about);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // The new note shows at once, and the reload only runs while the view exists.
                aboutSection.setNote(about);
                adapter.notifyDataSetChanged();
                if (getView() != null) {
                    loadProfile();
                }
            }
        });
    }

    private void editInterests() {
        // Before the interests answer arrives, the editor gets an empty array instead of null.
        ProfileInterestsEditActivity.start(this, interests != null ? interests : new ProfileInterest[0], login, REQUEST_EDIT_INTERESTS);
    }

    /**
     * The own pin is set on the map picker, another user's place is shown among the people
     * nearby.
     */
    private void openMap() {
        // Both the profile and the user card are needed, so a tap before both have loaded does
        // nothing.
        if (profile == null || user == null) {
            return;
        }
        if (isOwn) {
            // Longitude comes before latitude here, the reverse of setLocation, and has to match
            // PutOnMapActivity.start.
            PutOnMapActivity.start(this, profile.getViewsCount(), profile.getLongitude(), profile.getLatitude(),
                    UserUtil.isMale(user.getSex()), REQUEST_PUT_ON_MAP);
        } else {
            SearchOnMapActivity.startForResult(this, profile, user, REQUEST_MAP);
        }
    }

    private void openSocial(String url) {
        try {
            // If no installed app can open the link, ActivityNotFoundException is caught and an
            // error toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastHelper.showErrorResId(getActivity(), R.string.profile_link_not_opened);
        }
    }

    private void sendGift() {
        // The gift screen needs the avatar and sex from the user card, so the tap does nothing
        // until it has loaded.
        if (user != null) {
            SendGiftActivity.startForResult(this, login, user.getAvatar(), user.getSex(), REQUEST_GIFT);
        }
    }

    private void showGift(Gift gift) {
        // The dialog is handed to deleteGift so it is dismissed only once the server answers.
        GiftDialogFragment dialog = GiftDialogFragment.newInstance(gift, true);
        dialog.setActionListener(new GiftDialogFragment.ActionListener() {
            @Override
            public void onDeleteGift(Gift gift) {
                deleteGift(dialog, REQUEST_TYPE_DELETE_GIFT, gift);
            }

            @Override
            public void onDeleteMessage(Gift gift) {
                deleteGift(dialog, REQUEST_TYPE_DELETE_GIFT_MESSAGE, gift);
            }
        });
        dialog.show(getChildFragmentManager(), "gift");
    }

    /**
     * Deletes the gift or only its message; the gift section is read again with the page.
     */
    private void deleteGift(GiftDialogFragment dialog, int requestType, Gift gift) {
        // The request type chosen by the dialog action decides whether the whole gift or only its
        // message is removed; both are keyed by the gift id.
        Request request = new Request(requestType);
        request.put("login", login);
        request.put("id", gift.getId());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (getView() != null) {
                    // The answer can arrive after the state is saved, when a normal dismiss would
                    // throw IllegalStateException, so dismissAllowingStateLoss is used.
                    dialog.dismissAllowingStateLoss();
                    loadProfile();
                }
            }
        });
    }

    private void showBirthday() {
        // The dialog needs the user card, and is shown with the tag "birthday" that
        // onActivityCreated looks up after recreation.
        if (user == null || getFragmentManager() == null) {
            return;
        }
        BirthdayFragment.newInstance(user.getName(), UserUtil.isMale(user.getSex()), user.getBirth(), user.getAge())
                .setOnSendClickListener(v -> sendGift())
                .show(getFragmentManager(), "birthday");
    }

    /**
     * The avatar slot without a photo leads the owner to the photo list to add one.
     */
    private void openPhoto(Photo photo) {
        String name = user != null ? user.getName() : null;
        int age = user != null ? user.getAge() : 0;
        // On another user's profile an empty slot does nothing.
        if (photo == null) {
            if (isOwn) {
                PhotosActivity.launch(this, login, name, age, REQUEST_PHOTOS);
            }
            return;
        }
        // The tapped photo goes first, then every other photo in list order, skipped by reference;
        // for example, tapping B in [A, B, C] gives [B, A, C].
        List<Photo> all = new ArrayList<>();
        // The strip shows the avatar first, the viewer gets the same order
        all.add(photo);
        if (photos != null) {
            for (Photo item : photos) {
                if (item != photo) {
                    all.add(item);
                }
            }
        }
        // Position 0 is therefore always the tapped photo.
        PhotoViewerActivity.launchViewerWithPhotos(this, 0, isOwn, login, name, age,
                all.toArray(new Photo[0]), hidePhotoMode, REQUEST_PHOTOS, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only on another user's profile, since onCreate turns the options menu on only
        // when isOwn is false.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_alien, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.complain) {
            complain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The complaint screen takes this fragment's place; it closes the host once it is sent.
     */
    private void complain() {
        View view = getView();
        // The replacement goes into the container holding this fragment's view, which is found
        // through the view's parent. Without a view, a parent ViewGroup or a fragment manager,
        // nothing happens.
        if (view == null || !(view.getParent() instanceof ViewGroup) || getFragmentManager() == null) {
            return;
        }
        // Adding to the back stack lets Back return to the profile, which then gets a new view
        // attached to the same adapter.
        getFragmentManager().beginTransaction()
                .replace(((ViewGroup) view.getParent()).getId(), AbuseUserFragment.newInstance(login))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed screens change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PUT_ON_MAP:
                // The picked coordinates show at once, falling back to 0 for a missing extra,
                // until the reload brings the server's values.
                if (data != null && profile != null) {
                    contactSection.setLocation(profile.getSignature(), data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
                    adapter.notifyDataSetChanged();
                }
                // The map preview comes from the server, so the page is read again
                loadProfile();
                break;
            // These editors and screens change server data, so the whole page is read again to
            // show the result.
            case REQUEST_EDIT_INFO:
            case REQUEST_EDIT_TYPE:
            case REQUEST_EDIT_PROPERTY:
            case REQUEST_EDIT_SEX:
            case REQUEST_EDIT_INTERESTS:
            case REQUEST_EDIT_CONTACTS:
            case REQUEST_GIFT:
            case REQUEST_PHOTOS:
                loadProfile();
                break;
        }
    }
}
