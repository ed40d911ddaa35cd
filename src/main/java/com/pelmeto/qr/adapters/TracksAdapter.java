/*
 * Feeds MainActivity's RecyclerView from a list of TrackRow items and gives juz, surah, page and
 * empty rows each their own layout and holder. getItemViewType returns the row's cellType(),
 * onCreateViewHolder maps that to a holder, and onBindViewHolder first fills the views shared by
 * track rows. It then fills the fields of the specific holder class, found by instanceof. The play
 * area and intro button call back into the static MainActivity, with the play area passing the
 * bound position as a string.
 */
package com.pelmeto.qr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.MainActivity;
import com.pelmeto.qr.R;
import com.pelmeto.qr.classes.Language;
import com.pelmeto.qr.classes.TrackRow;
import com.pelmeto.qr.utils.DateTimeUtil;

import java.util.List;

public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {
    private List<TrackRow> mDataset;
    /**
     * Static so the static ViewHolder's listeners can call the activity. It is shared by every
     * TracksAdapter, and the newest constructor call sets it.
     */
    private static MainActivity mainActivity;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public  TextView lang, lastPlayed, duration, playCount;
        public LinearLayout playButton;
        public Button showIntroButton;

        /**
         * Each lookup yields null when the layout for this row type has no view with that id. The
         * subclasses look up their own extra views after this constructor runs.
         */
        public ViewHolder(View v) {
            super(v);
            lang = (TextView) v.findViewById(R.id.lang);
            lastPlayed = (TextView) v.findViewById(R.id.lastPlayed);
            duration = (TextView) v.findViewById(R.id.duration);
            playCount = (TextView) v.findViewById(R.id.playcount);
            playButton = (LinearLayout) v.findViewById(R.id.load_to_play);
            showIntroButton = (Button) v.findViewById(R.id.show_intro);
            if (playButton != null) {
                // Reads the tag at click time, so the position passed to play_pause_table is
                // whatever the last bind stored; a tag of 7 sends "7".
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainActivity.play_pause_table(playButton.getTag().toString());
                    }
                });
            }
            if (showIntroButton != null) {
                // The intro button carries no row data and just asks the activity to show its
                // intro.
                showIntroButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainActivity.showIntro();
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
    class PageViewHolder extends ViewHolder {
        /**
         * Only the page layout holds these three views, and they are filled by the PageViewHolder
         * branch of onBindViewHolder.
         */
        public TextView page, surahs, ayahs;
        public PageViewHolder(View v) {
            super(v);
            page = (TextView) v.findViewById(R.id.page);
            surahs = (TextView) v.findViewById(R.id.surahs);
            ayahs = (TextView) v.findViewById(R.id.ayahs);
        }
    }
    class SurahViewHolder extends ViewHolder {
        public TextView surah;
        public SurahViewHolder(View v) {
            super(v);
            surah = (TextView) v.findViewById(R.id.surah);
        }
    }
    class JuzViewHolder extends ViewHolder {
        /**
         * Holds the juz label and its surah names, filled by the JuzViewHolder branch of binding.
         */
        public TextView juz, surahs;
        public JuzViewHolder(View v) {
            super(v);
            juz = (TextView) v.findViewById(R.id.juz);
            surahs = (TextView) v.findViewById(R.id.surahs);
        }
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public TracksAdapter(List<TrackRow> myDataset, MainActivity activity) {
        mDataset = myDataset;
        mainActivity = activity;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public TracksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        ViewHolder vh;
        View v;
        // Types 0, juz, surah, page and empty each map to their own layout and holder class. The
        // CELLTYPE constants must all differ from 0 and from one another, or the switch would not
        // compile.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_header_row, parent, false);
                // The header is inflated but hidden, so it takes no room in the list.
                v.setVisibility(View.GONE);
                vh = new ViewHolder(v);
                break;
            case TrackRow.CELLTYPE_JUZ:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_juz, parent, false);
                vh = new JuzViewHolder(v);
                break;
            case TrackRow.CELLTYPE_SURAH:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah, parent, false);
                vh = new SurahViewHolder(v);
                break;
            case TrackRow.CELLTYPE_PAGE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_page, parent, false);
                vh = new PageViewHolder(v);
                break;
            case TrackRow.CELLTYPE_EMPTY:
                 v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_empty, parent, false);
                vh = new EmptyViewHolder(v);
                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).cellType();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TracksAdapter.ViewHolder holder, int pos) {
        // Shared track fields are bound for every holder except the header and empty classes.
        // lastPlayed and duration are set only when the row has a value.
        if (!(holder instanceof HeaderViewHolder)&& !(holder instanceof EmptyViewHolder)) {
            if (mDataset.get(pos).last_play != null)
                holder.lastPlayed.setText(DateTimeUtil.getDateStringFromUTCTime(mDataset.get(pos).last_play, mainActivity.getApplicationContext()));
            if (mDataset.get(pos).duration != null)
                holder.duration.setText(mDataset.get(pos).duration + mainActivity.getResources().getString(R.string.break_duration));
            if (holder.playCount != null)
                holder.playCount.setText(Integer.toString(mDataset.get(pos).play_count) + " " + mainActivity.getResources().getString(R.string.times_break_played));
            if (holder.playButton != null) {
                // The position stored here is what the play listener reads back on click.
                holder.playButton.setTag(pos);
            }
            if (holder.lang != null){
                holder.lang.setText(Language.getTextid(mDataset.get(pos).language_id));
            }
        }
        // The remaining fields depend on the holder's class, chosen in onCreateViewHolder from the
        // row's cell type.
        if (holder instanceof JuzViewHolder) {
            JuzViewHolder juzHolder = (JuzViewHolder) holder;
            // Formats the nth_juz resource with the row's juz_id.
            juzHolder.juz.setText(String.format(mainActivity.getResources().getString(R.string.nth_juz), mDataset.get(pos).juz_id));
            juzHolder.surahs.setText(mDataset.get(pos).surah_names);
        } else if (holder instanceof SurahViewHolder) {
            SurahViewHolder surahHolder = (SurahViewHolder) holder;
            surahHolder.surah.setText(mDataset.get(pos).surah_names);
        } else if (holder instanceof PageViewHolder) {
            PageViewHolder pageHolder = (PageViewHolder) holder;
            // The shown page number is page_id minus 2; a page_id of 3 is formatted into nth_page
            // as 1.
            pageHolder.page.setText(String.format(mainActivity.getResources().getString(R.string.nth_page), mDataset.get(pos).page_id - 2));
            if (mDataset.get(pos).surah_names != null)
                pageHolder.surahs.setText(mDataset.get(pos).surah_names);
            if (mDataset.get(pos).ayahs != null)
                pageHolder.ayahs.setText(mDataset.get(pos).ayahs + mainActivity.getResources().getString(R.string.nth_ayahs));
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            // The empty row shows the message carried by its own TrackRow.
            String text = mDataset.get(pos).emptyCellMessage;
            emptyHolder.emptyText.setText(text);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
