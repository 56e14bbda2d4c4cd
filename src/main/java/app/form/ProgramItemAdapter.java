/*
 * Lists program sessions in a RecyclerView, with an optional banner carousel as the second row.
 * The constructor and the search, day and status setters all go through applyFilters. applyFilters
 * rebuilds visibleItems from items, refills searchResults, re-inserts the banner, tells the
 * callback whether the list is empty and redraws. getItemViewType takes the row type from each
 * session's sort order, or 114 for the banner. onBindViewHolder then fills a session row or sets
 * up the carousel, which scrolls on a shared Timer stopped when the adapter leaves its
 * RecyclerView. Feature flags switch section colours, uppercase titles, stage rows and break
 * highlighting.
 */
package app.form;

import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.Directory;
import app.db2.EventCard;
import app.db2.Speaker;
import app.db2.MediaFile;
import app.db2.Session;

import app.format.AppPrefs;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.core.content.res.ResourcesCompat;

import com.dranomex.cemat_russia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import app.config.FeatureFlags;

import logging.Logger;

public class ProgramItemAdapter extends RecyclerView.Adapter {

	private final Context context;
	/**
	 * Every element must be a Session, because applyFilters casts each one without a check.
	 */
	private ArrayList items;
	/**
	 * Already used inside the constructor, since applyFilters calls onCheckedChange, so it must be
	 * non-null from the start.
	 */
	ItemViewHolder.ItemListener callback;
	private boolean compactView;
	private AppPrefs session;
	/**
	 * Prefix for image paths that are not absolute http(s) URLs.
	 */
	private String imageBaseUrl;
	/**
	 * When true, only the search filters the list, a date is put before each time and no banner is
	 * shown.
	 */
	private Boolean showDate;
	/**
	 * Both formats are set to the Europe/Moscow zone in the constructor, so shown times do not
	 * follow the device's zone.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
	/**
	 * The rows actually shown: the filtered sessions, plus at most one MediaFile banner at index
	 * 1.
	 */
	private ArrayList visibleItems = new ArrayList<>();
	/**
	 * Cleared whenever the status filter changes.
	 */
	private HashSet selectedIds = new HashSet<>();
	/**
	 * Start of the chosen day in epoch milliseconds. Sessions starting up to 86,400,000 ms (24 h)
	 * later pass the day filter.
	 */
	private Long dayStart;
	private String statusFilter;
	/**
	 * Stored lower-cased by setSearchQuery. While it is null, searchResults stays empty.
	 */
	private String searchQuery;
	private boolean hideDetails;
	/**
	 * Starts true and turns false once two sessions with different hall names have been seen.
	 * Nothing here sets it back to true.
	 */
	private boolean uniformType = true;
	private String accountKey;
	/**
	 * Maps directory ids (Long) to Directory objects, used for the dot list of directions under a
	 * session.
	 */
	private LinkedHashMap tagMap;
	private ArrayList banners;
	private ArrayList searchResults = new ArrayList();
	/**
	 * Given in dp and converted to pixels in the constructor.
	 */
	private int cornerRadius = 7;
	private boolean hideTags = false;
	private boolean showRating = false;
	private boolean hasBanner = false;
	/**
	 * One timer drives the banner auto-scroll. scrollTask holds the current task so that a later
	 * setup can cancel it.
	 */
	Timer timer = new Timer();
	TimerTask scrollTask = null;
	/**
	 * Built the first time a banner is bound, so the banner's aspect ratio is measured only once
	 * per adapter.
	 */
	ConstraintSet ratioHelper = null;

