/*
 * Backs a grid of profile cells directly on the LinkedList it is given, without copying, so
 * changes to that list appear once the adapter is notified. Each cell keeps a ViewHolder in its
 * tag, loads the profile's first photo through ProfilePhotoAdapter.loadPhoto and shows a like or
 * pass stamp. Tapping the stamp of an unprocessed profile flips its shouldLike flag, redraws the
 * grid and has ProfileListFragment refresh its like button.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Fragment.ProfileListFragment;
import com.dorvivia.swiperight.Model.Profile;

import java.util.LinkedList;

/**
 * Grid cells over a live list of profiles; position is the index in that list. The like/pass mark
 * of a profile not yet processed toggles shouldLike when tapped.
 */
public class ProfileAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * getCount and getView read this list live, so whoever changes it must call
     * notifyDataSetChanged afterwards.
     */
    private final LinkedList<Profile> profiles;

    /**
     * Shared by every unprocessed cell. The mark's tag holds the profile it currently shows.
     */
    private final View.OnClickListener markClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getView sets this tag on every bind, so a recycled mark view always refers to the
            // profile it currently shows.
            Profile profile = (Profile) view.getTag();
            profile.shouldLike = !profile.shouldLike;
            // Redraws the cells first, so the stamp image follows the new flag before the fragment
            // updates its button.
            notifyDataSetChanged();
            ProfileListFragment.updateLikeButton();
        }
    };

    public ProfileAdapter(Context context, LinkedList<Profile> profiles) {
        this.inflater = LayoutInflater.from(context);
        this.profiles = profiles;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Profile getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when profiles are added to or removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_profile, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.profile_photo);
            holder.name = (TextView) convertView.findViewById(R.id.profile_name);
            holder.mark = (ImageView) convertView.findViewById(R.id.profile_mark);
            holder.likesYou = (TextView) convertView.findViewById(R.id.profile_likes_you);
            // Keeps the clickable mark from taking focus, so the grid can still deliver item
            // clicks for the rest of the cell.
            holder.mark.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Profile profile = profiles.get(position);
        holder.name.setText(profile.getNameAndAge());

        // A recycled cell keeps its bitmap while it shows the same photo.
        String url = profile.photos.get(0);
        // loadPhoto stores the URL as the view's tag. A different URL means a different photo, so
        // the old bitmap is cleared first and the previous profile's image does not show while the
        // request runs.
        if (!url.equals(holder.photo.getTag())) {
            holder.photo.setImageDrawable(null);
            ProfilePhotoAdapter.loadPhoto(url, holder.photo);
        }

        holder.mark.setImageResource(profile.shouldLike ? R.drawable.like_stamp : R.drawable.pass_stamp);
        holder.mark.setTag(profile);
        // Processed (history) profiles get no listener, so a tap on the mark opens the profile.
        holder.mark.setOnClickListener(profile.processed ? null : markClickListener);
        // setOnClickListener makes a view clickable even when the listener is null, so this call
        // is what lets a tap on a processed profile's mark reach the grid item.
        holder.mark.setClickable(!profile.processed);

        // Shown only when recipLike is true. GONE also frees the space in recycled cells.
        holder.likesYou.setVisibility(profile.recipLike ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Child views of one cell, stored in the cell's tag so that findViewById runs only when the
     * cell is inflated.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        ImageView mark;
        TextView likesYou;
    }
}
