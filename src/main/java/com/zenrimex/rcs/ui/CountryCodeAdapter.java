/*
 * Lists the country-code choices for a picker screen as one flat list built from grouped entries.
 * A fixed first group of four rows (section title, prefix switch, device default, none) comes
 * before the country groups from CountryCodes, and each group's code serves as its section title.
 * Every position lookup walks the groups, subtracting each group's size until the position falls
 * inside one. Picking a row sends a broadcast through CountryCodes and finishes the hosting
 * Activity, while the prefix switch sends its own broadcast and leaves the screen open. The same
 * group walk backs the SectionIndexer and pinned-header methods used by PinnedHeaderListView.
 */
package com.zenrimex.rcs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.rcs.ui.model.CountryCodes;
import com.zenrimex.rcs.ui.model.CountryCodes.CountryCodeEntry;
import com.zenrimex.rcs.ui.view.PinnedHeaderListView;
import com.zenrimex.uc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("DefaultLocale") public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter {

    private final Context context;

    /**
     * Fixed at construction with the built-in group first, so its rows are positions 0 to 3 and
     * country rows start at 4.
     */
    private final ArrayList<CountryCodeEntry> groups;
    /**
     * Maps a country key to the code shown under its name and sent when the row is picked; the
     * default row also looks up the device country here.
     */
    private final HashMap<String, String> dialCodes;
    /**
     * Section titles in group order, so section i belongs to groups.get(i).
     */
    private final ArrayList<String> sectionTitles = new ArrayList<String>();

    /**
     * The ordinals are the view type numbers; ViewType_Count comes last, so its ordinal, 5, is the
     * number of real types.
     */
    private enum ViewType {
        ViewType_Section,
        ViewType_Prefix,
        ViewType_Text,
        ViewType_Text_V,
        ViewType_Country,
        ViewType_Count,
    }

    public CountryCodeAdapter(Context context) {

        this.context = context;
        groups = new ArrayList<CountryCodeEntry>();
        // The entries of the built-in group are row keys, not countries: "#" is its header row,
        // followed by the prefix, default and none rows.
        CountryCodeEntry countryCodeEntry = new CountryCodeEntry();
        countryCodeEntry.code = "#";
        countryCodeEntry.prefixes.add("#");
        countryCodeEntry.prefixes.add(this.context.getString(R.string.country_code_prefix));
        countryCodeEntry.prefixes.add(this.context.getString(R.string.country_code_default));
        countryCodeEntry.prefixes.add(this.context.getString(R.string.country_code_none));
        groups.add(countryCodeEntry);
        groups.addAll(CountryCodes.getCountryCodes());
        dialCodes = CountryCodes.getCountryNames();
        for (int i = 0;i < groups.size();i ++) {
            sectionTitles.add(groups.get(i).code);
        }
    }

    /**
     * True when the position is the first row of its group. With group sizes 4, 3, 5, position 7
     * leaves 7-4-3 = 0 inside the third group, so the result is true; position 8 leaves 1, so it
     * is false. Positions past the end give false.
     */
    public Boolean isSectionStart(int position) {

        int index = position;
        Boolean ret = false;
        for(int i = 0; i < groups.size(); i++) {
            CountryCodeEntry group = groups.get(i);
            int count = group.prefixes.size();
            if(index < count) {
                ret = (index == 0);
                break;
            }
            index -= count;
        }
        return ret;
    }

    /**
     * Uses the same walk as isSectionStart but returns the group's code, or an empty string past
     * the end.
     */
    public String getSectionTitle(int position) {

        int index = position;
        String ret = "";
        for(int i = 0; i < groups.size(); i++) {
            CountryCodeEntry group = groups.get(i);
            int count = group.prefixes.size();
            if(index < count) {
                ret = group.code;
                break;
            }
            index -= count;
        }
        return ret;
    }

    @Override
    public int getCount() {

        // The row total is the sum of every group's size, the built-in group included.
        int count = 0;
        for(int i = 0; i < groups.size(); i++) {
            CountryCodeEntry group = groups.get(i);
            count += group.prefixes.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        // Returns the string at the position within its group, which for country rows is the
        // country key that getView uses; past the end it returns null.
        int index = position;
        String ret = null;
        for(int i = 0; i < groups.size(); i++) {
            CountryCodeEntry group = groups.get(i);
            int count = group.prefixes.size();
            if(index < count) {
                ret = group.prefixes.get(index);
                break;
            }
            index -= count;
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first four positions get their own types; every position from 4 up uses the
        // country layout.
        return position == 0 ? ViewType.ViewType_Section.ordinal()
                : position == 1 ? ViewType.ViewType_Prefix.ordinal()
                : position == 2 ? ViewType.ViewType_Text_V.ordinal()
                : position == 3 ? ViewType.ViewType_Text.ordinal()
                : ViewType.ViewType_Country.ordinal();
    }

    @Override
    public int getViewTypeCount() {

        return ViewType.ViewType_Count.ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // key is the row's string and phoneCode is its code from dialCodes; the lookup runs for
        // every row, but only country rows use the result.
        final String key = (String) getItem(position);
        String phoneCode = dialCodes.get(key);
        int viewType = getItemViewType(position);
        // A new view is inflated only when none is passed in, so this relies on ListView recycling
        // views by getItemViewType to hand back a view of the matching layout.
        if (convertView == null) {
            if(viewType == ViewType.ViewType_Section.ordinal()){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_header, null);
            }else if(viewType == ViewType.ViewType_Prefix.ordinal()){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_countrycode_prefix, null);
                // The prefix row hides its divider.
                convertView.findViewById(R.id.view_divid).setVisibility(View.GONE);
            }else if(viewType == ViewType.ViewType_Text_V.ordinal()){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text_v, null);
            }else if(viewType == ViewType.ViewType_Text.ordinal()){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
            }else if(viewType == ViewType.ViewType_Country.ordinal()){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_countrycode, null);
            }
        }
        if(position == 0){ // "#"
            ((TextView)convertView.findViewById(R.id.textView_section_title)).setText("#");
        }else if(position == 1){ // "国家码前缀"
            ((TextView)convertView.findViewById(R.id.textView_text)).setText(R.string.country_code_prefix);
            convertView.setClickable(false);
            RadioGroup segment = (RadioGroup)convertView.findViewById(R.id.segment);
            // The segment shows the stored prefix: "+" selects the left button and any other value
            // the right one. The segment is checked before the listener is attached, so setting
            // the initial state on a newly inflated row sends no broadcast.
            if(SettingsPrefs.getCountryCodePrefix().equals("+")) {
                segment.check(R.id.segment_left);
            }else {
                segment.check(R.id.segment_right);
            }
            segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if(checkedId == R.id.segment_left) {
                        // The choice is announced by broadcast as "+" or "00", and the screen
                        // stays open.
                        CountryCodes.sendPrefixBroadcast("+");
                    }else {
                        CountryCodes.sendPrefixBroadcast("00");
                    }
                }
            });
            ((RadioButton)convertView.findViewById(R.id.segment_left)).setText("+");
            ((RadioButton)convertView.findViewById(R.id.segment_right)).setText("00");
        }else if(position == 2 || position == 3){ // "默认国家码" 或 "无"
            TextView title = (TextView)convertView.findViewById(R.id.textView_text);
            TextView detail = (TextView) convertView.findViewById(R.id.textView_detail);
            if(position == 2){
                title.setText(key);
                // The detail gives the device country's name from a zh Locale, followed by its
                // dial code in parentheses.
                detail.setText(String.format("%s(%s)", new Locale("zh", CountryCodes.getDeviceCountry()).getDisplayCountry(), dialCodes.get(CountryCodes.getDeviceCountry())));
            }else{
                title.setText(key);
            }
            // The listener captures this position, and a view bound at another position gets a new
            // one. Picking the default broadcasts the device country's code, picking none
            // broadcasts an empty string, and both then finish the screen, which requires the
            // context to be an Activity.
            convertView.findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position == 2){
                        CountryCodes.sendCountryCodeBroadcast(dialCodes.get(CountryCodes
                                .getDeviceCountry()));
                    }else if(position == 3){
                        CountryCodes.sendCountryCodeBroadcast("");
                    }
                    ((Activity)CountryCodeAdapter.this.context).finish();
                }
            });
        } else {
            View sectionLayout = convertView.findViewById(R.id.layout_section);
            TextView sectionTitle = (TextView)convertView.findViewById(R.id.textView_section_title);
            // 设置分栏
            if(isSectionStart(position)) {
                sectionLayout.setVisibility(View.VISIBLE);
                sectionTitle.setText(getSectionTitle(position));
                convertView.findViewById(R.id.view_divid).setVisibility(View.GONE);
            }else {
                sectionLayout.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_divid).setVisibility(View.VISIBLE);
            }

            // The code is stored on the list_item view's tag, so the click listener reads the
            // value currently bound to that view rather than capturing one.
            convertView.findViewById(R.id.list_item).setTag(phoneCode);

            ImageView imageFlag = (ImageView) convertView.findViewById(R.id.imageView_flag);
            TextView textName = (TextView) convertView.findViewById(R.id.textView_name);
            TextView textPhone = (TextView) convertView.findViewById(R.id.textView_phone);

            // The key is used as the country of a zh Locale, which gives the country's name in
            // Chinese.
            textName.setText(new Locale("zh", key).getDisplayCountry());
            textPhone.setText(phoneCode);

            // The flag is read from assets by the lower-cased key with an @2x suffix;
            // Locale.ENGLISH keeps the lower-casing independent of the device locale. If the asset
            // cannot be opened, the stack trace is printed and the image view is left unchanged.
            final String flagPath = "Flags/" + key.toLowerCase(Locale.ENGLISH) + "@2x.png";
            try {
                InputStream inputStream = context.getAssets().open(flagPath);
                Bitmap bm = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                imageFlag.setImageBitmap(bm);
            } catch (IOException e) {
                e.printStackTrace();
            }
            convertView.findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CountryCodes.sendCountryCodeBroadcast((String)v.getTag());
                    ((Activity)CountryCodeAdapter.this.context).finish();
                }
            });
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Titles are in group order, with "#" first for the built-in group.
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A section starts at the sum of the earlier groups' sizes. With sizes 4, 3, 5, section 2
        // starts at 7, and passing groups.size() returns getCount().
        int position = 0;
        for (int i = 0; i < sectionIndex; i++) {
            CountryCodeEntry group = groups.get(i);
            int count = group.prefixes.size();
            position += count;
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Positions past the end fall back to section 0.
        int index = position;
        int ret = 0;
        for(int i = 0; i < groups.size(); i++) {
            CountryCodeEntry group = groups.get(i);
            int count = group.prefixes.size();
            if(index < count) {
                ret = i;
                break;
            }
            index -= count;
        }
        return ret;
    }

    @Override
    public int getPinnedHeaderState(int position) {

        // Gone for an empty list or a negative position, pushed up on a section's last row and
        // visible otherwise. For the last section, the next section's position equals getCount(),
        // so the very last row is also pushed up.
        if(getCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        if(position < 0) {
            return PINNED_HEADER_GONE;
        }
        final int nextSectionPosition = getPositionForSection(
                getSectionForPosition(position) + 1);
        // 分栏最后一行, 标题被推上去; 否则标题可见
        if(nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView titleView = (TextView)header.findViewById(R.id.textView_section_title);
        // The title comes from the same group walk and is empty past the end; alpha is not used.
        String title = getSectionTitle(position);
        titleView.setText(title);
    }
}
