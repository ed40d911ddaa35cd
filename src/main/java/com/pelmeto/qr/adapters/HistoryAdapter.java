/*
 * Feeds a RecyclerView from a list of TrackRow items for HistoryActivity. It follows the same flow
 * as the files list: cellType() picks a layout and holder, and binding fills the views that exist
 * in that layout. Juz, surah and page rows all use row_history and add a last-played time
 * formatted by DateTimeUtil. Type 0 gives a hidden header, and every other type gets the
 * empty-message layout. The delete button sends the bound position to deleteTrackHistory.
 */
package com.pelmeto.qr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.HistoryActivity;
import com.pelmeto.qr.R;
import com.pelmeto.qr.classes.Language;
import com.pelmeto.qr.classes.TrackRow;
import com.pelmeto.qr.utils.DateTimeUtil;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private List<TrackRow> mDataset;
    /**
     * Static so the static ViewHolder's listener can reach it. It is shared by every
     * HistoryAdapter, and the latest constructor call sets it.
     */
    private static HistoryActivity historyActivity;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView duration, lastPlayed, language, track;
        public Button deleteButton;

        /**
         * Any of these lookups returns null when the inflated layout has no view with that id.
         * Binding therefore checks each view before setting it.
         */
        public ViewHolder(View v) {
            super(v);
            lastPlayed = (TextView) v.findViewById(R.id.lastPlayed);
            duration = (TextView) v.findViewById(R.id.duration);
            language = (TextView) v.findViewById(R.id.language);
            track = (TextView) v.findViewById(R.id.track);
            deleteButton = (Button) v.findViewById(R.id.delete);
            if (deleteButton != null) {
                // The tag is read when the click happens, so the position passed on is the one
                // stored by the most recent bind of this holder.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        historyActivity.deleteTrackHistory(deleteButton.getTag().toString());
                    }
                });
            }
        }
    }
    class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }
    class EmptyViewHolder extends ViewHolder {
        public TextView emptyText;

        public EmptyViewHolder(View v) {
            super(v);
            emptyText = (TextView) v.findViewById(R.id.emptyText);
        }
    }
    class HistoryViewHolder extends ViewHolder {
        public TextView juz, surahs;

        public HistoryViewHolder(View v) {
            super(v);
        }
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public HistoryAdapter(List<TrackRow> myDataset, HistoryActivity activity) {
        mDataset = myDataset;
        // Assigns the static field through this, so it changes the value seen by every instance.
        this.historyActivity = activity;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        ViewHolder vh;
        View v;
        // The case values come from getItemViewType. The three CELLTYPE constants differ from 0,
        // since duplicate case labels would not compile.
        switch(viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_header_row, parent, false);
                // The header view is kept but hidden with GONE, so it occupies no space.
                v.setVisibility(View.GONE);
                vh = new ViewHolder(v);
                break;
            case TrackRow.CELLTYPE_JUZ:
            case TrackRow.CELLTYPE_SURAH:
            case TrackRow.CELLTYPE_PAGE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_history, parent, false);
                vh = new HistoryViewHolder(v);
                break;
            // Every type other than 0 and the three track types, including any empty marker, gets
            // the empty-message row.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_empty, parent, false);
                vh = new EmptyViewHolder(v);
        }
        return vh;
    }


    @Override
    public int getItemViewType(int position) {
        return this.mDataset.get(position).cellType();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(HistoryAdapter.ViewHolder holder, int pos) {
        if (!(holder instanceof HeaderViewHolder)) {
            if (holder.duration != null) {
                // Appends the break_duration string resource to the row's duration text.
                holder.duration.setText(this.mDataset.get(pos).duration + historyActivity.getResources().getString(R.string.break_duration));
            }
            if (holder.language != null) {
                holder.language.setText(Language.getTextid(this.mDataset.get(pos).language_id));
            }
            if (holder.track != null) {
                holder.track.setText(this.mDataset.get(pos).track);
            }

            // Nothing is set when last_play is null. Otherwise the UTC time is turned into a date
            // string, using the application context, and followed by the break_last_played
            // resource.
            if (holder.lastPlayed != null && this.mDataset.get(pos).last_play != null)
                holder.lastPlayed.setText(DateTimeUtil.getDateStringFromUTCTime(this.mDataset.get(pos).last_play, historyActivity.getApplicationContext()) + historyActivity.getResources().getString(R.string.break_last_played));


            if (holder.deleteButton != null) {
                // The position stored here is what the delete listener turns into a string on
                // click.
                holder.deleteButton.setTag(pos);
            }
        }
        // The empty row shows the message that the activity built for it.
        if (holder instanceof EmptyViewHolder)
            ((EmptyViewHolder) holder).emptyText.setText(this.mDataset.get(pos).emptyCellMessage);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
