/*
 * Shows free-like offers through BoostItemAdapter.row, with no badge. The right-hand text comes
 * from a boolean in UserData's preferences under the item's key: for example, an item with amount
 * 50 whose key is unset or false shows "+50 likes".
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorvivia.swiperight.Model.FreeLikeItem;
import com.dorvivia.swiperight.Utils.UserData;

import java.util.List;

/**
 * Rows for the free-like offers, in the boost row layout. An offer whose preference key is true
 * shows "Done" instead of its amount.
 */
public class FreeLikeAdapter extends ArrayAdapter<FreeLikeItem> {

    public FreeLikeAdapter(Context context, List<FreeLikeItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeLikeItem item = getItem(position);
        // Passing null as the badge makes row hide the badge view for every offer.
        return BoostItemAdapter.row(convertView, parent, item.name, item.description, null,
                UserData.getInstance().mPrefs.getBoolean(item.sharedPrefKey, false) ? "Done" : "+" + item.amount + " likes");
    }
}