	public ProgramItemAdapter(Context context, ArrayList items, ArrayList banners, ItemViewHolder.ItemListener callback, Boolean showDate, Boolean compactView, LinkedHashMap tagMap) {
		this.context = context;
		this.items = items;
		this.callback = callback;
		this.compactView = compactView;

		this.session = AppPrefs.getInstance(context);
		this.imageBaseUrl = session.getBaseUrl();
		this.showDate = showDate;
		// Runs before banners and hasBanner are set, so its own insertBanner adds nothing. The
		// call at the end of the constructor adds the banner. The callback also hears here, for
		// the first time, whether the list is empty.
		this.applyFilters();
		this.accountKey = this.session.getToken();
		this.timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

		// Converts 7 dp to pixels at the screen density, truncating the result. For example,
		// density 3 gives 21 px.
		this.cornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.cornerRadius, context.getResources().getDisplayMetrics())).intValue();
		this.tagMap = tagMap;
		this.banners = banners;
		// No banner is shown when dates are shown or the banner list is empty or null.
		this.hasBanner = banners != null && banners.size() > 0 && !showDate;
		this.insertBanner();
	}

	// the banner row goes right after the first item, unless a search is active
	private void insertBanner() {
		// Needs at least one visible row so that index 1 exists. With exactly one session, the
		// banner becomes the last row.
		if (this.hasBanner && this.visibleItems.size()>0 && TextUtils.isEmpty(this.searchQuery)){
			this.visibleItems.add(1, banners.get(0));
		}
	}

	private void addFiltered(Session program){
		// Filters by a case-sensitive substring test of the lower-cased query against the
		// session's search text. An empty query lets every session through.
		if(!TextUtils.isEmpty(this.searchQuery)){
			if(program.getSearchText().contains(this.searchQuery)){
				this.visibleItems.add(program);
			}
		}else {
			this.visibleItems.add(program);
		}
	}

	/**
	 * Picks a word form from the last digit only. A last digit of 2 gives day_single_prepositional
	 * and 1 gives day_single_nominative. 5 and every other digit give day_2. For example, 21 gets
	 * the nominative form and 12 the prepositional one.
	 */
	private String formatDayCount(Integer weight){
		switch (weight % 10) {

			case 2:
				return context.getResources().getString(R.string.day_single_prepositional);
			case 5:
				return context.getResources().getString(R.string.day_2);
			case 1:
				return context.getResources().getString(R.string.day_single_nominative);
			default:
				return context.getResources().getString(R.string.day_2);
		}
	}


	public ArrayList getSearchResults() {
		return this.searchResults;
	}

	public ArrayList getItems() {
		return this.items;
	}

	public ArrayList getVisibleItems() {
		return this.visibleItems;
	}

	public String getStatusFilter() {
		return this.statusFilter;
	}



	public void bindByType(ItemViewHolder holder, int position) {


		// Type 3 goes to bindSimpleItem. Every other type, including the banner's 114, goes to
		// bindProgram, which recognises the banner item itself.
		switch (getItemViewType(position)) {


		case 3: {
		
			this.bindSimpleItem(holder, position);
			break;
		}

		default:
		case 1: {
			this.bindProgram(holder, position);
			break;
		}


		}
		
	}

	private void setupBanner(ItemViewHolder holder){

		try{
			// Only a pager without an adapter is set up, so a rebound banner holder keeps its
			// pager and scrolling task.
			if(holder.viewPager.getAdapter()==null){
				if(this.ratioHelper==null){
					try{
						this.ratioHelper = new ConstraintSet();
						this.ratioHelper.clone(holder.rootLayout);
						MediaFile.ImageSize imageSize = ((MediaFile)this.banners.get(0)).readImageSize(this.context, this.session);
						int width = imageSize.getWidth();
						int height = imageSize.getHeight();
						// A missing or zero size falls back to 3 for the width and 1 for the
						// height. A 1200×400 image gives "H,1200:400", so the pager height follows
						// its width at a 3:1 ratio.
						if(width<=0){
							width = 3;
						}
						if(height<=0){
							height = 1;
						}
						this.ratioHelper.setDimensionRatio(holder.viewPager.getId(), "H,"+width+":"+height);
						this.ratioHelper.applyTo(holder.rootLayout);

					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// The pager adapter comes from the callback. The tabs are hidden and left blank,
				// and the mediator only keeps them in step with the pages.
				holder.viewPager.setAdapter(this.callback.createAdapter(this.banners));
				holder.tabLayout.setEnabled(false);
				holder.tabLayout.setVisibility(View.GONE);
				TabLayoutMediator mediator = new TabLayoutMediator(
						holder.tabLayout, holder.viewPager,
						(tab, position) -> {
							tab.setText("");
						}
				);
				mediator.attach();

				// Cancels any earlier task and recreates the timer if onDetachedFromRecyclerView
				// cleared it. A new AutoScrollTask then runs after 5 s and every 5 s after that.
				if(this.scrollTask!=null){
					this.scrollTask.cancel();
				}
				if(this.timer==null){
					this.timer = new Timer();
				}
				this.scrollTask = new AutoScrollTask(this, holder);
				this.timer.schedule(this.scrollTask, 5000, 5000);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}


	}

	public void bindProgram(ItemViewHolder holder, int position) {
		
		Object item = this.visibleItems.get(position);

		// The banner row shares this binder, so it is set up here and no session fields are
		// touched.
		if(item instanceof MediaFile){
			this.setupBanner(holder);
			return;
		}

		Session program = (Session)item;

		// This block runs only for layouts that have an icon. It also sets the favourite link
		// text, the number line and clears the subtitle background.
		if(holder.iconImage!=null){

			String url = program.getImage();
			if (!TextUtils.isEmpty(url)){
				// Absolute http(s) URLs are loaded as they are. Any other path is appended to
				// imageBaseUrl, so "/img/a.png" becomes the base URL followed by "/img/a.png". An
				// empty path shows holder_unknown.
				if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {

					Glide.with(this.context)
							.load(url)
							.transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(this.cornerRadius)))
							.into(holder.iconImage);
				}else{
					Glide.with(this.context)
							.load(this.imageBaseUrl + url)
							.transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(this.cornerRadius)))
							.into(holder.iconImage);
				}
			}else{
				Glide.with(this.context)
						.load(this.context.getDrawable(R.drawable.holder_unknown))
						.transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(this.cornerRadius)))
						.into(holder.iconImage);
			}

			if(program.isFavorite(program.getExpositionId())){
				holder.checkBox.setText(this.context.getString(R.string.program_confirm_remove));
			} else {
				holder.checkBox.setText(this.context.getString(R.string.program_confirm_add));
			}
			holder.checkBox.setPaintFlags(holder.checkBox.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// The number from getSpeakerId is shown with a word from formatDayCount. For example,
			// 3 gives "3 " followed by the day_2 text. A null number hides the line.
			Integer weight = program.getSpeakerId();

			if(weight!=null){
				holder.titleText.setText(weight + " " + this.formatDayCount(weight));
				holder.titleText.setVisibility(View.VISIBLE);

			}else{
				holder.titleText.setVisibility(View.GONE);
			}
			holder.subtitleText.setBackgroundDrawable(null);
		}
		
		// Holders are recycled, so the previous session's speaker tiles are removed before the new
		// ones are added.
		holder.badgeLayout.removeAllViews();

		if(!this.hideDetails && program.getSpeakers().size()>0){
			holder.badgeLayout.setVisibility(View.VISIBLE);
			holder.badgeText.setVisibility(View.GONE);
			ArrayList tags = program.getSpeakers();

			int foreColor = this.context.getResources().getColor(R.color.colorTextDark);
			View tagView = null;
			for (Object tagItem: tags){
				Speaker tag = (Speaker) tagItem;
				try {

					// With section colours on, each tile takes the session's section colour
					// instead of the dark text colour.
					if(FeatureFlags.useSectionColors()){
						foreColor = program.getSectionColor();
					}


					tagView = inflateTagView(this.context, this.session, this.imageBaseUrl, this.accountKey, tag, foreColor);
					holder.badgeLayout.addView(tagView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			holder.badgeLayout.setVisibility(View.GONE);
			holder.badgeText.setVisibility(View.GONE);
		}


		if(TextUtils.isEmpty(program.getLink())){
			holder.secondaryButton.setVisibility(View.GONE);
		}else{
			holder.secondaryButton.setVisibility(View.VISIBLE);
		}

		// With useUppercaseTitles, the title is uppercased before Html.fromHtml and drawn bold.
		// The uppercased title is also what the stage and break checks below compare.
		String title = program.localizedTitle(this.session);

		if(FeatureFlags.useUppercaseTitles()){
			if(title!=null){
				title = title.toUpperCase();
			}
			holder.statusText.setText(Html.fromHtml(title));
			holder.statusText.setTypeface(holder.statusText.getTypeface(), Typeface.BOLD);
		}else {
			holder.statusText.setText(Html.fromHtml(title));
		}

		// Kept so that the highlightBreaks branch can restore the description's visibility after
		// the section-colour branch has hidden it.
		boolean isFineEmpty = TextUtils.isEmpty(program.localizedDescription(this.session));
		if(!isFineEmpty) {
			holder.labelText.setText(Html.fromHtml(program.localizedDescription(this.session)).toString().trim());
			holder.labelText.setVisibility(View.VISIBLE);
		}else{
			holder.labelText.setText(null);
			holder.labelText.setVisibility(View.GONE);
		}

		String tagsRaw = program.getDirs();
		// A value that is only a comma counts as empty. Otherwise each id is trimmed and looked up
		// in tagMap, and ids without a Directory are skipped. Each found directory adds a coloured
		// dot, its localized title and a newline. For example, "12, 40" with both ids known gives
		// two lines.
		if(TextUtils.isEmpty(tagsRaw) || tagsRaw.trim().equalsIgnoreCase(",")){
			holder.hintText.setVisibility(View.GONE);
		}else{
			SpannableStringBuilder sb = new SpannableStringBuilder();
			String[] tagStrs = tagsRaw.split(",");
			for (String tagStr: tagStrs){
				Directory tag = (Directory)this.tagMap.get(Long.valueOf(tagStr.trim()));

				if(tag!=null) {
					SpannableString string = new SpannableString("⬤ ");
					// The dot colour is derived from the directory title by Logger.colorFor.
					int lab = Logger.colorFor(tag.getTitle());
					string.setSpan(new ForegroundColorSpan(lab), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.append(string);
					sb.append(tag.getLocalizedTitle(this.session));
					sb.append("\n");
				}
			}
			holder.hintText.setText(sb);
			holder.hintText.setVisibility(View.VISIBLE);
		}

		// Builds a range such as "10:00 — 11:30", or a single time when start equals end. With
		// showDate on, the day is put in front, for example "5 June 10:00 — 11:30" in an English
		// locale.
		String datePrefix = showDate ? (this.dateFormat.format(program.getStartDate()) + " ") :"";

        if (!program.getStartDate().equals(program.getEndDate())) {
            holder.priceText.setText(String.format(Locale.US, "%s%s \u2014 %s", datePrefix, timeFormat.format(program.getStartDate()), timeFormat.format(program.getEndDate())));
        } else {
            holder.priceText.setText(String.format(Locale.US, "%s%s", datePrefix, timeFormat.format(program.getStartDate())));
        }

		// display date
		holder.timeText.setText(this.dateFormat.format(program.getStartDate()));

		// Compact view hides the tagline line.
		if(!this.compactView){
			holder.detailText.setText(Html.fromHtml(program.localizedPlainTagline(this.session)));
			holder.detailText.setVisibility(View.VISIBLE);
		}else{
			holder.detailText.setVisibility(View.GONE);
		}
		
		String subTitle = Html.fromHtml(program.localizedPrename(this.session)).toString();
		
		if(!TextUtils.isEmpty(subTitle)){
			holder.subtitleText.setText(subTitle);
			holder.subtitleText.setVisibility(View.VISIBLE);
		}else{
			holder.subtitleText.setVisibility(View.GONE);
		}

		// The old listener is removed before setChecked, so restoring this session's state does
		// not fire the listener left from the holder's previous row.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(program.isFavorite(program.getExpositionId()));

		holder.checkBox.setOnCheckedChangeListener(
				(buttonView, isChecked) -> {
						// Sessions with sort order 1 treat the tap as an item click and redraw the
						// row, which resets the box from isFavorite. Other sessions report the new
						// checked state. Both use the position captured at bind time.
						if(program.getSortOrder()==1){
							this.callback.onItemClick(position);
							this.notifyItemChanged(position);
						}else{
							this.callback.onItemToggle(position, isChecked);
						}

				});
		
		holder.labelText.setMaxLines(3);
		
		Float price, weight;

		// Despite the names, price holds the user's own rating and weight holds the average
		// rating.
		price = program.getUserRating();
		weight = program.getAvgRating();
		program.getRatingComment();


		
		holder.tagText.setText(null);

		if(holder.thumbImage!=null && holder.tagText!=null){
		
			if(price>0) {
				holder.thumbImage.setImageDrawable(this.context.getDrawable(R.drawable.w_16_thumbs_true));
			}else{
				holder.thumbImage.setImageDrawable(this.context.getDrawable(R.drawable.w_16_thumbs));
			}

			if(price>0){
				holder.tagText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
			}else{
				holder.tagText.setTextColor(this.context.getResources().getColor(R.color.colorTextLight));
			}

			// Shows the average, or the user's rating when the average is 0, with a trailing ".0"
			// dropped. For example, 4.0 shows "4" and 4.5 stays "4.5".
			if(price>0 || weight>0) {

				String resultVal = "" + weight;
				if(weight==0) {
					resultVal = "" + price;
				}
				if(resultVal.endsWith(".0")){
					resultVal = resultVal.substring(0, resultVal.length() - 2);
				}
				holder.tagText.setText(resultVal);
				holder.tagText.setVisibility(View.VISIBLE);	    	
			}else {
				holder.tagText.setVisibility(View.GONE);
			}
		}
		
		// Default states are reset here because a recycled holder may carry another row's state.
		holder.firstButton.setVisibility(View.GONE);
		holder.dividerTop.setVisibility(View.VISIBLE);
		holder.dividerBottom.setVisibility(View.GONE);

		if(FeatureFlags.useSectionColors()){


			holder.cardView.setCardBackgroundColor(program.getSectionBackground());
			int foreColor = program.getSectionColor();
			holder.timeText.setTextColor(foreColor);
			holder.detailText.setTextColor(foreColor);
			holder.statusText.setTextColor(foreColor);
			holder.labelText.setTextColor(foreColor);
			holder.badgeText.setTextColor(foreColor);
			holder.subtitleText.setTextColor(foreColor);
			holder.hintText.setTextColor(foreColor);
			holder.firstButton.setTextColor(foreColor);
			holder.firstButton.setBackgroundColor(0);
			// Sessions without a class name keep the primary text colour and the dark arrow. The
			// others take the section colour and the black arrow.
			if(TextUtils.isEmpty(program.getClassName())){
				holder.actionButton.setTextColor(this.context.getResources().getColor(R.color.colorTextPrimary));
				holder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.w_24_arrow_forward_dark, 0);
			}else {
				holder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.w_24_arrow_forward_black, 0);
				holder.actionButton.setTextColor(foreColor);
			}
			holder.secondaryButton.setTextColor(foreColor);
			holder.checkBox.setTextColor(foreColor);
			holder.checkBox.setCompoundDrawables(null,null, ResourcesCompat.getDrawable(this.context.getResources(), program.getSectionIcon(), null),null);
			holder.badgeText.setVisibility(View.GONE);
			// The plain description text is hidden in this mode because the web view shows the
			// description instead.
			holder.labelText.setVisibility(View.GONE);
			try {
				if(TextUtils.isEmpty(program.localizedDescription(this.session))){
					if(holder.webView!=null){
						holder.webView.setVisibility(View.GONE);
						holder.webView.loadUrl("about:blank");
					}
				}else{

					holder.webView.setVisibility(View.VISIBLE);

					Logger.log("ExpoProgramItemAdapter", "<div style='color: " + program.getSectionTextColor() + " !important'>" + program.localizedDescription(this.session).replaceAll("&quot;","\"") + "</div>");

					// Wraps the description in a div coloured with the section text colour and
					// turns &quot; back into quotes. The result is passed to loadData as base64,
					// so characters such as # and % reach the page intact.
					String html = "<div style='color: " + program.getSectionTextColor() + " !important'>" + program.localizedDescription(this.session).replaceAll("&quot;","\"") + "</div>";
					byte[] data = html.getBytes("UTF-8");
					// Base64 encode
					String base64 = Base64.encodeToString(data, Base64.DEFAULT);


					holder.webView.getSettings().setAllowFileAccess(true);
					holder.webView.getSettings().setAllowContentAccess(true);
					holder.webView.getSettings().setLoadsImagesAutomatically(true);
					holder.webView.getSettings().setBlockNetworkImage(false);
					holder.webView.getSettings().setBlockNetworkLoads(false);
					holder.webView.getSettings().setDomStorageEnabled(true);
					holder.webView.getSettings().setJavaScriptEnabled(true);
					holder.webView.setBackgroundColor(program.getSectionBackground());
					holder.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					holder.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					holder.webView.loadData(base64, "text/html; charset=utf-8", "base64");
				}


			}catch (Exception ex){
				ex.printStackTrace();
			}

		}
		
		// String.matches needs the whole lower-cased title to equal one of the listed words. Such
		// rows hide the rating and the action button, and all other rows show them.
		if(FeatureFlags.useStageLayout() && title!= null){
			if (title.toLowerCase().matches("перерыв|обед|гала-ужин|кофе-брейк")) {
				holder.tagText.setVisibility(View.GONE);
				holder.thumbImage.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);
			} else {
				holder.tagText.setVisibility(View.VISIBLE);
				holder.thumbImage.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.VISIBLE);
			}
		}

		if (FeatureFlags.highlightBreaks()) {

			holder.badgeText.setVisibility(View.GONE);

			// Reapplies the description's visibility from isFineEmpty, undoing the hide done in
			// the section-colour branch.
			if (isFineEmpty) {
				holder.labelText.setVisibility(View.GONE);
			}else{
				holder.labelText.setVisibility(View.VISIBLE);
			}
			// Only a title equal to this single word gets the info-coloured card with its rating,
			// checkbox, dividers and button hidden.
			if(title!= null && title.toLowerCase().equalsIgnoreCase("перерыв")){

				holder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.colorInfo));
				holder.statusText.setTextColor(this.context.getResources().getColor(R.color.colorSurface));
				holder.priceText.setTextColor(this.context.getResources().getColor(R.color.colorSurface));
				holder.tagText.setVisibility(View.GONE);
				holder.thumbImage.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				holder.dividerTop.setVisibility(View.GONE);
				holder.dividerBottom.setVisibility(View.GONE);
				holder.firstButton.setVisibility(View.GONE);

			}else{
				// All other rows get the surface-coloured card and default text colours back,
				// because holders are recycled.
				holder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.colorSurface));
				holder.statusText.setTextColor(Color.BLACK);
				holder.priceText.setTextColor(Color.WHITE);
				holder.thumbImage.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		}

		// Runs last, so it overrides every rating visibility set above. When on, the thumb is
		// always shown and the number only when the user has rated (above 0). When off, both are
		// hidden.
		if(this.showRating){
			holder.thumbImage.setVisibility(View.VISIBLE);
			if(price>0){
				holder.tagText.setVisibility(View.VISIBLE);
			}else{
				holder.tagText.setVisibility(View.GONE);
			}
		}else{
			holder.thumbImage.setVisibility(View.GONE);
			holder.tagText.setVisibility(View.GONE);
		}
		// The directions line stays visible only when hideTags is true. This is the last write to
		// its visibility in the method.
		if (!this.hideTags){
			holder.hintText.setVisibility(View.GONE);
		}
			
	}
	
	public void bindSimpleItem(ItemViewHolder holder, int position) {
			
		Object item = this.visibleItems.get(position);

		// The banner row can fall on a simple layout's position, and it is left unbound.
		if(!(item instanceof Session)){
			return;
		}
		Session program = (Session)item;

		EventCard venue = program.getVenue();

		// The venue logo, caption and venue text are shown only when the session has a venue, and
		// hidden otherwise.
		if (venue!=null){
			holder.flagImage.setVisibility(View.VISIBLE);
			holder.footnoteText.setVisibility(View.VISIBLE);
			holder.captionText.setVisibility(View.VISIBLE);

			if(holder.flagImage!=null){

				String url = venue.getLogo();
				if (!TextUtils.isEmpty(url)){
					// Absolute URLs are loaded as they are, other paths are prefixed with
					// imageBaseUrl, and an empty logo shows holder_unknown. The logo is not
					// rounded, unlike the session icon.
					if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {

						Glide.with(this.context)
								.load(url)
								.transform(new MultiTransformation(new CenterCrop()))
								.into(holder.flagImage);
					}else{
						Glide.with(this.context)
								.load(this.imageBaseUrl + url)
								.transform(new MultiTransformation(new CenterCrop()))
								.into(holder.flagImage);
					}
				}else{
					Glide.with(this.context)
							.load(this.context.getDrawable(R.drawable.holder_unknown))
							.transform(new MultiTransformation(new CenterCrop()))
							.into(holder.flagImage);

				}
			}

			holder.captionText.setText(this.context.getResources().getString(R.string.sess_placement));
			holder.footnoteText.setText(Html.fromHtml(venue.getDisplaySpeaker(this.session)));
		}else{
			holder.flagImage.setVisibility(View.GONE);
			holder.footnoteText.setVisibility(View.GONE);
			holder.captionText.setVisibility(View.GONE);
		}

		String title = program.localizedTitle(this.session);
		holder.statusText.setText(Html.fromHtml(title));



		// Labels are free text and are not looked up. Each comma-separated part becomes a dot
		// line, so "A, B" gives two lines, and an empty part such as the one before ",A" still
		// adds a dot with no text.
		String tagsRaw = program.getLabels();
		if(TextUtils.isEmpty(tagsRaw) || tagsRaw.trim().equalsIgnoreCase(",")){
			holder.hintText.setVisibility(View.GONE);
		}else{
			SpannableStringBuilder sb = new SpannableStringBuilder();
			String[] tagStrs = tagsRaw.split(",");
			for (String tagStr: tagStrs){
				String tag = tagStr.trim();

				SpannableString string = new SpannableString("⬤ ");
				int lab = Logger.colorFor(tag);
				string.setSpan(new ForegroundColorSpan(lab), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(string);
				sb.append(tag);
				sb.append("\n");
			}
			holder.hintText.setText(sb);
			holder.hintText.setVisibility(View.VISIBLE);
		}


		// Same favourite handling as in bindProgram: the listener is removed before restoring the
		// state, and sort order 1 turns a tap into an item click.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(program.isFavorite(program.getExpositionId()));

		holder.checkBox.setOnCheckedChangeListener(
				(buttonView, isChecked) -> {
					if (program.getSortOrder() == 1) {
						this.callback.onItemClick(position);
						this.notifyItemChanged(position);
					} else {
						this.callback.onItemToggle(position, isChecked);
					}
				});
		String subTitle = Html.fromHtml(program.localizedPrename(this.session)).toString();
		if(!TextUtils.isEmpty(subTitle)){
			holder.subtitleText.setText(subTitle);
			holder.subtitleText.setVisibility(View.VISIBLE);
		}else{
			holder.subtitleText.setVisibility(View.GONE);
		}
	}



	
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;

		// 114 is the banner row. Type 1 and type 3 each have their own layout. Any other type uses
		// the plain row, or the stage row when useStageLayout is on.
		if(viewType==114){
			View bannersView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fragment_photo_gallery, parent, false);
			return new ItemViewHolder(bannersView, this.callback);
		}

			if(viewType == 1 ){
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.program_row_main, parent, false);
			} else if(viewType == 3 ){
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.program_row_simple, parent, false);
			} else {
				if(!FeatureFlags.useStageLayout()){
					view = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.program_row, parent, false);
				}else{
					view = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.stage_row, parent, false);
				}
			}
		return new ItemViewHolder(view, this.callback);
	}




	/**
	 * Builds one speaker tile without attaching it; the caller adds it to its parent. The image
	 * path is always prefixed with imageBaseUrl and shown cropped to a circle, with holder_unknown
	 * until it loads.
	 */
	public static View inflateTagView(Context context, AppPrefs session, String imageBaseUrl, String accountKey, Speaker tag, int foreColor) {
		View view;
		LayoutInflater infater = LayoutInflater.from(context);
		view = infater.inflate(R.layout.speaker_tile, null, false);

		TextView titleText = (TextView) view.findViewById(R.id.contentTitle);
		TextView subtitleText = (TextView) view.findViewById(R.id.contentPrice);

		titleText.setTextColor(foreColor);
		subtitleText.setTextColor(foreColor);

		titleText.setText(tag.getLocalizedTitle(session));
		subtitleText.setText(Html.fromHtml(tag.getLocalizedDescription(session)).toString());

		ImageView icon = (ImageView) view.findViewById(R.id.teamIcon);

		Glide.with(context)
				.load(imageBaseUrl + tag.getImage())
				.placeholder(R.drawable.holder_unknown)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.circleCrop()
				.dontAnimate()
				.into(icon);

		titleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		subtitleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		return view;
	}

	public void setVisibleItems(ArrayList items) {
		// Replaces the shown rows with a copy of the argument. Unlike the filter setters, it does
		// not insert a banner, notify the callback or redraw.
		this.visibleItems = new ArrayList();
		
		this.visibleItems.addAll(items);
	}
	
	public void setHideDetails(boolean hideDetails) {
		this.hideDetails = hideDetails;
	}

	public void setSearchQuery(String searchQuery) {
		// The query is lower-cased before filtering. An empty query lets every session through and
		// also puts every session into searchResults.
		this.searchQuery = searchQuery.toLowerCase();
		this.applyFilters();
	}

	public void setDayStart(Long timeStart) {
		this.dayStart = timeStart;
		this.applyFilters();
	}

	public void setStatusFilter(String statusFilter) {
		this.statusFilter = statusFilter;
		// Changing the status filter also drops every selected id.
		this.selectedIds.clear();
		this.applyFilters();
	}

	public void setHideTags(boolean hide) {
		// Takes effect at the next bind, because nothing is redrawn here; the same holds for
		// setShowRating.
		this.hideTags = hide;
	}

	public void setShowRating(boolean showRating) {
		this.showRating = showRating;
	}

	@Override
	public int getItemCount() {
		return visibleItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Whenever a banner exists and no search is active, position 1 is the banner, without
		// looking at the item there. Any other item that is not a Session is also treated as a
		// banner.
		if(this.hasBanner && position==1 && TextUtils.isEmpty(this.searchQuery)){
			return 114;
		}
		Object item = visibleItems.get(position);
		if(!(item instanceof Session)){
			return 114;
		}	


		Session program = (Session)item;
		// The session's sort order is used directly as its view type.
		return program.getSortOrder();


	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindByType((ItemViewHolder) holder, position);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Stops the auto-scroll task and the timer's background thread when the list lets go of
		// the adapter. setupBanner creates a new timer if a banner is bound again.
		if(this.scrollTask!=null){
			this.scrollTask.cancel();
			this.scrollTask = null;
		}
		if(this.timer!=null){
			this.timer.cancel();
			this.timer = null;
		}
	}

	public void applyFilters() {
		this.visibleItems.clear();
		// searchResults collects every session containing the query, whatever the day and status
		// filters say.
		this.searchResults.clear();
		String lastStatus = null;
		for(Object pr: this.items){
			Session program = (Session)pr;
			if(this.searchQuery!= null && program.getSearchText().contains(this.searchQuery)){
				this.searchResults.add(program);
			}
			if(lastStatus==null){
				lastStatus = program.getHallName();
			}

			if(lastStatus!=null && !lastStatus.equalsIgnoreCase(program.getHallName())){
				this.uniformType = false;
			}


			// When dates are hidden and the day filter flag is on, only sessions starting within
			// 24 h after dayStart pass, with both ends inclusive. A session must also match the
			// status name when the view is compact and a status filter is set. A null dayStart
			// shows nothing. With the flag off, only the status filter applies. For example,
			// dayStart 1,000,000,000 accepts starts from 1,000,000,000 to 1,086,400,000.
			if(!this.showDate) {
				if (FeatureFlags.isDayFilterEnabled()) {
					if (this.dayStart != null && program.getDateStart() >= dayStart && program.getDateStart() <= dayStart + 86400000) {
						if (this.compactView && this.statusFilter != null) {

							if (program.matchesName(this.statusFilter)) {
								this.addFiltered(program);
							}
						}else{
							this.addFiltered(program);
						}
					}
				} else if (this.statusFilter == null) {
					this.addFiltered(program);
				}else {
					if (program.matchesName(this.statusFilter)) {
						this.addFiltered(program);
					}
				}

			}else {
				this.addFiltered(program);
			}
		}
		// The banner is added only after filtering, so it is never filtered out and appears only
		// when at least one session passed.
		this.insertBanner();
		// Emptiness is checked after the banner is added. The banner needs a session, so an empty
		// result still reports true.
		this.callback.onCheckedChange(this.visibleItems.isEmpty());
		this.notifyDataSetChanged();

	}
}
