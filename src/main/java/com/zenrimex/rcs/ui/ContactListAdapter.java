/*
 * Feeds a pinned-header contact list from ContactCache. notifyDataSetChanged copies the current
 * contacts, section titles and section counts into a SectionCountIndexer, and every later call
 * reads that copy. The rows are the contacts followed by one trailing row that shows how many
 * contacts there are, worded for search or normal mode. The indexer drives both the inline section
 * badges drawn in getView and the pinned header state that PinnedHeaderListView asks for while
 * scrolling, which onScroll forwards. When the cache is empty, or its title and count arrays
 * differ in length, the indexer is null and the section queries answer -1.
 */
package com.zenrimex.rcs.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactCache.ContactItem;
import com.zenrimex.rcs.ui.model.ContactRowHolder;
import com.zenrimex.rcs.ui.view.SectionCountIndexer;
import com.zenrimex.rcs.ui.view.PinnedHeaderListView;
import com.zenrimex.uc.R;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
        , SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    private final Context context;

    /**
     * Set in notifyDataSetChanged and null until the first call, so getCount reports 0 before
     * then.
     */
    private List<ContactItem> contacts;
    /**
     * Null when there are no contacts or the cache arrays are missing or mismatched; the
     * SectionIndexer methods below fall back on that.
     */
    private SectionCountIndexer alphabetIndexer;
    /**
     * Read only when rows are bound, so a change shows after the next redraw. In search mode the
     * section badges and the pinned header are hidden and the count row uses the "found" strings.
     */
    private boolean searchMode = false;

    public ContactListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {

        // The data is reloaded here before listeners are told, so the list only sees new cache
        // contents through this call.
        contacts = ContactCache.getContacts();
        if (contacts != null && contacts.size() > 0) {
            String indexTitle[] = ContactCache.getIndexTitles();
            int indexPosition[] = ContactCache.getIndexCounts();
            if (indexTitle != null && indexPosition != null && indexTitle.length == indexPosition.length) {
                String sections[] = new String[indexTitle.length];
                int counts[] = new int[indexTitle.length];

                counts[0] = 3;
                // Walks from the last section down, writes "#" back into any empty title, then
                // copies each title and count one to one.
                for (int i = indexTitle.length; --i >= 0;) {
                    if (TextUtils.isEmpty(indexTitle[i])) {
                        indexTitle[i] = "#";
                    }
                    sections[i] = indexTitle[i];
                    counts[i] = indexPosition[i];
                }

                alphabetIndexer = new SectionCountIndexer(sections, counts);
            } else {
                alphabetIndexer = null;
            }
        } else {
            alphabetIndexer = null;
        }
        // Listeners are notified only after the indexer is rebuilt, so redrawn rows see sections
        // that match the new contacts.
        super.notifyDataSetChanged();
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getCount() {
        // Adds one row for the count footer. With 5 contacts there are 6 rows: positions 0 to 4
        // are contacts and 5 is the footer. With no contacts there are no rows, footer included.
        return contacts != null && contacts.size() != 0
                ? contacts.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The footer position and negative positions yield null, and getView then skips contact
        // binding.
        return position < 0 || position == getCount() - 1 ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a contact row and 1 the footer row, matching the two view types.
        return position < 0 ? position : position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ContactRowHolder holder;

        // Only a contact row is reused, recognised by its root id; its holder is stored on the
        // inner layout_contact view.
        if (view != null && view.getId() == R.id.list_item_contact) {
            holder = (ContactRowHolder)view.findViewById(R.id.layout_contact).getTag();
        } else {
            holder = new ContactRowHolder();
            if (getItemViewType(position) != 0) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_contacts_count, parent, false);
                int ids;
                // getCount() above 2 means at least two contacts, so the plural string is chosen;
                // one contact gives getCount() 2 and the singular string. The format receives the
                // contact count and the app name.
                if (getCount() > 2) {
                    ids = searchMode ? R.string.contact_fragment_n_contacts_found
                            : R.string.contact_fragment_n_contacts;
                } else {
                    ids = searchMode ? R.string.contact_fragment_n_contact_found
                            : R.string.contact_fragment_n_contact;
                }
                ((TextView) view.findViewById(R.id.contact_item_count_text))
                        .setText(
                                String.format(
                                        context.getResources().getString(ids),
                                        getCount() == 0 ? 0 : getCount() - 1,
                                        context.getResources().getString(R.string.app_name)));

                view.setTag(holder);
                // The footer returns here without any contact binding.
                return view;
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_contact, parent, false);

                holder.nameView = (TextView) view.findViewById(R.id.contact_item_name);
                holder.badge = (View)view.findViewById(R.id.layout_section);
                holder.container = (View) view.findViewById(R.id.list_divider);
            }
        }

        ContactItem item = (ContactItem)getItem(position);
        // Rows with no item or a non-positive id keep whatever the holder showed before.
        if (item != null && item.getId() > 0) {
            holder.contactId = item.getId();
            holder.nameView.setText(item.getDisplayName());
            holder.phoneNumber = item.getLookupUri().toString();
            updateSectionHeader(holder, position);
        }
        view.setTag(holder);
        view.findViewById(R.id.layout_contact).setTag(holder);
        return view;
    }

    /**
     * Shows the badge on the first row of each section and sets the divider. Example with sections
     * starting at 0 and 3 and five contacts (getCount 6): row 0 shows the badge and hides the
     * divider, row 1 shows the divider, row 2 is 3-1 and not the final contact 4 so it hides the
     * divider, row 3 shows the badge, and row 4 shows the divider.
     */
    private void updateSectionHeader(ContactRowHolder holder, int position) {
        if (searchMode) {
            hideSectionHeader(holder);
        } else {
            final int section = getSectionForPosition(position);

            if (getPositionForSection(section) == position) {
                String title = (String) getSections()[section];
                TextView titleView = (TextView) holder.badge
                        .findViewById(R.id.textView_section_title);
                titleView.setText(title);
                holder.badge.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
            } else {
                hideSectionHeader(holder);
            }

            int lastPosition = getPositionForSection(section + 1) - 1;
            if (lastPosition == position && position != (getCount() - 2)) {
                holder.container.setVisibility(View.GONE);
            } else if (getPositionForSection(section) != position) {
                holder.container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also shows the divider, which a badge row hides, so a reused row view gets it back.
     */
    private void hideSectionHeader(ContactRowHolder holder) {
        holder.badge.setVisibility(View.GONE);
        holder.container.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPinnedHeaderState(int position) {

        // Search mode and an empty list hide the header.
        if (getCount() <= 0 || searchMode) {
            return PINNED_HEADER_GONE;
        }

        final int nextSectionPosition = getPositionForSection(
                getSectionForPosition(position) + 1);
        // The last row of a section pushes the header up; inside a section it is visible.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The alpha argument is not used; the title is set only when the position maps to a
        // section.
        TextView titleView = (TextView)header.findViewById(R.id.textView_section_title);
        int section = getSectionForPosition(position);
        if (section != -1) {
            titleView.setText((CharSequence) getSections()[section]);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Keeps the pinned header in step with the first visible row; other list types are
        // ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public Object[] getSections() {

        // Without an indexer the result is a single blank section.
        String sections[] = {" "};
        if (alphabetIndexer == null) {
            return sections;
        } else {
            return alphabetIndexer.getSections();
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 when there is no indexer; getPinnedHeaderState reads -1 as no next section.
        return alphabetIndexer == null ? -1 : alphabetIndexer
                .getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return alphabetIndexer == null ? -1 : alphabetIndexer
                .getSectionForPosition(position);
    }
}
