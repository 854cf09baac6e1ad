/*
 * Adapts a list of AudioModel to one text row per item showing its name. Tapping a row writes its
 * index into the shared MusicPlayerManager and then posts event 400030 with that audio, so the
 * playlist state and the bus event always agree on which item was chosen.
 */
package com.velnelor.xinyu.support.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelor.xinyu.model.AudioModel;
import com.velnelor.xinyu.result.EventTracker;
import com.velnelor.xinyu.support.player.MusicPlayerManager;

import java.util.List;

/**
 * One row a name; a tap makes that audio current and asks the service to play it.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is kept as passed in, so changes made to it elsewhere show after
     * notifyDataSetChanged.
     */
    private final List<AudioModel> audios;

    public PlaylistAdapter(Context context, List<AudioModel> audios) {
        this.context = context;
        this.audios = audios;
    }

    @Override
    public int getCount() {
        return audios.size();
    }

    @Override
    public Object getItem(int position) {
        return audios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated from the platform's single-line
        // list item, whose root is a TextView, which the cast relies on.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        row.setText(audios.get(position).getName());
        // The listener is set again on every bind so that a recycled row answers for its new
        // position and not the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayerManager.getInstance().setCurrentIndex(position);
                EventTracker.track(400030, audios.get(position));
            }
        });
        return row;
    }
}
