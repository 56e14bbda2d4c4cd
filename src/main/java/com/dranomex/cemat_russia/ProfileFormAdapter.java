/*
 * Drives a registration form in a RecyclerView by merging a fixed set of standard fields (email,
 * names, mobile phone and, under the category feature flag, a category select) with fields loaded
 * from a repository for the given id. The constructor fills the standard fields, loads the
 * repository fields and attaches directory options to them, then calls rebuildVisibleFields, which
 * filters repository fields by their parsed conditions and sorts all rows by ordering.
 * getItemViewType maps a field's type to a layout code, onCreateViewHolder inflates that layout,
 * and bindItem dispatches to a bind method for that kind. Text and checkbox input is written
 * straight into the field's note, while FormListener supplies profile and avatar data and handles
 * clicks and the language spinner. When the avatar flag is on, row 0 is an avatar image and field
 * rows are shifted down by one.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.db2.Directory;
import app.db2.DirectoryDao;
import app.db2.ExpoConfig;
import app.db2.FormFieldRepository;
import app.db2.ScanItem;
import app.format.AppPrefs;

import viewholders.FieldViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.config.FeatureFlags;

import app.form2.Barcode;
import app.form2.QuestionType;

import app.session.AppSession;

import logging.Logger;

public class ProfileFormAdapter extends RecyclerView.Adapter {

    /**
     * Rows shown now, in display order; rebuilt by rebuildVisibleFields and handed out as the same
     * list object by getVisibleItems and onApplyFilter.
     */
    private ArrayList visibleFields = new ArrayList<>();
    private HashMap itemCache = new HashMap<>();

    {
        // This initializer runs before the constructor body, so the six standard items exist when
        // buildFields or buildDefaultFields fill them and when rebuildVisibleFields adds them.
        categoryField = new ScanItem();
        emailField = new ScanItem();
        lastNameField = new ScanItem();
        firstNameField = new ScanItem();
        secondNameField = new ScanItem();
        mobilePhoneField = new ScanItem();
    }

    // Поля по группам

    ScanItem categoryField;         // visitor_status_id
    ScanItem emailField;            // email

    ScanItem lastNameField;         // lastname
    ScanItem firstNameField;        // firstname
    ScanItem secondNameField;       // secondname
    ScanItem mobilePhoneField;      // mobilephone

    /**
     * Repository fields keyed by id; condition lookups convert their Integer key with longValue,
     * because the map's keys are compared as Long.
     */
    private LinkedHashMap fieldsByKey;

    private final Context context;
    private FormFieldRepository repository;
    private DirectoryDao dictionaryRepository;
    int padding;
    private AppPrefs preferences;
    private String baseUrl;
    /**
     * Taken from the constructor's cartId argument; it is stamped as exposition id on each
     * standard field and used to fetch the repository fields.
     */
    private Long userId;
    private String language;
    private int errorColor;
    private int textColor;
    private FormListener listener;

    public ProfileFormAdapter(Context context, Long cartId, FormFieldRepository repository, DirectoryDao dictionaryRepository, FormListener listener) {
        this.context = context;
        this.repository = repository;
        baseUrl = AppPrefs.getInstance(context).getBaseUrl();
        this.listener = listener;
        this.userId = cartId;
        float dpWidth = 0;
        // Converting 0 dp yields 0 px at any screen density.
        padding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, context.getResources().getDisplayMetrics()))
                .intValue();
        preferences = AppPrefs.getInstance(context);
        language = preferences.getDesiredLanguage();
        this.dictionaryRepository = dictionaryRepository;
        errorColor = context.getResources().getColor(R.color.text_error);
        textColor = context.getResources().getColor(R.color.text_default);

        // Order matters: the standard fields are filled first, loadDictionaries must set
        // fieldsByKey before rebuildVisibleFields iterates it, and dictionaryRepository is already
        // assigned so buildFields can use it.
        if (FeatureFlags.hasCategoryField()) {
            buildFields();
        } else {
            // Добавление полей из стандартного набора
            buildDefaultFields();
        }

        // Загрузка полей анкеты
        loadDictionaries();

        // Определение видимых полей в зависимости от условий
        rebuildVisibleFields();

    }

    private ScanItem getField(int position) {

        // Out-of-range positions return null instead of throwing; getItemViewType maps a null
        // field to the plain text layout.
        if (position < 0 || position >= visibleFields.size()) return null;

        ScanItem field = (ScanItem) visibleFields.get(position);

        return field;
    }

    private void loadDictionaries() {

        // Replaces the map each time it is called, so repository fields never mix with those
        // loaded earlier.
        fieldsByKey = repository.getFieldsMap(this.userId);

        for (ScanItem item: (Collection<ScanItem>) fieldsByKey.values()) {

            // With the category flag on, every repository field starts unselected, whatever the
            // repository stored.
            if (FeatureFlags.hasCategoryField()) {
                item.setSelected(false);
            }

            // Получаем опции для полей с типом справочник
            if (item.getDirectoryId() > 0) {
                Directory dictionary = dictionaryRepository.findById(item.getDirectoryId());
                if (dictionary != null) {
                    item.setOwner(dictionary);

                    // Directories with id 3 or 4 keep insertion order by _id ascending; all others
                    // sort ascending by the title column that Logger.localizedColumn picks for the
                    // current language.
                    String orderBy = (dictionary.getId() == 3 || dictionary.getId() == 4)
                            ? "_id" + " ASC" : Logger.localizedColumn("title", "title_en", language) + " ASC";

                    ArrayList children = dictionaryRepository.getPublishedChildren(dictionary.getId(), orderBy);
                    dictionary.setChildren(children);
                }
            }

        }

    }

    /**
     * Добавляем в форму стандарные поля анкеты
     * "Email", "Фамилия", "Имя", "Отчество", "Мобильный телефон"
     */
    private void buildDefaultFields() {

        // Orderings -10 to -6 put these rows first, in the order email, surname, name, second
        // name, mobile phone, ahead of any repository field with ordering zero or more.
        emailField.setExpositionId(userId);
        emailField.setName("email");
        emailField.setTitle("E-mail");
        emailField.setTitleEn("E-mail");
        emailField.setSelected(true);
        emailField.setLabel("E-mail");
        emailField.setType(2);
        emailField.setOrdering(-10);

        lastNameField.setExpositionId(userId);
        lastNameField.setName("lastname");
        lastNameField.setTitle("Фамилия");
        lastNameField.setTitleEn("Surname");
        lastNameField.setSelected(true);
        lastNameField.setLabel("Surname");
        lastNameField.setType(2);
        lastNameField.setOrdering(-9);

        firstNameField.setExpositionId(userId);
        firstNameField.setName("firstname");
        firstNameField.setTitle("Имя");
        firstNameField.setTitleEn("Name");
        firstNameField.setSelected(true);
        firstNameField.setLabel("Name");
        firstNameField.setType(2);
        firstNameField.setOrdering(-8);

        secondNameField.setExpositionId(userId);
        secondNameField.setName("secondname");
        secondNameField.setTitle("Отчество");
        secondNameField.setTitleEn("Second name");
        secondNameField.setSelected(false);
        secondNameField.setLabel("Second name");
        secondNameField.setType(2);
        secondNameField.setOrdering(-7);

        mobilePhoneField.setExpositionId(userId);
        mobilePhoneField.setName("mobilephone");
        mobilePhoneField.setTitle("Мобильный телефон");
        mobilePhoneField.setTitleEn("Mobile phone");
        mobilePhoneField.setSelected(true);
        mobilePhoneField.setLabel("Mobile phone");
        mobilePhoneField.setType(2);
        mobilePhoneField.setOrdering(-6);

    }

    /**
     * Добавляет в форму стандарные поля анкеты
     * "Категория", "Email", "Фамилия", "Имя", "Отчество", "Мобильный телефон"
     */
    private void buildFields() {

        emailField.setExpositionId(userId);
        emailField.setName("email");
        emailField.setTitle("E-mail");
        emailField.setTitleEn("E-mail");
        emailField.setSelected(true);
        emailField.setLabel("E-mail");
        emailField.setType(2);
        emailField.setOrdering(-11);

        // Options for the category select come from directory 14 through getChildren, which takes
        // no ordering argument, unlike the lookup in loadDictionaries.
        Directory dictionary = dictionaryRepository.findById(14);
        ArrayList children = dictionaryRepository.getChildren(14);
        dictionary.setChildren(children);

        categoryField.setExpositionId(userId);
        categoryField.setName("visitor_status_id");
        categoryField.setTitle("Категория");
        categoryField.setTitleEn("Category");
        categoryField.setSelected(true);
        categoryField.setLabel("Category");
        categoryField.setType(QuestionType.select.getCode());
        categoryField.setDirectoryId(Long.valueOf(14).intValue());
        categoryField.setOwner(dictionary);
        // The category starts with tag 509 and the matching directory entry in its history, so
        // bindSelectField shows that entry as chosen before any user input.
        categoryField.getTags().add(509L);
        categoryField.getHistory().add(dictionaryRepository.findById(509));
        // With orderings -12, -11 and -10 for category, email and mobile phone, the sorted form
        // reads category, email, mobile phone, surname, name, second name.
        categoryField.setOrdering(-12);

        lastNameField.setExpositionId(userId);
        lastNameField.setName("lastname");
        lastNameField.setTitle("Фамилия");
        lastNameField.setTitleEn("Surname");
        lastNameField.setSelected(true);
        lastNameField.setLabel("Surname");
        lastNameField.setType(2);
        lastNameField.setOrdering(-9);

        firstNameField.setExpositionId(userId);
        firstNameField.setName("firstname");
        firstNameField.setTitle("Имя");
        firstNameField.setTitleEn("Name");
        firstNameField.setSelected(true);
        firstNameField.setLabel("Name");
        firstNameField.setType(2);
        firstNameField.setOrdering(-8);

        secondNameField.setExpositionId(userId);
        secondNameField.setName("secondname");
        secondNameField.setTitle("Отчество");
        secondNameField.setTitleEn("Second name");
        secondNameField.setSelected(false);
        secondNameField.setLabel("Second name");
        secondNameField.setType(2);
        secondNameField.setOrdering(-7);

        mobilePhoneField.setExpositionId(userId);
        mobilePhoneField.setName("mobilephone");
        mobilePhoneField.setTitle("Мобильный телефон");
        mobilePhoneField.setTitleEn("Mobile phone");
        mobilePhoneField.setSelected(true);
        mobilePhoneField.setLabel("Mobile phone");
        mobilePhoneField.setType(2);
        mobilePhoneField.setOrdering(-10);

    }

    private void bindCheckField(FieldViewHolder holder, ScanItem item) {

        // The label goes through Html.fromHtml, and LinkMovementMethod makes any links in it
        // tappable inside the checkbox text.
        holder.checkBox.setText(Html.fromHtml(item.formatDirtyLabel(preferences).trim()));
        holder.checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        if(item.isDirty()) {
            holder.checkBox.setTextColor(Color.RED);
        } else {
            holder.checkBox.setTextColor(textColor);
        }
        // The old listener must be removed before setChecked; otherwise a recycled holder would
        // fire the previous binding's listener and write into that item's note.
        holder.checkBox.setOnCheckedChangeListener(null);

        // Checked state is derived from the note: any non-empty note counts as checked.
        if(TextUtils.isEmpty(item.getNote())) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }

        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking stores "1" and unchecking stores null, so a rebind restores the same state
            // through the TextUtils.isEmpty test above.
            item.setNote(isChecked ? "1" : null);

        });

    }

    private void bindAvatar(FieldViewHolder holder) {
        // The image URL comes from the listener each time the row binds, so a changed avatar shows
        // on the next bind.
        ExpoConfig avatar = listener.getAvatar();
        com.bumptech.glide.Glide.with(context)
                .load(avatar.getImageUrl())
                .circleCrop()
                .into(holder.mImageView);
    }

    private void bindEditField(FieldViewHolder holder, ScanItem item) {
        bindTextField(holder, item);
    }

    private void bindProfileHeader(FieldViewHolder holder) {
        AppSession profile ;

        // The header only forwards the tap; picking and storing a new avatar is left to the
        // listener.
        holder.mImageButton.setOnClickListener(p -> listener.onAvatarClick());

        profile = listener.getProfile();
        String localUrl = profile.getNewAvatarPath();
        String serverUrl = profile.getAvatar();

        // No image is loaded when the new local path is null, even if a server avatar exists, and
        // the view then keeps whatever it showed before.
        if (localUrl != null) {
            // A non-empty server URL wins over the local path. Disk caching is off, so an avatar
            // replaced under the same URL is fetched again.
            if (!TextUtils.isEmpty(serverUrl)) {
                com.bumptech.glide.Glide.with(context)
                        .load(serverUrl)
                        .placeholder(R.drawable.no_image_24_circle)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(holder.mImageView);

            } else {
                // A path beginning with "/" is treated as relative to the server, so "/a.jpg" is
                // loaded from baseUrl + "/a.jpg"; any other value is passed to Glide unchanged.
                if (localUrl.startsWith("/")) {
                    com.bumptech.glide.Glide.with(context)
                            .load(baseUrl + localUrl)
                            .placeholder(R.drawable.no_image_24_circle)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                            .into(holder.mImageView);
                }else {
                    com.bumptech.glide.Glide.with(context)
                            .load(localUrl)
                            .placeholder(R.drawable.no_image_24_circle)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                            .into(holder.mImageView);
                }
            }

        }

        // Spinner setup is delegated on every bind, whether or not an avatar was loaded.
        listener.setupSpinner(holder.mLanguageSpinner);
    }

    private void bindFilterButton(FieldViewHolder holder) {
        // Passes the live visibleFields list, not a copy, so the listener sees later rebuilds too.
        holder.mButton.setOnClickListener(p -> listener.onApplyFilter(visibleFields));
    }

    private void bindSelectField(FieldViewHolder holder, ScanItem item) {
        holder.mTextView.setText(item.formatDirtyLabel(preferences));
        if(item.isDirty()) {
            holder.mTextView.setTextColor(Color.RED);
        } else {
            holder.mTextView.setTextColor(errorColor);
        }
        // Builds the shown value from localized titles of history entries joined by ", ", then
        // appends the free-text note; history A, B with note "x" gives "A, B, x".
        String selectedText = "";
        for (Object selected : item.getHistory()) {
            Directory opt = (Directory) selected;
            if (!TextUtils.isEmpty(selectedText)) {
                selectedText += ", ";
            }
            selectedText += opt.getLocalizedTitle(preferences);
        }
        if (!TextUtils.isEmpty(item.getNote())) {
            if (TextUtils.isEmpty(selectedText)) {
                selectedText = item.getNote();
            } else {
                selectedText += ", " + item.getNote();
            }
        }

        // When there is neither history nor a note, the R.string.hint_select text is shown instead
        // of an empty value.
        if(!TextUtils.isEmpty(selectedText)) {
            holder.valueView.setText(selectedText);
        } else {
            holder.valueView.setText(context.getResources().getString(R.string.hint_select));
        }

        // Choosing values is done by the listener; this row only displays what the item already
        // holds.
        holder.valueView.setOnClickListener(view -> listener.onFieldClick(item));

        Directory dictionary = item.getOwner();
        if(dictionary != null) {
            ArrayList children = dictionary.getChildren();

            String[] options = new String[children.size()];
            boolean[] isChecked = new boolean[children.size()];
            int i = 0;
            ArrayList<String> enumValues = new ArrayList<>();

            for (Object object : children) {
                final Directory option = (Directory) object;
                options[i] = option.getLastLocalizedPart(preferences);
                isChecked[i] = item.getTags().contains(option.getId());
                enumValues.add(option.getLastLocalizedPart(preferences));
                i++;
            }

        }

    }

    private void bindTextField(FieldViewHolder holder, ScanItem item) {
        holder.mTextView.setText(item.formatDirtyLabel(preferences));
        holder.mEditText.setHint(null);
        if(item.isDirty()) {
            holder.mTextView.setTextColor(Color.RED);
        } else {
            holder.mTextView.setTextColor(errorColor);
        }
        // Watchers from an earlier binding must be removed before setText, or they would copy this
        // item's note into the previous item.
        holder.mEditText.clearTextChangedListeners();
        holder.mEditText.setText(item.getNote());

        // Integer-type fields get a numeric keyboard; the name and company fields, matched by name
        // ignoring case, capitalize each word.
        if(item.getType() == QuestionType.integer.getCode()) {
            holder.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (item.getName().equalsIgnoreCase("firstname") || item.getName().equalsIgnoreCase("secondname") || item.getName().equalsIgnoreCase("lastname") || item.getName().equalsIgnoreCase("company")) {
            holder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        } else {
            holder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        holder.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke overwrites the note with the full current text, so the item
                // always holds what is on screen.
                item.setNote(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On Next, focus moves to the view below; the action counts as handled only when that view
        // exists but refuses focus, and otherwise false lets the default handling run.
        holder.mEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                View nextField = view.focusSearch(View.FOCUS_DOWN);
                if (nextField != null) {
                    if (!nextField.requestFocus(View.FOCUS_FORWARD))
                        return true;
                }
            }
            return false;
        });
    }


    public void rebuildVisibleFields() {
        // Cleared first so that repeated calls never duplicate rows.
        visibleFields.clear();

        // Фильтруем поля и оставляем только те, условия которых удовлетворены
        if(FeatureFlags.hasCategoryField()) {

            // With the category flag, all six standard rows are added; without it and without the
            // avatar flag, the five standard rows without category are added; with only the avatar
            // flag set, no standard rows are added.
            visibleFields.add(emailField);
            visibleFields.add(categoryField);
            visibleFields.add(lastNameField);
            visibleFields.add(firstNameField);
            visibleFields.add(secondNameField);
            visibleFields.add(mobilePhoneField);

        } else if(!FeatureFlags.hasAvatarItem()) {
            visibleFields.add(emailField);
            visibleFields.add(lastNameField);
            visibleFields.add(firstNameField);
            visibleFields.add(secondNameField);
            visibleFields.add(mobilePhoneField);
        }

        // Each repository field is checked once; at most one add happens per field because every
        // add is followed by continue or a break out of the conditions.
        for (Object object : fieldsByKey.values()) {
            final ScanItem field = (ScanItem) object;

            if(!FeatureFlags.hasAvatarItem()) {
                // стандартные поля не дублируем
                String fieldKey = field.getName();
                // Repository fields whose name matches one of the five standard names, ignoring
                // case, are skipped so a field is not shown twice; the category name is not in
                // this list.
                if (
                    mobilePhoneField.getName().equalsIgnoreCase(fieldKey) ||
                    emailField.getName().equalsIgnoreCase(fieldKey) ||
                    firstNameField.getName().equalsIgnoreCase(fieldKey) ||
                    secondNameField.getName().equalsIgnoreCase(fieldKey) ||
                    lastNameField.getName().equalsIgnoreCase(fieldKey)
                ) {
                    continue;
                }
            }

            Barcode code = field.getParsedCode();

            // A field with no parsed code has no conditions and is always shown.
            if (code == null) {
                visibleFields.add(field);
                continue;
            }

            // Проверим, выполнены ли условия для значений
            conditions:
            for (Map.Entry entry: (Set<Map.Entry>) (Set) code.getConditions().entrySet()) {
                // Each condition key is the id of another field; its values are tag ids to look
                // for in that field's tags. If no value satisfies any condition, the field stays
                // hidden, and an empty condition map hides it too.
                Integer tagId = (Integer) entry.getKey();
                ScanItem checkField = (ScanItem) fieldsByKey.get(tagId.longValue());

                // If the referenced field is missing, the field is added once and no further
                // conditions are checked.
                if (checkField == null) {
                    visibleFields.add(field);
                    break;
                }

                for (String opValue1: (HashSet<String>) entry.getValue()) {
                    // Values are stored as strings and parsed to Long so they match the Long tag
                    // ids.
                    Long tagToCheck = Long.valueOf(opValue1);

                    boolean hasTag = checkField.getTags().contains(tagToCheck);
                    boolean show = true;

                    // In show mode the field appears if the referenced field has the tag, in hide
                    // mode if it lacks it; any other mode leaves show true, so the first value
                    // adds the field.
                    switch (code.getMode()) {
                        case show:
                            show = hasTag;
                            break;
                        case hide:
                            show = !hasTag;
                            break;
                    }

                    // Добавляем поле при первом выполненном условии
                    if (show) {
                        visibleFields.add(field);
                        // Leaves both loops, so one satisfied value is enough and the remaining
                        // conditions are not checked.
                        break conditions;
                    }
                }

            }

        }

        // Сортируем по полю count
        Collections.sort(visibleFields, (o1, o2) -> {
            // Sorts ascending by ordering; Collections.sort is stable, so fields with equal
            // ordering keep the order they were added in.
            if(((ScanItem)o1).getOrdering() > ((ScanItem)o2).getOrdering())
                return 1;
            else if(((ScanItem)o1).getOrdering() < ((ScanItem)o2).getOrdering())
                return -1;
            else
                return 0;
        });

        // The whole list may have changed, so every row is refreshed rather than specific
        // positions.
        notifyDataSetChanged();

    }

    public ArrayList getVisibleItems() {
        // Returns the adapter's own list, so callers read current form values and any change they
        // make alters the rows.
        return visibleFields;
    }

    public void bindItem(FieldViewHolder holder, int position) {

        // The type is read before the shift because getItemViewType applies the avatar offset
        // itself; adapter position 3 with the avatar flag on binds getField(2).
        int type = getItemViewType(position);
        if(FeatureFlags.hasAvatarItem()) position -= 1;

        switch (type) {

            // Codes match getItemViewType and onCreateViewHolder: 3 select, 1 text, 2 memo, 4
            // checkbox, 0 profile header, 1000 filter button, 5 avatar image.
            case 3:
                bindSelectField(holder, getField(position));
                break;

            case 1:
                bindTextField(holder, getField(position));
                break;

            case 2:
                bindEditField(holder, getField(position));
                break;

            case 4:
                bindCheckField(holder, getField(position));
                break;

            case 0:
                bindProfileHeader(holder);
                break;

            case 1000:
                bindFilterButton(holder);
                break;

            case 5:
                bindAvatar(holder);
                break;

        }

    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Each view-type code picks its own layout, so a holder is only ever bound by the method
        // matching its layout.
        switch (viewType) {

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_text, parent, false);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_select_search, parent, false);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_memo, parent, false);
                break;

            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_checkbox, parent, false);
                break;

            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_profile, parent, false);
                break;

            case 1000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_register, parent, false);
                break;

            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_image, parent, false);
                break;

            // Unknown codes fall back to the text layout, the same one used for code 1.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_text, parent, false);
                break;

        }

        FieldViewHolder fieldViewHolder = new FieldViewHolder(view);
        return fieldViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FieldViewHolder mHolder = (FieldViewHolder) holder;
        bindItem(mHolder, position);
    }

    @Override
    public int getItemCount() {
        // One extra row when the avatar flag is on, for the avatar at position 0.
        return FeatureFlags.hasAvatarItem() ? visibleFields.size() + 1 : visibleFields.size();
    }

    /**
     * Callbacks and data supplied by the hosting screen; the adapter stores no profile, avatar or
     * spinner state itself.
     */
    public interface FormListener {
        AppSession getProfile();
        ExpoConfig getAvatar();
        void onApplyFilter(ArrayList visibleFields);
        void onAvatarClick();
        void setupSpinner(Spinner spinner);
        void onFieldClick(ScanItem item);
    }

    @Override
    public int getItemViewType(int position) {
        if(FeatureFlags.hasAvatarItem()) {
            // Position 0 is reserved for the avatar row; each later position maps to the field one
            // index earlier.
            if (position == 0) {
                return 5;
            }
            // первая позиция занята аватаром
            position -= 1;
        }

        ScanItem field = getField(position);

        // A position with no field, for example one past the end, is shown as a plain text row.
        if (field == null) {
            return 1;
        }

        // check spec types
        int spec = field.getType();

        // Field types 3, 4, 5 and 16 use the select layout, 6 uses the memo layout, 22 uses the
        // checkbox layout, and every other type uses the text layout.
        switch (spec) {
            case 3:
            case 4:
            case 5:
            case 16:
                return 3;

            case 6:
                return 2;

            case 22:
                return 4;

            default:
                return 1;
        }

    }
}
