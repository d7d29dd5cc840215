/*
 * Builds list rows for Boost items through a static row builder that FreeLikeAdapter also calls,
 * so both lists share one layout. getView chooses the price text by checking the item's sku
 * against the purchased skus held in the UserData singleton, then passes every string to row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Model.Boost;
import com.dorvivia.swiperight.Utils.UserData;

import java.util.ArrayList;

/**
 * Rows for the boosts on sale. A boost whose sku was bought shows "Purchased" instead of its price.
 */
public class BoostItemAdapter extends ArrayAdapter<Boost> {

    public BoostItemAdapter(Context context, ArrayList<Boost> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Boost item = getItem(position);
        return row(convertView, parent, item.name, item.description, item.badge,
                UserData.getInstance().purchasedSkus.contains(item.sku) ? "Purchased" : item.price);
    }

    /**
     * A row of the Boosts tab: name, description, the badge when there is one, and the price.
     */
    static View row(View convertView, ViewGroup parent, String name, String description, String badge, String price) {
        // Reuses a recycled row when the list supplies one. Every field is set again below, so no
        // text from the row's previous item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_boost, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.item_description)).setText(description);
        ((TextView) convertView.findViewById(R.id.item_badge)).setText(badge);
        // A null badge hides the badge view with GONE, so a recycled row that had a badge neither
        // keeps its old text nor its space.
        convertView.findViewById(R.id.item_badge).setVisibility(badge != null ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.item_price)).setText(price);
        return convertView;
    }
}
