/*
 * Feeds a RecyclerView from a list of TrackRow items for FilesActivity. Each row's cellType()
 * becomes its view type, which picks a layout and holder, and the holder's views are then filled
 * from the row. Juz, surah and page rows share the row_files layout and also show a file size.
 * Type 0 gives a hidden header row, and every other type gets the empty-message layout. The delete
 * button hands the bound position back to the activity through deleteTrackFiles.
 */
package com.pelmeto.qr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.FilesActivity;
import com.pelmeto.qr.R;
import com.pelmeto.qr.classes.Language;
import com.pelmeto.qr.classes.TrackRow;

import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
    /**
     * The adapter keeps this reference and reads it on every count, type and bind call.
     */
    private List<TrackRow> mDataset;
    /**
     * Static so the static ViewHolder's click listener can reach it. It is shared by every
     * FilesAdapter, and each constructor call replaces it.
     */
    private static FilesActivity filesActivity;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView duration, language, track;
        public Button deleteButton;

        /**
         * Every view is looked up by id and is null when the inflated layout lacks that id, which
         * is why binding checks each one before use.
         */
        public ViewHolder(View v) {
            super(v);
            duration = (TextView) v.findViewById(R.id.duration);
            language = (TextView) v.findViewById(R.id.language);
            track = (TextView) v.findViewById(R.id.track);
            deleteButton = (Button) v.findViewById(R.id.delete);
            if (deleteButton != null) {
                // The listener is attached once per holder but reads the tag at click time, so it
                // acts on the position stored by the latest bind; a tag of 3 sends "3".
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filesActivity.deleteTrackFiles(deleteButton.getTag().toString());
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
    class FilesViewHolder extends ViewHolder {
        public TextView filesize;

        public FilesViewHolder(View v) {
            super(v);
            filesize = (TextView) v.findViewById(R.id.filesize);
        }
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public FilesAdapter(List<TrackRow> myDataset, FilesActivity activity) {
        mDataset = myDataset;
        filesActivity = activity;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        ViewHolder vh;
        View v;
        // viewType comes from getItemViewType, that is, the row's cellType(). None of the three
        // CELLTYPE constants can equal the literal 0, or this switch would not compile.
        switch(viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_header_row, parent, false);
                // The header row is inflated but set to GONE, so it takes no space in the list.
                v.setVisibility(View.GONE);
                vh = new ViewHolder(v);
                break;
            case TrackRow.CELLTYPE_JUZ:
            case TrackRow.CELLTYPE_SURAH:
            case TrackRow.CELLTYPE_PAGE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_files, parent, false);
                vh = new FilesViewHolder(v);
                break;
            // Any type other than 0 and the three track types falls through to here. Its holder is
            // an EmptyViewHolder, which onBindViewHolder fills with the row's message.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_empty, parent, false);
                vh = new EmptyViewHolder(v);
        }
        return vh;
    }


    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).cellType();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(FilesAdapter.ViewHolder holder, int pos) {
        if (!(holder instanceof HeaderViewHolder)) {
            if (holder.duration != null) {
                // The row's duration is followed by the break_duration string resource.
                holder.duration.setText(mDataset.get(pos).duration + filesActivity.getResources().getString(R.string.break_duration));
            }
            if (holder.language != null) {
                holder.language.setText(Language.getTextid(mDataset.get(pos).language_id));
            }
            if (holder.track != null) {
                holder.track.setText(mDataset.get(pos).track);
            }
            if (holder.deleteButton != null) {
                // Stores the position for the delete listener to read back when clicked.
                holder.deleteButton.setTag(pos);
            }
        }
        if (holder instanceof FilesViewHolder) {
            FilesViewHolder filesholder = (FilesViewHolder) holder;
            if (filesholder.filesize != null) {
                // fileSize is a string holding a byte count. Integer division gives whole KB, so
                // "5242880" becomes 5120. Null or non-numeric text makes parseInt throw, which
                // leaves size at 0 and shows "0KB".
                int size = 0;
                try {
                    size = Integer.parseInt(mDataset.get(pos).fileSize);
                    size = size / 1024;
                } catch (NumberFormatException nfe) {
                }
                String fsize = "";
                // Only sizes above 1024 KB switch to MB with one decimal, using the default
                // locale: 5120 shows "5.0MB", while exactly 1024 stays "1024KB".
                if (size > 1024) {
                    fsize = String.format("%.1f", size / 1024f) + "MB";
                } else {
                    fsize = size + "KB";
                }
                filesholder.filesize.setText(fsize + filesActivity.getResources().getString(R.string.break_size));
            }
        }
        // The empty row shows the message that the activity built for it.
        if (holder instanceof EmptyViewHolder)
            ((EmptyViewHolder) holder).emptyText.setText(mDataset.get(pos).emptyCellMessage);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
