/*
 * Feeds a RecyclerView with one profile header row followed by the attachments and messages of a
 * single meeting. Position 0 is always view type 3 and is bound from the adapter-wide
 * CodeUserProfile and ManagerMeet. Positions 1..n map to list index position - 1, and each item's
 * type picks an image, file-link or message layout. The header parses the profile's JSON message
 * into a name, company, contact containers and a dynamic list of label/value rows. Contact export,
 * PDF export and image sharing are handed to the CallbackListener supplied by the host, and image
 * previews open ShowImageDialog through the context, which must be a FragmentActivity.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.dialogs.ShowImageDialog;
import com.dranomex.cemat_russia.providers.CodeUserProfile;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.providers.ManagerMeet;
import com.dranomex.cemat_russia.providers.ManagerMeetExt;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one meeting's items plus the profile and meeting used for the header; all rows share the
 * same context, database manager and callback listener.
 */
class MeetExtRecyclerViewAdapter extends RecyclerView.Adapter<MeetExtRecyclerViewAdapter.ViewHolder> {
	private static final boolean SHOW_DEBUG_INFO = false;
	/**
	 * Backing list, also returned to callers by getManagerMeetExtArrayList; list index i is shown
	 * at adapter position i + 1.
	 */
	private ArrayList<ManagerMeetExt> mManagerMeetExtArrayList;
	/**
	 * List size taken once in the constructor; getItemCount adds one for the header, so later
	 * changes to the list do not change the row count.
	 */
	private Integer mCellsCount;
	private Context mContext;
	private DatabaseManager mDatabaseManager;
	private ManagerMeet mManagerMeet;
	private Spannable mSpannable;
	private Boolean mIsVisitorMode;
	/**
	 * Starts at 7 but the constructor overwrites it with 7dp converted to pixels.
	 */
	private int mCornerRadius = 7;
	/**
	 * Adapter-wide, not per row: once the user expands the form, every later bind of the header
	 * shows it expanded.
	 */
	private boolean isAnketExpanded = false;
	/**
	 * Profile shown in the header; null, or a null message, selects the stub or hidden states in
	 * loadCodeUserProfile.
	 */
	private CodeUserProfile mCodeUserProfile;
	private CallbackListener mCallbackListener;

