/*
 * Shows one speaker's profile screen: the speaker and an optional linked visitor profile are read
 * from the local database, then written into the views along with a list of the speaker's
 * programme sessions. The host activity must implement MainFragmentInterface, and onAttach,
 * onCreateView and onActivityCreated have to run in that order, because loading and binding use
 * the context, database manager and views the earlier steps set up. Contact rows (e-mail,
 * WhatsApp, Telegram, mobile, phone) appear only when the visitor's getWhatsapp value names them,
 * and the same flags choose what goes into the address-book entry. Toggling or opening a session
 * updates favourites in the database, and onSyncCompleted rebinds everything after a sync.
 */
package app.form;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import app.expo.screens.ExpoGalleryFragment;
import app.expo.screens.ExpoTourDialog;
import app.db2.Broadcast;
import app.db2.BroadcastDao;
import app.db2.ExpoProgramDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;
import app.db2.Speaker;
import app.db2.SpeakerDao;
import app.db2.UserProfile;
import app.db2.VisitorDao;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.main.MainFragmentInterface;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class SpeakerDetailsFragment extends Fragment {
	private static final String LOG_TAG = "SpeakerDetailsFragment";
	/**
	 * Argument key under which newInstance stores the speaker id and onActivityCreated reads it
	 * back.
	 */
	public static final String SPEAKER_ID_BUNDLE_KEY = "speakerId";
	
	/**
	 * Set in onAttach and cleared in onDetach, so code reached after detach finds it null;
	 * onSyncCompleted checks isAdded for this reason.
	 */
	private Context mContext;
	private MainFragmentInterface mCallbackListener;
	private DatabaseManager mDatabaseManager;

	/**
	 * Inflated layout kept across view recreation, so returning from the back stack reuses the
	 * same view tree instead of inflating again.
	 */
	private View mView;
	private ImageView mAvatarImageView;
	private ImageView mFlagImageView;
	private TextView mFullnameTextView;
	private TextView mPostTextView;
	private TextView mCompanyNameTextView;
	private Button mAddToContactsButton;
	private TextView mDescriptionTextView;
	private TextView mCountryTextView;
	private TextView mCountryTitleTextView;
	private TextView mCityTextView;
	private TextView mCityTitleTextView;
	private CardView mMobileContainer;
	private TextView mMobilephoneTextView;
	
	private CardView mWhatsappContainer;
	private TextView mWhatsappTextView;
	private CardView mTelegramContainer;
	private TextView mTelegramTextView;
	
	private CardView mEmailContainer;
	private TextView mEmailTextView;
	private CardView mPhoneContainer;
	private TextView mPhoneTextView;
	/**
	 * Contact-row switches parsed from the visitor's getWhatsapp value in bindViews; they start
	 * false and are also handed to addToAddressBook, so the contact gets the same fields the
	 * screen shows.
	 */
	private boolean isShowWhatsApp = false;
	private boolean isShowTelegram = false;
	private boolean isShowEmail = false;
	private boolean isShowMobile = false;
	private boolean isShowPhone = false;
	private RecyclerView mRecyclerView;
	private TextView mExpoProgramItemsTextView;
	private ProgramItemAdapter mExpoProgramItemAdapter;
	private CheckBox mCheckBox;
	
	/**
	 * Loaded by id in onActivityCreated and read by every later bind, toggle and favourite call.
	 */
	private Speaker mSpeaker;
	/**
	 * Stays null when the speaker has no positive user id or no visitor row matches it; bindViews
	 * then hides all contact rows and the add-to-contacts button.
	 */
	private UserProfile mVisitor;


	public SpeakerDetailsFragment() {
		// Required empty public constructor
	}
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment SpeakerDetailsFragment.
	 */
	public static SpeakerDetailsFragment newInstance(long speakerId) {
		// The id travels in the arguments bundle rather than a constructor parameter, so it is
		// still there when the system recreates the fragment through the empty constructor.
		Bundle args = new Bundle();
		args.putLong(SPEAKER_ID_BUNDLE_KEY, speakerId);
		
		SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// A cached view from an earlier pass is returned again, yet the lookups below still run
		// each time so the fields point at the views in use.
		if(mView == null) {
			// Inflate the layout for this fragment
			mView = inflater.inflate(R.layout.fragment_speaker_details, container, false);
		}
		
		mAvatarImageView = mView.findViewById(R.id.avatarImageView);
		mFullnameTextView = mView.findViewById(R.id.fullnameTextView);
		mCompanyNameTextView = mView.findViewById(R.id.companyNameTextView);
		mPostTextView = mView.findViewById(R.id.postTextView);
		mAddToContactsButton = mView.findViewById(R.id.addToContactsButton);
		mCountryTitleTextView = mView.findViewById(R.id.countryTitleTextView);
		mCountryTextView = mView.findViewById(R.id.countryTextView);
		mCityTitleTextView = mView.findViewById(R.id.cityTitleTextView);
		mCityTextView = mView.findViewById(R.id.cityTextView);
		mEmailContainer = mView.findViewById(R.id.emailContainer);
		mEmailTextView = mView.findViewById(R.id.emailTextView);
		
		mWhatsappContainer = mView.findViewById(R.id.whatsappContainer);
		mWhatsappTextView = mView.findViewById(R.id.whatsappTextView);
		mTelegramContainer = mView.findViewById(R.id.telegramContainer);
		mTelegramTextView = mView.findViewById(R.id.telegramTextView);
		
		
		mMobileContainer = mView.findViewById(R.id.mobileContainer);
		mMobilephoneTextView = mView.findViewById(R.id.mobilephoneTextView);
		mDescriptionTextView = mView.findViewById(R.id.descriptionTextView);
		mPhoneContainer = mView.findViewById(R.id.phoneContainer);
		mPhoneTextView = mView.findViewById(R.id.phoneTextView);
		mExpoProgramItemsTextView = mView.findViewById(R.id.expoProgramItemsTextView);
		mRecyclerView = mView.findViewById(R.id.recyclerView);
		mFlagImageView = mView.findViewById(R.id.flagImageView);
		mCheckBox = mView.findViewById(R.id.checkBox);
		
		return mView;
	}
	
	/**
	 * Writes mSpeaker and mVisitor into the views and wires their click handlers; any exception is
	 * printed and leaves the rest of the screen unbound from that point. It can run more than once
	 * (onActivityCreated, then onSyncCompleted), so each step sets or hides its view.
	 */
	private void bindViews() {
		try {
			AppPrefs mAuxManager = AppPrefs.getInstance(mContext);
			int avatarRoundingRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics());
			String apiHost = AppPrefs.getInstance(mContext).getBaseUrl();
			String desiredApiLanguage = AppPrefs.getInstance(mContext).getDesiredLanguage();
			
			String mAvatarUrl = mSpeaker.getImage();
			String mDescription = mSpeaker.getLocalizedDescription(mAuxManager);
			String mFullName = mSpeaker.getLocalizedTitle(mAuxManager);
			String mCountry = null;
			String mCity = null;
			String mPost = null;
			String mCompany = null;
			String mMobilePhone = null;
			String mEmail = null;
			String mWhatsApp = null;
			String mTelegram = null;
			String mPhone = null;
			
			// The visitor supplies every contact field; mCountry, mWhatsApp and mTelegram stay
			// null here, so the country rows are always hidden below and WhatsApp and Telegram
			// numbers come from the mobile phone.
			if(mVisitor != null) {
				mCountry = null;
				mCity = mVisitor.getCity();
				mEmail = mVisitor.getPostLang3();
				mWhatsApp = null;
				mTelegram = null;
				mMobilePhone = mVisitor.getMobilePhone();
				mCompany = mVisitor.getCompany();
				mPost = mVisitor.getPost();
				mPhone = mVisitor.getPhone();
				
				// Each flag is a case-insensitive substring test, so a value such as "email,
				// Mobile" turns on e-mail and mobile only, and "MOBILEPHONE" would turn on both
				// mobile and phone.
				if(mVisitor.getWhatsapp()!=null) {

					isShowWhatsApp = (mVisitor.getWhatsapp().toUpperCase().contains("WHATSAPP"));
					isShowTelegram = (mVisitor.getWhatsapp().toUpperCase().contains("TELEGRAM"));
					isShowEmail =    (mVisitor.getWhatsapp().toUpperCase().contains("EMAIL"));
					isShowMobile =   (mVisitor.getWhatsapp().toUpperCase().contains("MOBILE"));
					isShowPhone =    (mVisitor.getWhatsapp().toUpperCase().contains("PHONE"));

				}
			} else {
				// Without a visitor there is no contact data at all, so every contact row and the
				// add button are hidden up front.
				mCityTitleTextView.setVisibility(View.GONE);
				mCityTextView.setVisibility(View.GONE);
				mCountryTitleTextView.setVisibility(View.GONE);
				mCountryTextView.setVisibility(View.GONE);
				mEmailContainer.setVisibility(View.GONE);
				mWhatsappContainer.setVisibility(View.GONE);
				mTelegramContainer.setVisibility(View.GONE);
				mMobileContainer.setVisibility(View.GONE);
				mAddToContactsButton.setVisibility(View.GONE);
				mPhoneContainer.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(mAvatarUrl)) {
				// Absolute http or https links load as given; anything else is taken as a path on
				// the API host, e.g. "/img/a.png" becomes getBaseUrl() + "/img/a.png".
				if(mAvatarUrl.toLowerCase().startsWith("http://")
				   || mAvatarUrl.toLowerCase().startsWith("https://")) {
					Glide.with(mContext)
							.load(mAvatarUrl)
							.centerInside()
							.circleCrop()
							.into(mAvatarImageView);
				} else {
					Glide.with(mContext)
							.load(apiHost + mAvatarUrl)
							.centerInside()
							.circleCrop()
							.into(mAvatarImageView);
				}
			} else {
				// An empty image value shows the bundled placeholder, cropped to a circle like a
				// real avatar.
				Glide.with(mContext)
						.load(mContext.getDrawable(R.drawable.no_image))
						.centerInside()
						.circleCrop()
						.into(mAvatarImageView);
			}
			
			mFullnameTextView.setText(mFullName);
			
			if(!TextUtils.isEmpty(mPost)) {
				mPostTextView.setText(mPost);
				mPostTextView.setVisibility(View.VISIBLE);
			} else {
				mPostTextView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(mCompany)) {
				mCompanyNameTextView.setText(mCompany);
				mCompanyNameTextView.setVisibility(View.VISIBLE);
			} else {
				mCompanyNameTextView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(mDescription)) {
				mDescriptionTextView.setText(mDescription);
				mDescriptionTextView.setVisibility(View.VISIBLE);
			} else {
				mDescriptionTextView.setVisibility(View.GONE);
			}

			// mCountry is null at this point, so this branch always hides both the country value
			// and its title.
			if(!TextUtils.isEmpty(mCountry)) {
				mCountryTextView.setText(mCountry);
			} else {
				mCountryTextView.setVisibility(View.GONE);
				mCountryTitleTextView.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(mCity)) {
				mCityTextView.setText(mCity);
			} else {
				mCityTextView.setVisibility(View.GONE);
				mCityTitleTextView.setVisibility(View.GONE);
			}

			// The e-mail row needs both the flag and a value; Linkify turns the address into a
			// tappable mail link.
			if(isShowEmail && !TextUtils.isEmpty(mEmail)) {

				mEmailTextView.setText(mEmail);

				Linkify.addLinks(mEmailTextView, Linkify.EMAIL_ADDRESSES);
			} else {
				mEmailContainer.setVisibility(View.GONE);
			}
			
			// The row is shown when the flag is on and at least one of the two numbers is
			// non-empty.
			if(isShowWhatsApp && !(TextUtils.isEmpty(mWhatsApp) && TextUtils.isEmpty(mMobilePhone))){
				
				// When the dedicated WhatsApp field is empty the mobile phone is used instead; if
				// both are empty the row is hidden.
				String mWhatsAppNumber = TextUtils.isEmpty(mWhatsApp) ? mMobilePhone : mWhatsApp;
				// Strips spaces, brackets, commas, dots and whitespace but keeps hyphens: "+1
				// (234) 567.89" becomes "+123456789".
				mWhatsAppNumber = mWhatsAppNumber.replaceAll("[ (),.\n\r\t]", "");
				
				// Only a leading plus triggers removal, and then every plus is removed, so
				// "+123456789" becomes "123456789", the form placed after phone= in the link
				// below.
				int idx = mWhatsAppNumber.indexOf("+");
				if(idx == 0){
					mWhatsAppNumber = mWhatsAppNumber.replaceAll("\\+","");
				}
				
				mWhatsappTextView.setText(mWhatsAppNumber);
				mWhatsappTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String m_Url = "https://api.whatsapp.com/send?phone=" + mWhatsappTextView.getText();
						
						try {
							Intent i = new Intent (Intent.ACTION_VIEW);
							i.setData(Uri.parse(m_Url));
							mContext.startActivity(i);
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
				});
				
			} else {
				mWhatsappContainer.setVisibility(View.GONE);
			}
			
			// Unlike the WhatsApp row this one checks only the flag, not whether a number exists.
			if(isShowTelegram){
				
				// Falls back to the mobile phone like WhatsApp does, and it fails when both
				// values are null.
				String mTelegramNumber = TextUtils.isEmpty(mTelegram) ? mMobilePhone : mTelegram;
				// Same character clean-up as the WhatsApp number above.
				mTelegramNumber = mTelegramNumber.replaceAll("[ (),.\n\r\t]", "");
				
				// Pure digit-and-plus values get a leading plus when they lack one, so "12345"
				// becomes "+12345"; other values such as a username are kept as they are.
				boolean isNumberic = mTelegramNumber.matches("[0-9+]+");
				if(isNumberic){
					int idx = mTelegramNumber.indexOf("+");
					if(idx != 0){
						mTelegramNumber = "+" + mTelegramNumber;
					}
				}
				
				mTelegramTextView.setText(mTelegramNumber);
				
				mTelegramTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The shown text is appended to the t.me address, e.g. "+12345" or a
						// username; a start failure is only printed.
						String m_Url = "https://t.me/" + mTelegramTextView.getText();
					
						try {
							Intent i = new Intent (Intent.ACTION_VIEW);
							i.setData(Uri.parse(m_Url));
							mContext.startActivity(i);
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
				});
				
			} else {
				mTelegramContainer.setVisibility(View.GONE);
			}
			
			if(isShowMobile && !TextUtils.isEmpty(mMobilePhone)) {
				
				mMobilephoneTextView.setText(mMobilePhone);
				
				// A pattern that matches the whole text, combined with the library's phone match
				// and transform filters, turns the number into a single tel: link after the
				// general Linkify pass.
				Pattern phone = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
				// LinkMovementMethod is what makes the added spans respond to taps.
				mMobilephoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(mMobilephoneTextView, Linkify.ALL);
				Linkify.addLinks(mMobilephoneTextView, phone, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
			} else {
				mMobileContainer.setVisibility(View.GONE);
			}
			
			if(isShowPhone && !TextUtils.isEmpty(mPhone)) {
				
				mPhoneTextView.setText(mPhone);
				
				// Same whole-text tel: linking as the mobile row.
				Pattern phone = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
				mPhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(mPhoneTextView, Linkify.ALL);
				Linkify.addLinks(mPhoneTextView, phone, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
			} else {
				mPhoneContainer.setVisibility(View.GONE);
			}
			
			if(mVisitor == null) {
				mAddToContactsButton.setVisibility(View.GONE);
			}
			String packageName = mContext.getPackageName();

			// The listener is attached even when the button is hidden; the button is only visible
			// when a visitor exists.
			mAddToContactsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addToAddressBook();
				}
			});
			
			setupRecyclerView();
			
			
				// Speakers without a positive country id fall back to the fixed id 123.
				int	mCountryId = mSpeaker.getCountryId();
			if(mCountryId<=0)
				mCountryId = 123;
			
				if (mCountryId > 0) {
					// The flag drawable is looked up by name, e.g. country id 5 resolves to the
					// drawable "country_5" in this package.
					mFlagImageView.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), mContext.getResources().getIdentifier("country_"+mCountryId, "drawable", packageName), null));
					mFlagImageView.setVisibility(View.VISIBLE);
				} else {
					mFlagImageView.setVisibility(View.GONE);
				}
			// The listener is removed before setChecked so that setting the stored value on a
			// rebind does not fire the handler and write the speaker back to the database.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(mSpeaker.isVisible());
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each user toggle updates the in-memory speaker and stores it right away
					// through replaceSpeaker.
					mSpeaker.setVisible(isChecked);
					SpeakerDao mSpeakerProvider = new SpeakerDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
					mSpeakerProvider.replaceSpeaker(mSpeaker);
				}
			});
			
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the session list under the profile with the speaker's sessions for its exposition. The
	 * adapter and decoration are created once; later calls only swap the data, so repeated binds
	 * after a sync do not stack spacing or listeners.
	 */
	private void setupRecyclerView() {
		AppPrefs mAuxManager = AppPrefs.getInstance(mContext);
		
		// Turns off the list's own nested scrolling, so scrolling is handled by whatever contains
		// it.
		mRecyclerView.setNestedScrollingEnabled(false);
		// Adding the decoration only when none exists keeps repeated calls from adding the offsets
		// again.
		if (mRecyclerView.getItemDecorationCount() == 0)
			mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					// Position is the adapter position of the child; the early return covers the
					// case where no adapter is set yet.
					int position = parent.getChildAdapterPosition(view); // item position
					
					if (parent.getAdapter() == null)
						return;
					
					int itemCount = parent.getAdapter().getItemCount();
					// Both spacings come to 10dp, so every row, the last one included, gets the
					// same bottom gap: at a density of 2.0 that is 20 pixels.
					int VERTICAL_SPACING = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue(); // 10dp
					int VERTICAL_LAST_ITEM_SPACING = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue(); // 10dp
					
					outRect.top = 0;
					
					if (position < itemCount - 1) {
						outRect.bottom = VERTICAL_SPACING;
					} else {
						outRect.bottom = VERTICAL_LAST_ITEM_SPACING;
					}
					outRect.right = 0;
					outRect.left = 0;
				}
			});
		
		ExpoProgramDao mExpoProgramItemProvider =  new ExpoProgramDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
		ArrayList mExpoProgramItems;
		try {
			mExpoProgramItems =  mExpoProgramItemProvider.getSpeakerItems(mAuxManager, mSpeaker.getExpositionId(), mSpeaker.getId());
		} catch (Exception e) {
			// The DAO's query uses REGEXP, which a plain SQLite build lacks: no programme then.
			e.printStackTrace();
			mExpoProgramItems = new ArrayList();
		}
		
		// The "sessions" heading is hidden when the speaker has none.
		mExpoProgramItemsTextView.setVisibility(mExpoProgramItems.size()==0 ? View.GONE : View.VISIBLE);
		
		if(mExpoProgramItemAdapter == null) {
			// Row callbacks look items up in getVisibleItems(), the adapter's filtered list, so a
			// position always refers to what is on screen rather than to the raw list.
			mExpoProgramItemAdapter = new ProgramItemAdapter(mContext, mExpoProgramItems, null, new ItemViewHolder.ItemListener() {
				@Override
				public ExpoGalleryFragment.ItemPagerAdapter createAdapter(ArrayList items) {
					return null;
				}
				
				@Override
				public RecyclerView getRecyclerView() {
					return mRecyclerView;
				}

				@Override
				public void onCheckedChange(boolean isEmpty) {
				
				}
				
				@Override
				public void onSecondaryClick(int position) {
					try {
						final Session mItem = (Session) mExpoProgramItemAdapter.getVisibleItems().get(position);
						Broadcast mBroadcast = new BroadcastDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage()).getByPageLink(mItem.getLink());
						
						MainActivity mMainActivity = (MainActivity) getActivity();
						if (mMainActivity != null) {
							mMainActivity.openBroadcast(mBroadcast.getId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onItemToggle(int position, boolean isChecked) {
					final Session mExpoProgramItem = (Session) mExpoProgramItemAdapter.getVisibleItems().get(position);
			
					// type 1 items need a confirmation dialog
					if (mExpoProgramItem.getSortOrder() == 1) {
						ExpoTourDialog.ConfirmListener mConfHandler = new ExpoTourDialog.ConfirmListener() {
							@Override
							public void onStart() {
							
							}
					
							@Override
							public void onResult(boolean success, RawApiAnswer apiAnswer, int mSetStatus) {
								if (!success) {
									// Refreshes go through post so they run on the list's message
									// queue rather than inside the calling code.
									mRecyclerView.post(new Runnable() {
										@Override
										public void run() {
											mExpoProgramItemAdapter.notifyItemChanged(position);
										}
									});
									return;
								}
								FavProgramDao mFavProgramProvider = new FavProgramDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
								if (mSetStatus == 1) {
									FavProgram mFavProgr = new FavProgram(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
									mExpoProgramItem.setFavorite((long) mSpeaker.getExpositionId(), true);
									mFavProgramProvider.save(mFavProgr);
								} else {
									mExpoProgramItem.setFavorite((long) mSpeaker.getExpositionId(), false);
									mFavProgramProvider.remove(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
								}
								mRecyclerView.post(new Runnable() {
									@Override
									public void run() {
										mExpoProgramItemAdapter.notifyItemChanged(position);
									}
								});
							}
						};
				
						AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(mContext);
						
						// The message depends on the direction of the toggle: the "config" text
						// when checking, the "cancel" text when unchecking, each formatted with
						// the session title.
						if (isChecked)
							mAlertDialogBuilder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_config), mExpoProgramItem.localizedTitle(mAuxManager)));
						else
							mAlertDialogBuilder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_cancel), mExpoProgramItem.localizedTitle(mAuxManager)));
						
						// Choosing the neutral button redraws the row so the check box returns to
						// the stored favourite state.
						mAlertDialogBuilder.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int whichButton) {
								mRecyclerView.post(new Runnable() {
									@Override
									public void run() {
										mExpoProgramItemAdapter.notifyItemChanged(position);
									}
								});
							}
						});
						
						mAlertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int whichButton) {
								// The task is sent 1 for a join and -1 for a cancel, and reports
								// back through mConfHandler.onResult.
								new ExpoTourDialog.ConfirmTask(mContext, mExpoProgramItem, isChecked ? 1 : -1, mConfHandler).execute();
							}
						});
						mAlertDialogBuilder.show();
					} else {
						// The in-memory flag and the stored favourite row are kept in step: a
						// check saves a row, an uncheck removes it.
						mExpoProgramItem.setFavorite((long) mSpeaker.getExpositionId(), isChecked);
						
						FavProgramDao mFavProgramProvider = new FavProgramDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
						if (isChecked) {
							FavProgram mFavProgr = new FavProgram(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
							mFavProgramProvider.save(mFavProgr);
						} else {
							mFavProgramProvider.remove(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
						}
						
						// ask the service to upload the changed data
						try {
							// Starts the API service with the UPLOAD_DATA command so the changed
							// favourites are sent; a failure to start it is printed and the local
							// change stays.
							mContext.startService(new Intent(mContext, ServiceDranomexApi.class)
									  .putExtra("COMMAND_NAME", "UPLOAD_DATA")
							);
						} catch (Exception ignore) {
							ignore.printStackTrace();
						}
						
						// The reminder for the session is updated to match the new favourite
						// state.
						ReminderScheduler.updateReminder(mContext, mExpoProgramItemProvider, mExpoProgramItem, isChecked, true);
					}
				}
				
				@Override
				public void onItemClick(int position) {
					if (mCallbackListener.isLoggedIn()) {
						mCallbackListener.showRestrictedMessage();
						mRecyclerView.post(new Runnable() {
							@Override
							public void run() {
								mExpoProgramItemAdapter.notifyItemChanged(position);
							}
						});
						return;
					}
					final Session mExpoProgramItem = (Session) mExpoProgramItemAdapter.getVisibleItems().get(position);
			
					// Sort order 1 sessions open the tour dialog; others open the session details
					// screen through MainActivity.
					if (mExpoProgramItem.getSortOrder() == 1) {
						ExpoTourDialog mExpoTourDialog = ExpoTourDialog.newInstance(new ExpoTourDialog.ProgramItemListener() {
							@Override
							public void setConfirmed(boolean isSet) {
								FavProgramDao mFavProgramProvider = new FavProgramDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
								mExpoProgramItem.setFavorite((long) mSpeaker.getExpositionId(), isSet);
								if (isSet) {
									FavProgram mFavProgr = new FavProgram(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
									mFavProgramProvider.save(mFavProgr);
								} else {
									mFavProgramProvider.remove(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
								}
							}
					
							@Override
							public void reload() {
								mExpoProgramItemAdapter.notifyItemChanged(position);
							}
					
							@Override
							public Session getExpoProgram() {
								// Reads the visible list again on each call, so the dialog gets
								// the item at that position when it asks.
								return (Session) mExpoProgramItemAdapter.getVisibleItems().get(position);
							}
					
							@Override
							public long getId() {
								return mCallbackListener.getCurrentUserId();
							}
						});
						// mContext is the host activity from onAttach, which is why the cast to
						// FragmentActivity works here.
						mExpoTourDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "ExpoTourDialog");
					} else {
						ExpoProgramItemDetailsFragment mExpoProgramItemDetailsFragment = ExpoProgramItemDetailsFragment.newInstance(
								  new ExpoTourDialog.ProgramItemListener() {
									  @Override
									  public void setConfirmed(boolean isSet) {
										  // This listener fetches the session again at the time of
										  // the call rather than using the one captured on click.
										  final Session mExpoProgramItem = (Session) mExpoProgramItemAdapter.getVisibleItems().get(position);
											
										  FavProgramDao mFavProgramProvider = new FavProgramDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
										  mExpoProgramItem.setFavorite((long) mSpeaker.getExpositionId(), isSet);
										  if (isSet) {
											  FavProgram mFavProgr = new FavProgram(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
											  mFavProgramProvider.save(mFavProgr);
										  } else {
											  mFavProgramProvider.remove(mSpeaker.getExpositionId(), mExpoProgramItem.getItemId());
										  }
									  }
							
									  @Override
									  public void reload() {
										  mExpoProgramItemAdapter.notifyItemChanged(position);
									  }
							
									  @Override
									  public Session getExpoProgram() {
										  return (Session) mExpoProgramItemAdapter.getVisibleItems().get(position);
									  }
							
									  @Override
									  public long getId() {
										  return mCallbackListener.getCurrentUserId();
									  }
								  });
						FragmentActivity mActivity = getActivity();
						// The details screen is only shown when the host is MainActivity;
						// otherwise the built fragment is dropped.
						if (mActivity instanceof MainActivity) {
							((MainActivity) mActivity).showExpoProgramItemDetailsFragment(mExpoProgramItemDetailsFragment);
						}
					}
				}
			}, true, false, new LinkedHashMap());
			mRecyclerView.setAdapter(mExpoProgramItemAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
		} else {
			// The adapter's own list is refilled in place and then filtered again, so the visible
			// list matches the new data.
			mExpoProgramItemAdapter.getItems().clear();
			mExpoProgramItemAdapter.getItems().addAll(mExpoProgramItems);
			mExpoProgramItemAdapter.applyFilters();
		}
	}
	
	/**
	 * Adds the visitor to the address book once WRITE_CONTACTS is granted; without it a permission
	 * request is started and onRequestPermissionsResult calls this again on a grant.
	 */
	private void addToAddressBook() {
		if(!checkAddrBookPermissions(getActivity())) {
			return;
		}
		
		// Uses the avatar as currently drawn, circle crop included, as the contact photo; a null
		// cache just leaves the photo out.
		mAvatarImageView.buildDrawingCache();
		Bitmap bmp = mAvatarImageView.getDrawingCache();

		addToAddressBook(mContext, mVisitor, bmp, isShowMobile, isShowPhone, isShowEmail);
	}
	
	/**
	 * Maps the visitor's fields onto the general overload; getPostLang3 supplies the e-mail, as it
	 * does on screen.
	 */
	public static void addToAddressBook(Context context, UserProfile visitor, Bitmap bmp, boolean isShowMobile, boolean isShowPhone, boolean isShowEmail) {
		addToAddressBook(context, visitor.getFullName(), visitor.getMobilePhone(), visitor.getPostLang3(), visitor.getCompany(), visitor.getPost(), visitor.getPhone(), bmp, isShowMobile, isShowPhone, isShowEmail);
	}
	
	/**
	 * Opens the system contact editor prefilled with the given values rather than writing to
	 * contacts directly, so the user still confirms the entry. Each field becomes a data row only
	 * when it is non-empty and, for e-mail, mobile and phone, when its show flag is on.
	 */
	public static void addToAddressBook(Context context,  String mFullName, String mMobilePhone, String mEmail, String mCompany, String mPost ,String mPhone,  Bitmap bmp, boolean isShowMobile, boolean isShowPhone, boolean isShowEmail) {
		try{
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			ArrayList<ContentValues> data = new ArrayList<ContentValues>();
			
			if(!TextUtils.isEmpty(mCompany)) {
				ContentValues organization = new ContentValues();
				organization.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				organization.put(ContactsContract.CommonDataKinds.Organization.COMPANY, mCompany);
				data.add(organization);
			}
			
			if(bmp != null) {
				ContentValues thumbnail = new ContentValues();
				thumbnail.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The photo is stored as JPEG at quality 60 to keep the byte array in the intent
				// small.
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				thumbnail.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
				data.add(thumbnail);
			}
			
			if(isShowEmail) {
				if (!TextUtils.isEmpty(mEmail)) {
					ContentValues email = new ContentValues();
					email.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					// E-mail is filed as a work address, the mobile number as mobile type and the
					// other phone as work type.
					email.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					email.put(ContactsContract.CommonDataKinds.Email.DATA, mEmail);
					data.add(email);
				}
			}
			if(!TextUtils.isEmpty(mFullName)) {
				ContentValues name = new ContentValues();
				name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mFullName);
				data.add(name);
			}
			if(isShowMobile) {
				if (!TextUtils.isEmpty(mMobilePhone)) {
					ContentValues mobile = new ContentValues();
					mobile.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					mobile.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					mobile.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mMobilePhone);
					data.add(mobile);
				}
			}
			if(isShowPhone) {
				if (!TextUtils.isEmpty(mPhone)) {
					ContentValues phone = new ContentValues();
					phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mPhone);
					data.add(phone);
				}
			}
			
			intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
			// The name is passed both as a structured-name row above and as the NAME extra; job
			// title and company are also added as extras when present.
			intent.putExtra(ContactsContract.Intents.Insert.NAME, mFullName);
			if(!TextUtils.isEmpty(mPost)) {
				intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, mPost);
			}
			if(!TextUtils.isEmpty(mCompany)) {
				intent.putExtra(ContactsContract.Intents.Insert.COMPANY, mCompany);
			}
			// Any failure, such as no app handling the insert intent, is printed and nothing else
			// happens.
			context.startActivity(intent);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

		Bundle extras = getArguments();
		if (extras == null) {
			return;
		}
		
		setHasOptionsMenu(true);
		long mSpeakerId = extras.getLong(SPEAKER_ID_BUNDLE_KEY);
		
		SpeakerDao mSpeakerProvider = new SpeakerDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
		mSpeaker = mSpeakerProvider.getSpeakerById(mSpeakerId);
		
		// Only a positive user id leads to a visitor lookup; null or zero leaves mVisitor null.
		if(mSpeaker.getUserId() != null && mSpeaker.getUserId() > 0) {
			VisitorDao mVisitorProvider = new VisitorDao(mDatabaseManager.getDatabase(), AppPrefs.getInstance(mContext).getDesiredLanguage());
			int visitorUserId = mSpeaker.getUserId();
			mVisitor = mVisitorProvider.findByUserId(visitorUserId);
		}
		
		bindViews();
	}
	
	/**
	 * Returns true only when WRITE_CONTACTS is already granted; otherwise both branches request it
	 * with code 0 and return false, so the caller stops and waits for the result.
	 */
	public boolean checkAddrBookPermissions(Activity context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
				requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
			} else {
				requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
			}
			return false;
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int mIntRequestCode, String[] mStringPermissions, int[] mIntGrantResults) {
		super.onRequestPermissionsResult(mIntRequestCode, mStringPermissions, mIntGrantResults);
		try{
			// Only the first result is checked and the request code is not, so any grant here
			// repeats the add; an empty result array throws and is caught.
			if(mIntGrantResults[0] == PackageManager.PERMISSION_GRANTED ){
				addToAddressBook();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		DranomexHelper.logVerbose(LOG_TAG, "onAttach");
		
		try {
			// The cast both checks that the host implements MainFragmentInterface and stores it as
			// the callback, whose database name selects the DatabaseManager; a failed cast is
			// rethrown with a readable message.
			mDatabaseManager = DatabaseManager.getInstance(mContext, (mCallbackListener = (MainFragmentInterface) mContext).getDatabaseName());
		} catch (ClassCastException e) {
			throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		DranomexHelper.logVerbose(LOG_TAG, "onDetach");
		// Clearing these drops the references to the activity once the fragment leaves it.
		mContext = null;
		mCallbackListener = null;
	}
	
	public void onActionSearch(String searchText) {
		if (!isVisible())
			return;
		
	}
	
	/**
	 * Called by the host after a sync; it rebinds only while the fragment is attached, since
	 * binding needs mContext.
	 */
	public void onSyncCompleted() {
		if (!isAdded()) {
			return;
		}
		
		bindViews();
	}
	
	@Override
	public void onResume() {
		// Hides the host's search, sets the screen title and shows the Up arrow while this screen
		// is active; onPause turns the Up arrow off again.
		super.onResume();
		if (mCallbackListener != null) {
			mCallbackListener.setSearchVisible(false);
		}
		
		// The cast requires the host to be MainActivity and its support action bar to be present.
		MainActivity mMainActivity = (MainActivity) getActivity();
		ActionBar mActionBar = mMainActivity.getSupportActionBar();
		mActionBar.setTitle(mContext.getResources().getString(R.string.fragment_speaker_details));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MainActivity mMainActivity = (MainActivity) getActivity();
		ActionBar mActionBar = mMainActivity.getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up pops the back stack, returning to the screen that opened this one; false is returned
		// in every case.
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				FragmentActivity mActivity = getActivity();
				if(mActivity != null && mActivity instanceof MainActivity){
					((MainActivity) mActivity).getSupportFragmentManager().popBackStack();
				}
				break;
		}
		
		return false;
	}
}
