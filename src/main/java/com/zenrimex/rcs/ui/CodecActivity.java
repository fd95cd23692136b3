/*
 * Shows the audio or video codecs as a draggable list with a checkbox per row, and writes the
 * enabled ones back to the profile. onCreate builds one ordered list: first the codecs the profile
 * has enabled, in its saved priority order, then every codec the call database reports as
 * supported that is not already there. Two lists are shared by the adapter, the drag callback and
 * save: codecs holds the display order and enabled holds the ticked names. Each tick change or
 * drag runs save, which rebuilds the priority order from the display order and stores it.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrimex.cmcc.app.lemon.MtcCallDb;
import com.zenrimex.rcs.settings.RcsSettings;
import com.zenrimex.rcs.ui.view.DragListView;
import com.zenrimex.uc.R;

import java.util.ArrayList;

/**
 * The audio (codec_type 0) or video (1) codecs: the enabled ones in priority order, then the
 * other supported ones. Ticking enables a codec and dragging its handle reorders; each change is
 * saved to the profile.
 */
public class CodecActivity extends Activity implements DragListView.DragListener {
    /**
     * True only when the codec_type extra is exactly 1. It selects the title, which profile list
     * is read and written, and which supported-codec table is queried.
     */
    private boolean video;
    /**
     * Display order of every row: enabled codecs first, then the remaining supported ones. Drags
     * reorder this list, and save reads priority from it.
     */
    private final ArrayList<String> codecs = new ArrayList<>();
    /**
     * Names whose checkbox is ticked. Order here does not matter, because save takes priority from
     * codecs.
     */
    private final ArrayList<String> enabled = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, so any value other than 1, including none, shows audio
        // codecs.
        video = getIntent().getIntExtra("codec_type", 0) == 1;
        setTitle(video ? R.string.codec_video : R.string.codec_audio);
        RcsSettings settings = RcsSettings.getInstance();
        enabled.addAll(video ? settings.getVideoCodecs() : settings.getAudioCodecs());
        // The enabled codecs go in first so they open the list in saved priority order; the loop
        // below only appends.
        codecs.addAll(enabled);
        int count = video ? MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount() : MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount();
        for (int i = 0; i < count; i++) {
            String codec = video ? MtcCallDb.Mtc_CallDbGetSuptVideoCodec(i) : MtcCallDb.Mtc_CallDbGetSuptAudioCodec(i);
            // The contains check keeps names unique. For example, enabled [B, A] with supported A,
            // B, C gives the rows B, A, C.
            if (!codecs.contains(codec)) {
                codecs.add(codec);
            }
        }
        setContentView(R.layout.activity_codec);
        DragListView list = (DragListView) findViewById(R.id.codec_list);
        list.setDragCallBack(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return codecs.size();
            }

            @Override
            public Object getItem(int position) {
                return codecs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.list_item_codec, parent, false);
                final String codec = codecs.get(position);
                ((TextView) v.findViewById(R.id.codec_name)).setText(codec);
                CheckBox box = (CheckBox) v.findViewById(R.id.codec_enabled);
                // Rows are recycled. The listener is cleared before setChecked, because the
                // listener left from the row's previous codec would otherwise fire, change the
                // wrong codec in enabled and save.
                box.setOnCheckedChangeListener(null);
                box.setChecked(enabled.contains(codec));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        if (checked) {
                            // This fires only on a real change from unchecked, and the checkbox
                            // starts from enabled.contains, so the name is not added twice.
                            enabled.add(codec);
                        } else {
                            enabled.remove(codec);
                        }
                        save();
                    }
                });
                return v;
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The row is removed first, and then the same object is inserted at the target index. For
        // example, [A, B, C] moved from 0 to 2 becomes [B, C, A].
        codecs.add(toPosition, codecs.remove(fromPosition));
        adapter.notifyDataSetChanged();
        save();
    }

    /** The enabled codecs go to the SDK database in list order, then the profile is saved. */
    private void save() {
        // The enabled codecs are filtered in display order. For example, codecs [A, B, C] with
        // enabled {C, A} saves [A, C], so A comes first.
        ArrayList<String> ordered = new ArrayList<>();
        for (String codec : codecs) {
            if (enabled.contains(codec)) {
                ordered.add(codec);
            }
        }
        if (video) {
            RcsSettings.getInstance().setVideoCodecs(ordered);
        } else {
            RcsSettings.getInstance().setAudioCodecs(ordered);
        }
        RcsSettings.getInstance().saveSettings();
    }
}