	/**
	 * Stores the collaborators and snapshots the list size. managerMeetExtArrayList must not be
	 * null, and context must be able to resolve resources.
	 */
	public MeetExtRecyclerViewAdapter(Boolean isVisitorMode, CodeUserProfile codeUserProfile, ArrayList<ManagerMeetExt> managerMeetExtArrayList, Context context, DatabaseManager databaseManager, ManagerMeet managerMeet, CallbackListener callbackListener) {
		mIsVisitorMode = isVisitorMode;
		mCodeUserProfile = codeUserProfile;
		mManagerMeetExtArrayList = managerMeetExtArrayList;
		mCellsCount = managerMeetExtArrayList.size();
		mContext = context;
		mDatabaseManager = databaseManager;
		mManagerMeet = managerMeet;
		// 7dp becomes whole pixels, truncated by intValue; at density 2.0 this is 14 px, the
		// corner radius of image thumbnails.
		mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, mContext.getResources().getDisplayMetrics())).intValue();
		mCallbackListener = callbackListener;
	}

	/**
	 * Takes a raw list index, unlike getItem, which takes an adapter position; passing an adapter
	 * position here returns the next item.
	 */
	public ManagerMeetExt getMeetExtByPosition(int position) {
		return mManagerMeetExtArrayList.get(position);
	}

	public ArrayList<ManagerMeetExt> getManagerMeetExtArrayList() {
		return mManagerMeetExtArrayList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;

		// 1 is an image attachment, 2 a file link and 3 the profile header; any other type falls
		// back to the plain message layout.
		if (viewType == 1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_img, parent, false);
		} else if (viewType == 2) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_file, parent, false);
		} else if (viewType == 3) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cart_details, parent, false);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_msg, parent, false);
		}
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		try {
			// Image rows: the thumbnail comes from the local copy when the file exists, otherwise
			// from its URL.
			if (this.getItemViewType(position) == 1) {
				final String imageUrl = getItem(position).getFileUrl();
				final String imagePath = getItem(position).getFilePath();
				// Width and height are read crosswise here and passed crosswise to override, so
				// the two swaps cancel and Glide sizes to the placeholder's intrinsic width by
				// height.
				Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.no_image);
				int originalWidth = myDrawable.getIntrinsicHeight();
				int originalHeight = myDrawable.getIntrinsicWidth();
				File path = new File(imagePath);
				// Share receives both the local path and the URL, whether or not the local file
				// exists.
				holder.mShareImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallbackListener.onShareImageClicked(imagePath, imageUrl);
					}
				});
				// Both branches use the same placeholder, error image, size and crop plus
				// rounded-corner transform; only the load source differs.
				if (path.exists()) {
					File imgFile = new File(imagePath);

					Glide.with(mContext)
							.load(imgFile)
							.placeholder(R.drawable.no_image)
							.error(R.drawable.no_image)
							.override(originalHeight, originalWidth)
							.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(mCornerRadius)))
							.into(holder.mImageView);

					// The dialog receives only the item's internal id and looks the image up
					// itself; the cast fails unless the context is a FragmentActivity.
					holder.mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
							ShowImageDialog dialog = ShowImageDialog.newInstance(args);
							dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
						}
					});
				} else {
					Glide.with(mContext)
							.load(imageUrl)
							.placeholder(R.drawable.no_image)
							.error(R.drawable.no_image)
							.override(originalHeight, originalWidth)
							.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(mCornerRadius)))
							.into(holder.mImageView);

					holder.mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
							ShowImageDialog dialog = ShowImageDialog.newInstance(args);
							dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
						}
					});
				}
			}
			if (this.getItemViewType(position) == 2) {
				// Underlines the whole message text so the file row reads as a link.
				SpannableString text = new SpannableString(getItem(position).getMsg());
				UnderlineSpan uSpan = new UnderlineSpan();
				text.setSpan(uSpan, 0, text.length(), 0);
				holder.mTextView.setText(text);
				// Opens the file URL with ACTION_VIEW; the URL is read when clicked, not when
				// bound.
				holder.mTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = getItem(position).getFileUrl();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						mContext.startActivity(i);
					}
				});
			}
			// Only the header goes to bindViewHolderInfo; every other row, image and file rows
			// included, then gets its message text and date below.
			if (this.getItemViewType(position) == 3) {
				bindViewHolderInfo(holder);
			} else {
				String text = getItem(position).getMsg();
				// Html.fromHtml collapses raw newlines, so they become br tags first to keep line
				// breaks.
				if (!TextUtils.isEmpty(text))
					text = text.replaceAll("\n", "<br/>");

				holder.mTextView.setText(Html.fromHtml(text));
				// Times within one minute to three days show relative, for example five minutes
				// ago with the clock time; anything older shows as an absolute date.
				CharSequence relativeDateTimeString = DateUtils.getRelativeDateTimeString(mContext, getItem(position).getDateCheck(), DateUtils.MINUTE_IN_MILLIS, 3 * DateUtils.DAY_IN_MILLIS, 0);
				holder.mMeetExtTextView.setText(relativeDateTimeString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the header: profile section first, then the meeting's cart guid and id/internal id in
	 * the debug view.
	 */
	private void bindViewHolderInfo(final ViewHolder viewHolder) {
		// Cleared first because views are recycled; each profile branch may or may not set them
		// again.
		viewHolder.mVisitorNameTextView.setText(null);
		viewHolder.mCompanyTextView.setText(null);
		loadCodeUserProfile(viewHolder, viewHolder.mLinearLayout, viewHolder.mLinearLayoutCardView, mIsVisitorMode);

		try {
			String managerMeetGuidTextView = mContext.getResources().getString(R.string.debug_cart_key) + ": " + mManagerMeet.getCartGuid();
			String managerMeetIdTextView = mContext.getResources().getString(R.string.debug_meet_id_key) + ": " + String.valueOf(mManagerMeet.getId()) + "/" + String.valueOf(mManagerMeet.getInternalId());
			viewHolder.mDebugTextView.setText(managerMeetGuidTextView + "\n" + managerMeetIdTextView);
		} catch (Exception e) {
			// If building the debug text throws, the exception message is shown there instead.
			viewHolder.mDebugTextView.setText(e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		// One extra row for the header at position 0.
		return mCellsCount + 1;
	}

	public ManagerMeetExt getItem(int position) {
		// Adapter position 1 maps to list index 0; position 0 would give index -1 and throw, so it
		// must never be passed here.
		return mManagerMeetExtArrayList.get(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the profile header cell; list items start at position 1.
		if (position == 0) {
			return 3;
		}

		// The item's type is narrowed to int and used directly as the view type.
		return (int) mManagerMeetExtArrayList.get(position - 1).getType();
	}

	/**
	 * One holder class serves all four layouts; findViewById returns null for ids absent from the
	 * inflated layout, so which fields are set depends on the view type.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mTextView;
		public ImageView mImageView;
		public TextView mMeetExtTextView;
		public TextView mDebugTextView;
		public ImageButton mWhatsAppImageButton;
		public ImageButton mTelegramImageButton;
		public TextView mVisitorNameTextView;
		public TextView mCompanyTextView;
		public TextView mEmailTextView;
		public TextView mMobilePhoneTextView;
		public TextView mPhoneTextView;
		public LinearLayout mLinearLayout;
		public CardView mLinearLayoutCardView;
		public LinearLayout mEmptyLinearLayout;
		public CardView mEmailContainer;
		public CardView mPhoneContainer;
		public ImageView mAvatarImageView;
		public Button mAddToContactsImageButton;
		public ImageButton mExportContactButton;
		public ImageButton mShareImageButton;
		public Button mShowAnketButton;

		public ViewHolder(View v) {
			super(v);
			mTextView = (TextView) v.findViewById(R.id.email_text_view);
			mMeetExtTextView = (TextView) v.findViewById(R.id.meetExtDate);
			mImageView = (ImageView) v.findViewById(R.id.imageView);
			mDebugTextView = (TextView) v.findViewById(R.id.debugTextView);
			mWhatsAppImageButton = (ImageButton) v.findViewById(R.id.whatsappImageButton);
			mTelegramImageButton = (ImageButton) v.findViewById(R.id.telegramImageButton);
			mVisitorNameTextView = (TextView) v.findViewById(R.id.visitorNameTextView);
			mCompanyTextView = (TextView) v.findViewById(R.id.companyTextView);
			mEmailTextView = (TextView) v.findViewById(R.id.emailTextView);
			mMobilePhoneTextView = (TextView) v.findViewById(R.id.mobilePhoneTextView);
			mPhoneTextView = (TextView) v.findViewById(R.id.phoneTextView);
			mLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);
			mLinearLayoutCardView = (CardView) v.findViewById(R.id.linearLayoutCardView);
			mEmptyLinearLayout = (LinearLayout) v.findViewById(R.id.emptyLinearLayout);
			mEmailContainer = (CardView) v.findViewById(R.id.emailLinearLayout);
			mPhoneContainer = (CardView) v.findViewById(R.id.mobilePhoneLinearLayout);
			mAvatarImageView = (ImageView) v.findViewById(R.id.avatarImageView);
			mAddToContactsImageButton = (Button) v.findViewById(R.id.addToContactsImageButton);
			mExportContactButton = (ImageButton) v.findViewById(R.id.exportContactButton);
			mShareImageButton = (ImageButton) v.findViewById(R.id.shareImageButton);
			mShowAnketButton = (Button) v.findViewById(R.id.showAnketButton);
		}
	}

	/**
	 * Chooses one of four header states: empty stub, a single not-exhibitor line, all profile
	 * widgets hidden, or the full profile parsed from the profile message. The message is JSON
	 * with FIELDNAMES (key to label) and RECORDITEMS (key to value); keys are walked from
	 * RECORDITEMS and shown only when FIELDNAMES has a label. Any exception outside the inner try
	 * only logs, leaving whatever visibility had been set so far.
	 */
	private void loadCodeUserProfile(final ViewHolder viewHolder, LinearLayout linearLayout, CardView linearLayoutCardView, boolean isVisitorMode) {
		Iterator<String> iterator;
		JSONObject recorditems;
		JSONObject fieldnames;
		int paddingInDp = 8;
		// 8dp in pixels, for example 16 px at density 2.0, used as bottom padding under each value
		// row.
		final int paddingInPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, mContext.getResources().getDisplayMetrics())).intValue();
		final int paddingAvatar = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, mContext.getResources().getDisplayMetrics())).intValue();
		Boolean emptyLinearLayout = true;
		Boolean isVisibleEmailLinearLayout = false;
		Boolean isVisiblePhoneLinearLayout = false;
		try {
			// Starts with the field list hidden; each branch below decides what becomes visible.
			linearLayout.setVisibility(View.GONE);
			linearLayoutCardView.setVisibility(View.GONE);
			// Outside visitor mode, or when isVipTex is true, a missing profile or message shows
			// the empty stub and stops.
			if (!isVisitorMode || AppContract.isVipTex()) {
				if (mCodeUserProfile == null || (mCodeUserProfile != null && mCodeUserProfile.getMessage() == null)) {
					setStubHidden(viewHolder, false, linearLayout);
					return;
				}
			}

			// Visitor mode without isVipTex, with a profile that is neither exhibitor nor unknown
			// status, shows only a not-exhibitor line with an icon and hides every contact widget.
			if (!AppContract.isVipTex() && isVisitorMode && (mCodeUserProfile != null && mCodeUserProfile.isExhibitor() == false && mCodeUserProfile.isUnknownStatus() == false)) {
				setStubHidden(viewHolder, true, linearLayout);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayoutCardView.setVisibility(View.VISIBLE);
				linearLayout.removeAllViews();
				linearLayout.addView(getFieldTextView(
						mContext.getResources().getDrawable(R.drawable.ic_account_question_black_24dp),
						mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor))
				);
				viewHolder.mShowAnketButton.setVisibility(View.GONE);
				viewHolder.mPhoneContainer.setVisibility(View.GONE);
				viewHolder.mEmailContainer.setVisibility(View.GONE);
				viewHolder.mAvatarImageView.setVisibility(View.GONE);
				viewHolder.mVisitorNameTextView.setVisibility(View.GONE);
				viewHolder.mCompanyTextView.setVisibility(View.GONE);
				viewHolder.mExportContactButton.setVisibility(View.GONE);
				viewHolder.mAddToContactsImageButton.setVisibility(View.GONE);
				return;
			} else if (mCodeUserProfile == null || (mCodeUserProfile != null && mCodeUserProfile.getMessage() == null)) {
				viewHolder.mAvatarImageView.setVisibility(View.GONE);
				viewHolder.mPhoneContainer.setVisibility(View.GONE);
				viewHolder.mEmailContainer.setVisibility(View.GONE);
				viewHolder.mVisitorNameTextView.setVisibility(View.GONE);
				viewHolder.mCompanyTextView.setVisibility(View.GONE);
				viewHolder.mExportContactButton.setVisibility(View.GONE);
				viewHolder.mAddToContactsImageButton.setVisibility(View.GONE);
				viewHolder.mShowAnketButton.setVisibility(View.GONE);
				return;
			}
			// From here the profile is present and its message is not null.
			setStubHidden(viewHolder, true, linearLayout);
			if (isAnketExpanded == true) {
				viewHolder.mShowAnketButton.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayoutCardView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mShowAnketButton.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				linearLayoutCardView.setVisibility(View.GONE);
			}
			// The listener flips the shared flag, so the form also stays open after the row is
			// rebound.
			viewHolder.mShowAnketButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isAnketExpanded = true;
					viewHolder.mShowAnketButton.setVisibility(View.GONE);
					linearLayout.setVisibility(View.VISIBLE);
					linearLayoutCardView.setVisibility(View.VISIBLE);
				}
			});
			// Dynamic rows from an earlier binding of this recycled view are dropped before new
			// ones are added.
			linearLayout.removeAllViews();
			// Missing FIELDNAMES or RECORDITEMS throws JSONException, caught by the outer catch,
			// which skips the rest of the header.
			JSONObject jObject = new JSONObject(mCodeUserProfile.getMessage());
			fieldnames = jObject.getJSONObject("FIELDNAMES");
			recorditems = jObject.getJSONObject("RECORDITEMS");
			iterator = jObject.getJSONObject("RECORDITEMS").keys();
			if (mCodeUserProfile != null) {
				mCodeUserProfile.calcValues();
				String stringAvatarPath = mCodeUserProfile.getAvatar();
				String apiHost = AuxManager.getInstance(mContext).getApiHost();
				if (stringAvatarPath != null) {
					// A path beginning with a slash is relative to the API host and gets it
					// prefixed; any other value is loaded as given.
					if (stringAvatarPath.startsWith("/")) {
						Glide.with(mContext)
								.load(apiHost + stringAvatarPath)
								.placeholder(R.drawable.no_image_24_circle)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.transform(new MultiTransformation<>(new CircleCrop()))
								.into(viewHolder.mAvatarImageView);
					} else {
						Glide.with(mContext)
								.load(stringAvatarPath)
								.placeholder(R.drawable.no_image_24_circle)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.transform(new MultiTransformation<>(new CircleCrop()))
								.into(viewHolder.mAvatarImageView);
					}
				} else {
					Glide.with(mContext)
							.load(R.drawable.no_image_24_circle)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.transform(new MultiTransformation<>(new CircleCrop()))
							.into(viewHolder.mAvatarImageView);
				}
			} else {
				Glide.with(mContext)
						.load(R.drawable.no_image_24_circle)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.transform(new MultiTransformation<>(new CircleCrop()))
						.into(viewHolder.mAvatarImageView);
			}
			viewHolder.mExportContactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallbackListener.onExportMeetPdfClicked();
				}
			});
			try {
				// Missing keys become empty strings, so the formatting and phone handling below
				// never see null.
				String firstName = recorditems.has("firstname") ? recorditems.getString("firstname") : "";
				String secondName = recorditems.has("secondname") ? recorditems.getString("secondname") : "";
				String lastName = recorditems.has("lastname") ? recorditems.getString("lastname") : "";
				String mobilePhone = recorditems.has("mobilephone") ? recorditems.getString("mobilephone") : "";
				String email = recorditems.has("email") ? recorditems.getString("email") : "";
				String company = recorditems.has("company") ? recorditems.getString("company") : "";
				String jobTitle = recorditems.has("post") ? recorditems.getString("post") : "";
				String phone = recorditems.has("phone") ? recorditems.getString("phone") : "";
				String fullNameText = String.format(Locale.US, "%s %s %s", firstName, secondName, lastName);
				// Collapses runs of spaces left by missing parts: First, empty and Last formats to
				// First  Last and becomes First Last; a missing first name still leaves one
				// leading space.
				final String fullName = fullNameText.replaceAll(" +", " ");
				viewHolder.mVisitorNameTextView.setText(fullName);
				// Final copies of the raw values, captured by the address-book listener; the raw
				// mobile number is kept because mobilePhone is rewritten below.
				final String finalEmail = email;
				final String finalMobilePhone = mobilePhone;
				final String finalCompany = company;
				final String finalJobTitle = jobTitle;
				final String finalPhone = phone;
				if (!TextUtils.isEmpty(mobilePhone)) {
					// Strips spaces, brackets, commas, dots and tab or newline characters but not
					// dashes: +7 (912) 345 67 89 becomes +79123456789.
					mobilePhone = mobilePhone.replaceAll("[ (),.\n\r\t]", "");
				}
				if (mobilePhone.indexOf("+") == 0) {
					// A leading plus drops every plus sign, so +79123456789 becomes 79123456789
					// for the WhatsApp link.
					mobilePhone = mobilePhone.replaceAll("\\+", "");
				}
				final String finalWhatsAppText = mobilePhone;
				viewHolder.mWhatsAppImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://api.whatsapp.com/send?phone=" + finalWhatsAppText;
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							mContext.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				// An empty number hides the WhatsApp button; the listener is still set.
				if (!TextUtils.isEmpty(mobilePhone)) {
					viewHolder.mWhatsAppImageButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mWhatsAppImageButton.setVisibility(View.GONE);
				}
				// Rebuilds the Telegram value from the raw number, undoing the plus removal; an
				// empty raw number keeps the empty value.
				if (!TextUtils.isEmpty(finalMobilePhone)) {
					mobilePhone = finalMobilePhone.replaceAll("[ (),.\n\r\t]", "");
				}
				// Digits-only numbers get a leading plus: 8912345 becomes +8912345, and
				// +79123456789 is left as is. An empty string does not match, so it stays empty
				// and hides the button.
				if (mobilePhone.matches("[0-9+]+") && mobilePhone.indexOf("+") != 0) {
					mobilePhone = "+" + mobilePhone;
				}
				final String finalTelegramText = mobilePhone;
				viewHolder.mTelegramImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://t.me/" + finalTelegramText;
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							mContext.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				if (!TextUtils.isEmpty(mobilePhone)) {
					viewHolder.mTelegramImageButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mTelegramImageButton.setVisibility(View.GONE);
				}
				viewHolder.mAddToContactsImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = fullName;
						String phone = finalMobilePhone;
						// The bitmap is whatever the avatar view currently draws, possibly the
						// placeholder if loading has not finished. All three trailing flags are
						// passed as true.
						viewHolder.mAvatarImageView.buildDrawingCache();
						Bitmap bitmap = viewHolder.mAvatarImageView.getDrawingCache();
						mCallbackListener.onAddToAddrBookClicked(name, phone, finalEmail, finalCompany, finalJobTitle, finalPhone, bitmap, true, true, true);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				if (recorditems.has("FIO"))
					viewHolder.mVisitorNameTextView.setText(recorditems.getString("FIO"));
				else
					viewHolder.mVisitorNameTextView.setText(null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Name parts and avatar are shown elsewhere, so they never become generic rows.
				if (key.equalsIgnoreCase("lastname") || key.equalsIgnoreCase("firstname") || key.equalsIgnoreCase("secondname")
						|| key.equalsIgnoreCase("FIO") || key.equalsIgnoreCase("avatar")
				) {
					continue;
				}
				// Keys without a label in FIELDNAMES are skipped. A value that is not a string may
				// throw JSONException, which ends the whole loop through the outer catch.
				if (fieldnames.has(key)) {
					String fieldName = fieldnames.getString(key);
					String fieldValue = recorditems.getString(key);

					// Empty values and a single dash count as not filled in and are skipped.
					if (fieldValue == null || fieldValue.length() == 0 || fieldValue.equals("-")) {
						continue;
					}

					// The status id is replaced by its directory title in the desired language and
					// labelled with the status string; if the lookup fails the raw id stays, and
					// the label may already have changed.
					if (key.equalsIgnoreCase("visitor_status_id")) {
						try {
							fieldName = mContext.getResources().getString(R.string.status);
							DirectoryProvider directoryProv = new DirectoryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
							fieldValue = directoryProv.select(Long.valueOf(fieldValue)).getTitle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Checked against the label, after any status relabelling, not against the
					// key.
					if (fieldName.equalsIgnoreCase("KeyPass")) {
						continue;
					}
					if (key.equalsIgnoreCase("FIO")) {
						emptyLinearLayout = false;
						continue;
					}
					// Company goes to the header text view instead of the dynamic list.
					if (key.equalsIgnoreCase("company")) {
						viewHolder.mCompanyTextView.setText(fieldValue);
						emptyLinearLayout = false;
						continue;
					}
					// When isVipTex is true the email container shows email2; otherwise it shows
					// email, and the other key falls through to a generic row.
					if (AppContract.isVipTex() && key.equalsIgnoreCase("email2") == true) {
						viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
						viewHolder.mEmailTextView.setText(fieldValue);
						isVisibleEmailLinearLayout = true;
						if (!TextUtils.isEmpty(fieldValue)) {
							Linkify.addLinks(viewHolder.mEmailTextView, Linkify.EMAIL_ADDRESSES);
						}
						emptyLinearLayout = false;
						continue;
					}
					if (!AppContract.isVipTex() && key.equalsIgnoreCase("email") == true) {
						viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
						viewHolder.mEmailTextView.setText(fieldValue);
						isVisibleEmailLinearLayout = true;
						if (!TextUtils.isEmpty(fieldValue)) {
							Linkify.addLinks(viewHolder.mEmailTextView, Linkify.EMAIL_ADDRESSES);
						}
						emptyLinearLayout = false;
						continue;
					}
					// The mobile number fills the phone container. The catch-all pattern puts the
					// whole text forward as one tel link; the phone match filter decides whether
					// it is linked, and the transform filter keeps only digits and plus.
					if (key.equalsIgnoreCase("mobilephone")) {
						viewHolder.mMobilePhoneTextView.setVisibility(View.VISIBLE);
						viewHolder.mMobilePhoneTextView.setText(fieldValue);
						viewHolder.mMobilePhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
						final Pattern phones = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
						isVisiblePhoneLinearLayout = true;
						if (!TextUtils.isEmpty(fieldValue)) {
							Linkify.addLinks(viewHolder.mMobilePhoneTextView, Linkify.ALL);
							Linkify.addLinks(viewHolder.mMobilePhoneTextView, phones, "tel:",
									Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
						}
						emptyLinearLayout = false;
						continue;
					}
					// Generic field: a grey label row, then a black value row with linkified text
					// and bottom padding, both added in that order.
					TextView textView = new TextView(mContext);
					textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					textView.setText(fieldName);
					textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
					textView.setTextColor(mContext.getResources().getColor(R.color.lightGrayColor));
					LinearLayout.LayoutParams attrTextViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView attrTextView = new TextView(mContext);
					attrTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					attrTextView.setLayoutParams(attrTextViewLayout);
					attrTextView.setText(fieldValue);
					attrTextView.setTextColor(Color.parseColor("#000000"));
					attrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
					if (!TextUtils.isEmpty(fieldValue)) {
						Linkify.addLinks(attrTextView, Linkify.ALL);
					}
					attrTextView.setPadding(0, 0, 0, paddingInPx);
					linearLayout.addView(textView);
					linearLayout.addView(attrTextView);
					emptyLinearLayout = false;
				}
			}
			// Both containers are always shown once the loop finishes; a container with no value
			// shows not filled in, in the field text colour.
			if (isVisibleEmailLinearLayout == false) {
				viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
				viewHolder.mEmailTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
				viewHolder.mEmailTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
			} else {
				viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
			}
			if (isVisiblePhoneLinearLayout == false) {
				viewHolder.mPhoneContainer.setVisibility(View.VISIBLE);
				viewHolder.mMobilePhoneTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
				viewHolder.mMobilePhoneTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
			} else {
				viewHolder.mPhoneContainer.setVisibility(View.VISIBLE);
			}
			// No shown field leaves emptyLinearLayout true, and the whole header row collapses to
			// height 0; otherwise the row gets wrap-content height back, which recycled holders
			// need.
			if (emptyLinearLayout) {
				viewHolder.mLinearLayout.removeAllViews();
				viewHolder.itemView.setVisibility(View.GONE);
				((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).height = 0;
			} else {
				viewHolder.itemView.setVisibility(View.VISIBLE);
				((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * hidden true shows the name, company, email, phone and contacts button and hides the empty
	 * stub; false does the reverse. The show-form button keeps its current visibility when hidden
	 * is true and is hidden otherwise.
	 */
	private void setStubHidden(final ViewHolder viewHolder, boolean hidden, LinearLayout linearLayout) {
		viewHolder.mVisitorNameTextView.setVisibility(hidden ? View.VISIBLE : View.GONE);
		viewHolder.mCompanyTextView.setVisibility(hidden ? View.VISIBLE : View.GONE);
		viewHolder.mEmptyLinearLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
		viewHolder.mEmailContainer.setVisibility(hidden ? View.VISIBLE : View.GONE);
		viewHolder.mPhoneContainer.setVisibility(hidden ? View.VISIBLE : View.GONE);
		viewHolder.mAddToContactsImageButton.setVisibility(hidden ? View.VISIBLE : View.GONE);
		viewHolder.mShowAnketButton.setVisibility(hidden ? viewHolder.mShowAnketButton.getVisibility() : View.GONE);
	}

	private TextView getFieldTextView(Drawable icon, String text) {
		return getFieldTextView(mContext, icon, text);
	}

	/**
	 * Builds a single-line row with the icon at the start, 8dp between icon and text, 18sp text,
	 * white link colour and 8dp bottom padding.
	 */
	private static TextView getFieldTextView(Context context, Drawable icon, String text) {
		final int paddingInPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
		TextView textView = new TextView(context);
		textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		textView.setCompoundDrawablePadding(paddingInPx);
		textView.setLinkTextColor(context.getResources().getColor(R.color.color_white));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		textView.setPadding(0, 0, 0, paddingInPx);
		textView.setText(text);
		return textView;
	}

	/**
	 * Implemented by the host, which performs the actions this adapter only triggers.
	 */
	public interface CallbackListener {
		/**
		 * Receives the header's name, raw mobile number, email, company, job title, office phone
		 * and avatar bitmap; the adapter always passes true for the three flags.
		 */
		void onAddToAddrBookClicked(String fullName, String phone, String email, String company, String jobTitle, String phoneOffice, Bitmap imageBitmap, boolean findEmail, boolean findPhone, boolean searchInsideTitle);

		void onExportMeetPdfClicked();

		/**
		 * Called with the image's local path first and its URL second.
		 */
		void onShareImageClicked(String itemValue, String itemValue2);
	}
}
