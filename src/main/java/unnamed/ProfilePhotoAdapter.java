/*
 * Supplies a ViewPager page for each photo URL and offers a static loader that the profile grid
 * also uses. Each page is a new full-size ImageView that starts a Volley image request on
 * AppController's queue, and destroyItem removes that view from the container. The loader ties
 * each view to its latest URL through the view tag, so responses arriving out of order cannot
 * overwrite a newer image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorvivia.swiperight.AppController;

import java.util.List;

/**
 * Pages through a profile's photos, one center-cropped ImageView per photo URL.
 */
public class ProfilePhotoAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> photos;

    public ProfilePhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Loads the URL through the app's Volley queue and shows the bitmap. The URL is kept as the
     * view's tag, so a late response for a view that has since been given another URL is dropped.
     * On error the view is left as it is.
     */
    public static void loadPhoto(final String url, final ImageView view) {
        // Set before the request is queued, so any response is compared against the most recent
        // URL given to this view.
        view.setTag(url);
        // Maximum width and height of 0 ask Volley for no downscaling. RGB_565 takes two bytes per
        // pixel instead of four and drops alpha.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Example: a recycled grid cell asks for photo A, then for B. If A's response
                // arrives last, the tag is B and A's bitmap is discarded.
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Leave the view as it is.
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, since instantiateItem returns that view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadPhoto(photos.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
