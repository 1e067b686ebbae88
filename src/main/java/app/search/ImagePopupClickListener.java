package app.search;

import android.content.Context;
import android.view.View;

import com.zallavia.app.widgets.FancyImageView;

/**
 * This class handles opening the image popup whenever the associated image is clicked
 * 
 */
public final class ImagePopupClickListener implements View.OnClickListener {
    public final Context context;
    public final String[] items;
	public final FancyImageView imageView;
	
	/**
	 * Create a new ImagePopupClickListener.
	 * 
	 * @param context the context to use to create new views
	 * @param items the images to show in the viewer
	 * @param imageView the image view associated with the click listener
	 */
	public ImagePopupClickListener(Context context, String[] items, FancyImageView imageView) {
		this.context = context;
		this.items = items;
		this.imageView = imageView;
		
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

        ImageViewerDialog dialog = new ImageViewerDialog(context);
        // The viewer always opens on the first image.
        dialog.showImages(items, 0, new ImageViewerDialog.PageListener() {
            
            @Override
            public int[] getSourceRect(int index) {
                // The same rectangle is returned for every index, as left, top, right, bottom in
                // screen pixels. A view at (40,100) sized 200x150 gives {40,100,240,250}.
                int[] loc = new int[2];
                imageView.getLocationOnScreen(loc);
                
                int[] coords = new int[4];
                coords[0] = loc[0];
                coords[1] = loc[1];
                coords[2] = loc[0] + imageView.getWidth();
                coords[3] = loc[1] + imageView.getHeight();
                
                return coords;
            }
            
            @Override
            public void setPageLoaded(int i, boolean sourceLoaded) {
                // The thumbnail stays hidden only while the viewer reports its source image
                // loaded.
                imageView.setImageHidden(sourceLoaded);
            }
            
            @Override
            public boolean canNavigate() {
                // Paging between images is always allowed.
                return true;
            }
        });
	}
}
