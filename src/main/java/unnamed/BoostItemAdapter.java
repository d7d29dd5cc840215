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
    private final LayoutInflater inflater;

    public BoostItemAdapter(Context context, ArrayList<Boost> items) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_boost, parent, false);
        }
        Boost item = getItem(position);

        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.item_description)).setText(item.description);

        TextView badge = (TextView) convertView.findViewById(R.id.item_badge);
        if (item.badge != null) {
            badge.setText(item.badge);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        TextView price = (TextView) convertView.findViewById(R.id.item_price);
        if (UserData.getInstance().purchasedSkus.contains(item.sku)) {
            price.setText("Purchased");
        } else {
            price.setText(item.price);
        }

        return convertView;
    }
}
