/*
 * Feeds a list of call members into a list or grid widget, one row per member showing a name, a
 * status label and a picture. setMembers supplies both the list and the inflater, so it has to run
 * before the adapter is queried. getView then recycles rows through a holder kept in the row's tag
 * and fills each row from the member at that position.
 */
package com.zenrimex.rcs.call.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.uc.R;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter {

    /**
     * Caches the three child views of one row, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        ImageView ItemImage;
        TextView contact;
        TextView status;
    }

    private final Context context;
    /**
     * The caller's list itself, not a copy. getCount and getView read it on each call, and it is
     * null until setMembers runs.
     */
    private ArrayList<RcsCallMember> ms;
    private LayoutInflater m_Inflater;

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setMembers(ArrayList<RcsCallMember> ms) {
        this.ms = ms;
        // The inflater is fetched here rather than in the constructor, so getView cannot inflate
        // rows until setMembers has been called.
        m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.ms.size();
    }

    @Override
    public Object getItem(int position) {
        return this.ms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // Inflated with no parent, so the inflater does not apply layout params from the row's
            // root element.
            convertView = m_Inflater.inflate(R.layout.layout_multi_call_contact_item, null);
            holder = new ViewHolder();
            holder.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.contact = (TextView) convertView.findViewById(R.id.contact);
            holder.status = (TextView) convertView.findViewById(R.id.status);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        RcsCallMember om = this.ms.get(position);

        // A null display name falls back to the phone number, while an empty one is shown as it
        // is.
        if (om.getDisplayName() != null) {
            holder.contact.setText(om.getDisplayName());
        } else {
            holder.contact.setText(om.getPhone());
        }
        holder.status.setText(statusLabel(om.getType()));

        // A recycled row must reset its image as well, or a member without a thumbnail would keep
        // the previous member's bitmap.
        if (null == om.getThumbBitmap()) {
            holder.ItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_picture));
        } else {
            holder.ItemImage.setImageBitmap(om.getThumbBitmap());
        }
        return convertView;
    }

    private String statusLabel(int status) {
        String label;

        // Only types 4 and 7 get their own strings. Type 0 and every other value show
        // multi_pending.
        switch (status) {
            case 4:
                label = context.getString(R.string.multi_connect);
                break;
            case 0:
                label = context.getString(R.string.multi_pending);
                break;
            case 7:
                label = context.getString(R.string.multi_disconnect);
                break;
            default:
                label = context.getString(R.string.multi_pending);
                break;

        }
        return label;
    }
}
