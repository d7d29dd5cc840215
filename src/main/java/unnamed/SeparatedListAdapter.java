/*
 * Flattens a list of section adapters into one ListView adapter and puts a header row before each
 * section's rows. locate maps a flat position to a section index and an index inside that section,
 * and getItem, getItemViewType and getView all go through it. One shared observer forwards changes
 * from any section, so the whole list redraws. The fixed view type count allows two sections.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appfactory.swipely.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins up to two adapters into one list, each under a header row. View types: 0 for headers, 1
 * for the first section's rows, 2 for the second section's rows. A change in a section adapter
 * refreshes this adapter too.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> titles = new ArrayList<>();
    /**
     * Kept index-aligned with titles, because addSection always appends to both.
     */
    private final List<Adapter> sections = new ArrayList<>();

    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public SeparatedListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addSection(String title, Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections) {
            // Adds one row per section for its header. For example, sections of 3 and 2 items give
            // 7 rows.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /**
     * The section of a list position and the row in that section, -1 for the section's header.
     */
    private int[] locate(int position) {
        int section = 0;
        // In a section of n items, local positions 0 to n are the header and its rows, so a
        // position above n belongs to a later section. With sizes 3 and 2, position 5 drops the 4
        // rows of section 0 and becomes 1 in section 1, that is, row 0. Position 4 becomes 0
        // there, which is section 1's header.
        while (position > sections.get(section).getCount()) {
            position -= sections.get(section).getCount() + 1;
            section++;
        }
        // Subtracting one removes the header, so -1 marks the header itself.
        return new int[]{section, position - 1};
    }

    /**
     * The header title for a header row, else the section adapter's item.
     */
    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at three: type 0 for headers, and the section index plus one for rows, which
        // covers two sections.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? 0 : at[0] + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position, so header rows
        // cannot be selected or clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            // Row views come from the section's own adapter. The convertView fits that adapter
            // because the ListView recycles views only within the same view type.
            return sections.get(at[0]).getView(at[1], convertView, parent);
        }
        // Only a header view reaches this point as convertView, since type 0 views are recycled
        // among headers alone.
        TextView header = (TextView) convertView;
        if (header == null) {
            header = (TextView) inflater.inflate(R.layout.list_header, parent, false);
        }
        header.setText(titles.get(at[0]));
        return header;
    }
}
