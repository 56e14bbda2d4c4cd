/*
 * Shows a filtered list of exhibitors in a RecyclerView, keeping the full list beside the list
 * actually displayed. The displayed list starts as a copy of all exhibitors and is rebuilt by
 * filterResultsWithRubricators, which setSearchString and rubricatorsWasUpdated both call. That
 * rebuild combines a text search over each company's search string with the category selections in
 * mCategories. After each rebuild the adapter refreshes the view and tells the ExhibitorListener
 * whether the result is empty. Binding fills logo, name, description, stand number, favorite
 * checkbox and country flag, and forwards checkbox and more-button taps to the same listener.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.Exhibitor;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;
import java.util.HashSet;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorViewHolder> {

    private static final String LOG_TAG = "recyclerViewAdapter";

    /**
     * The rows actually shown; getItemCount and onBindViewHolder index into this list, never into
     * mExhibitors.
     */
    private ArrayList<Exhibitor> mFilteredExhibitors = new ArrayList<>();
    private ArrayList<Exhibitor> mExhibitors;
    /**
     * Category tree with the user's selections, stored by reference in the constructor, so
     * selections changed in that same list are picked up on the next refilter.
     */
    private ArrayList<Directory> mCategories = new ArrayList<>();
    /**
     * Null or empty means no text search; every exhibitor then goes straight to the category
     * filter.
     */
    private String mSearchString = null;

    private String mApiHost;
    private String mPackageName;

    private HashSet<Integer> mExpandedPositions = new HashSet<>();
    int mCornerRadius = 0;

    private final Context mContext;
    private ExhibitorViewHolder.ExhibitorListener mExhibitorListener;
    private AuxManager mAuxManager;

    public ArrayList<Exhibitor> getFilteredExhibitors() {
        return mFilteredExhibitors;
    }

    public ArrayList<Exhibitor> getExhibitors() {
        return mExhibitors;
    }

    public ExhibitorsAdapter(final Context context, ArrayList<Exhibitor> exhibitors, ArrayList<Directory> categories, ExhibitorViewHolder.ExhibitorListener exhibitorListener) {
        // 8 dp converted to whole pixels for the logo's rounded corners, e.g. 16 px at density
        // 2.0; intValue truncates any fraction.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
                        .getDisplayMetrics())
        ).intValue();

        mContext = context;
        mPackageName = mContext.getPackageName();
        mCategories = categories;
        mExhibitors = exhibitors;
        mExhibitorListener = exhibitorListener;
        mAuxManager = AuxManager.getInstance(mContext);
        mApiHost = mAuxManager.getApiHost();

        // The initial display list holds every exhibitor, unfiltered, until a search or category
        // update rebuilds it.
        mFilteredExhibitors.addAll(mExhibitors);
    }

    /**
     * Adds the exhibitor to filteredExhibitors only if it passes the selected categories;
     * otherwise it returns without adding. A parent with no selected children is ignored. For a
     * parent with selections, an exhibitor with no rubrics under it is skipped, one with rubrics
     * but none selected is rejected at once, and one with a selected rubric counts as a match.
     * Example: with selections A:{5} and B:{9}, rubrics A:{5} pass, A:{6} fail, and no rubrics
     * under A or B fail because nothing matched.
     */
    private static void filterOut(final Exhibitor exhibitor, ArrayList<Directory> selectedParentItems, ArrayList<Exhibitor> filteredExhibitors) {
        boolean noParentHasSelectedChildren = true; //Ни в одном корне нет выбранных детей
        boolean someChildHasSelected = false; //Хотя бы в одном корне у компании есть выбранный ребенок

        for (Directory parentAlternatives1 : selectedParentItems) {
            ArrayList<Directory> childAlternatives1 = parentAlternatives1.getSelectedChildItems();

            if (childAlternatives1 != null && childAlternatives1.size() > 0) {
                noParentHasSelectedChildren = false;
                // getRubricators maps a parent category id to the ids of this exhibitor's child
                // rubrics under it.
                HashSet<Long> companyChilds = exhibitor.getRubricators().get(parentAlternatives1.getId());

                if (companyChilds != null && companyChilds.size() > 0) {
                    //Проверяем есть ли у компании выбранный ребенок
                    boolean hasSelected = false;
                    for (Directory child : childAlternatives1) {
                        if (companyChilds.contains(child.getId())) {
                            hasSelected = true;
                            break;
                        }
                    }
                    if (!hasSelected) {
                        //Нет выбранного ребенка, значит цепь не нашлась
                        return;
                    } else {
                        //Выбранный ребенок есть - значит цепь нашлась
                        someChildHasSelected = true;
                    }
                }
            }
        }

        // With no selections anywhere every exhibitor passes; otherwise at least one parent must
        // have matched and none may have failed.
        if (noParentHasSelectedChildren || someChildHasSelected) {
            filteredExhibitors.add(exhibitor);
        }
    }

    public void filterResultsWithRubricators() {

        // Rebuilt in place, so anyone holding the list from getFilteredExhibitors sees the new
        // contents in the same object.
        mFilteredExhibitors.clear();

        for (Exhibitor item : mExhibitors) {

            if (!TextUtils.isEmpty(mSearchString)) {
                // The query is lowercased before a plain substring check against the company's
                // search string, so "Lift" is looked for as "lift".
                if (item.getCompany().getSearchString().contains(mSearchString.toLowerCase())) {
                    // With no categories the text match alone decides; filterOut would also accept
                    // every exhibitor here, since its loop would never run.
                    if (mCategories.size() == 0) {
                        mFilteredExhibitors.add(item);
                    } else {
                        filterOut(item, mCategories, mFilteredExhibitors);
                    }
                }
            } else {
                filterOut(item, mCategories, mFilteredExhibitors);
            }
        }

        notifyDataSetChanged();

        // Reports true when no exhibitor passed the filters.
        mExhibitorListener.onDataSetChanged(mFilteredExhibitors.isEmpty());
    }

    public void setSearchString(String value) {
        mSearchString = value;

        filterResultsWithRubricators();
    }

    /**
     * Re-runs both filters with the current search text, picking up category selections changed in
     * mCategories.
     */
    public void rubricatorsWasUpdated() {
        setSearchString(mSearchString);
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.grid_cell_exhibitor, viewGroup, false);

        // The holder gets the adapter's own listener, so cell and map taps reach the same
        // callbacks as checkbox taps.
        return new ExhibitorViewHolder(itemView, mExhibitorListener);
    }

    @Override
    public void onBindViewHolder(ExhibitorViewHolder holder, final int position) {
        // Any exception thrown while binding is printed, and the cell keeps whatever the partial
        // bind had set.
        try {
            Exhibitor exhibitor = mFilteredExhibitors.get(position);

            // Without a company the recycled holder is cleared before leaving early.
            if (exhibitor.getCompany() == null) {
                holder.mShowOnMapButton.setVisibility(View.GONE);
                Glide.with(mContext).clear(holder.mLogoImageView);
                holder.mCompanyNameTextView.setText(null);
                holder.mCompanyDescriptionTextView.setText(null);
                holder.mSpaceNumberTextView.setVisibility(View.GONE);
                holder.mFlagImageView.setVisibility(View.GONE);
                holder.mCheckBox.setOnCheckedChangeListener(null);
                holder.mCheckBox.setChecked(false);
                holder.mMoreButton.setOnClickListener(null);
                return;
            }

            // The map button is hidden for every exhibitor, with or without a company.
            holder.mShowOnMapButton.setVisibility(View.GONE);

            Company company = exhibitor.getCompany();

            String logoUrl = company.getLogo();

            if (!TextUtils.isEmpty(logoUrl)) {
                if (!logoUrl.toLowerCase().startsWith("http://") && !logoUrl.toLowerCase().startsWith("https://")) {
                    Glide.with(mContext).load(mApiHost + logoUrl)
                            .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(mCornerRadius))
                            ).into(holder.mLogoImageView);
                } else {
                    Glide.with(mContext).load(logoUrl)
                            .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(mCornerRadius))
                            ).into(holder.mLogoImageView);
                }

                holder.mLogoImageView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext).load(R.drawable.no_image).fitCenter().into(holder.mLogoImageView);
                holder.mLogoImageView.setVisibility(View.VISIBLE);
            }

            String description = exhibitor.getCompany().getDescriptionForExhibitorCell(mAuxManager);
            // Html.fromHtml only runs on non-empty text; null or empty text is set directly, which
            // clears text left over from a recycled cell.
            if (!TextUtils.isEmpty(description))
                holder.mCompanyDescriptionTextView.setText(Html.fromHtml(description));
            else
                holder.mCompanyDescriptionTextView.setText(description);

            holder.mCompanyNameTextView.setText(
                    Html.fromHtml(exhibitor.getCompany().getNameLocalized(mAuxManager))
            );

            // Hidden when empty so a recycled cell does not keep another exhibitor's stand number.
            if (!TextUtils.isEmpty(exhibitor.getSpaceNumber())) {
                holder.mSpaceNumberTextView.setText(exhibitor.getSpaceNumber());
                holder.mSpaceNumberTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mSpaceNumberTextView.setVisibility(View.GONE);
            }

            // The old listener is removed before setChecked, so restoring this row's favorite
            // state does not fire the callback of the row the holder showed before.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(exhibitor.getCompany().isFavorite(exhibitor.getExpositionId()));
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is the bind-time value captured by this closure, unlike the
                    // holder's own listeners, which read getAdapterPosition at tap time.
                    mExhibitorListener.onCheckedChange(position, isChecked);
                }
            });

            // The flag is looked up by resource name, for example "country_7". If no such
            // drawable exists, getIdentifier returns 0 and the flag is hidden.
            int flagId = company.getCountryId() > 0
                    ? mContext.getResources().getIdentifier(
                            "country_" + company.getCountryId(),
                            "drawable",
                            mPackageName)
                    : 0;
            if (flagId != 0) {
                holder.mFlagImageView.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                mContext.getResources(),
                                flagId, null
                        )
                );
                holder.mFlagImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mFlagImageView.setVisibility(View.GONE);
            }

            // Descriptions are cut to three lines on every bind.
            holder.mCompanyDescriptionTextView.setMaxLines(3);

            // The more button reports the same onClick as a tap on the whole cell, but with the
            // bind-time position.
            holder.mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExhibitorListener.onClick(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows, so the list shrinks as filters exclude exhibitors.
        return mFilteredExhibitors.size();
    }
}
