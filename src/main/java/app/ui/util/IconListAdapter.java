/*
 * Shows OptionItem rows in a list. ArrayAdapter fills the title from each item's toString, and
 * this adapter then sets the item's icon and subtitle on the same row.
 */
package app.ui.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

public class IconListAdapter extends ArrayAdapter<OptionItem> {
    public IconListAdapter(ImagePicker whoCares, Context context, int layoutResourceId, int textViewResourceId, OptionItem[] objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final OptionItem optionItem = getItem(position);
        // A null item leaves the row exactly as ArrayAdapter built it.
        if (optionItem == null) {
            return view;
        }
        FancyImageView icon = (FancyImageView) view.findViewById(R.id.list_item_icon);
        // Rows can be recycled, so the icon's circle and background are reset before the new image
        // is set.
        icon.setCircled(false);
        icon.setBackgroundResource(0);
        icon.setImageResource(optionItem.iconRes);
        icon.setVisibility(View.VISIBLE);

        TextView subTitle = (TextView) view.findViewById(android.R.id.text2);
        subTitle.setText(optionItem.subtitleRes);
        return view;
    }
}
