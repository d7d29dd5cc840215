package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Model.FreeLikeItem;
import com.dorvivia.swiperight.Utils.UserData;

import java.util.List;

/**
 * Rows for the free-like offers, in the boost row layout. An offer whose preference key is true
 * shows "Done" instead of its amount.
 */
public class FreeLikeAdapter extends ArrayAdapter<FreeLikeItem> {
    private final LayoutInflater inflater;

    public FreeLikeAdapter(Context context, List<FreeLikeItem> items) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_boost, parent, false);
        }
        FreeLikeItem item = getItem(position);

        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.item_description)).setText(item.description);
        convertView.findViewById(R.id.item_badge).setVisibility(View.GONE);

        TextView amount = (TextView) convertView.findViewById(R.id.item_price);
        if (UserData.getInstance().mPrefs.getBoolean(item.sharedPrefKey, false)) {
            amount.setText("Done");
        } else {
            amount.setText("+" + item.amount + " likes");
        }

        return convertView;
    }
}
