/*
 * Renders each row, in both the closed and the drop-down list, as a label with a colour swatch and
 * a check mark shown for selected values. The swatch fill comes from looking up the row's value in
 * a name-to-hex map that is built once into the static LookupTable.entries, unless that field is
 * already set.
 */
package com.zallavia.app.widgets;

import app.core.lib.api.ApiClient;
import app.ui.util.LookupTable;
import app.ui.util.DeviceUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.util.HashMap;

public class ColorArrayAdapter extends ApiListViewAdapter<String> {

	public ColorArrayAdapter(Context ctx, ApiClient.ResultList items) {
		super(ctx, items, "value", "label");
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

	private View createViewFromResource(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// The row layout must hold text1, a FancyImageView list_item_icon and list_item_check,
			// since all three are cast and used directly.
			view = mInflater.inflate(mLayoutResource, parent, false);
		} else {
			view = convertView;
		}

		ApiClient.ResponseMap item = getItem(position);

		String value = (String) item.get("value");
		TextView label = (TextView) view.findViewById(android.R.id.text1);
		label.setText((String)item.get("label"));

		String colorCode;
		if (value == null) {
			colorCode = null;
		} else {
			// color names to hex codes, built on first use
			if (LookupTable.entries == null) {
				HashMap<String, String> map = new HashMap<>();
				map.put("red", "#ff443c");
				map.put("pink", "#d5739a");
				map.put("purple", "#8a4e77");
				map.put("blue", "#36779d");
				map.put("darkblue", "#33339F");
				map.put("skyblue", "#56b2bd");
				map.put("green", "#6abc8b");
				map.put("yellow", "#ddd168");
				map.put("orange", "#ca5f19");
				map.put("brown", "#815b42");
				map.put("black", "#000000");
				map.put("white", "#ffffff");
				map.put("gold", "#e6d06b");
				map.put("silver", "#dadada");
				map.put("gray", "#a0a0a0");
				LookupTable.entries = map;
			}
			// The lookup matches lowercase names exactly, so "Red" finds nothing.
			colorCode = LookupTable.entries.get(value);
		}
		if (colorCode == null) {
			// Unknown or null values get alpha 00, a fully transparent fill, while the border
			// still draws.
			colorCode = "#00ffffff";
		}

		FancyImageView icon = (FancyImageView) view.findViewById(R.id.list_item_icon);
		icon.setVisibility(View.VISIBLE);

		// Each row gets a fresh style with 3dp corners, a resource border width, the looked-up
		// fill and a fixed border colour, stretched over the icon by FIT_XY.
		StyledProperty sty = new StyledProperty();
		sty.border.setCornerRadius(DeviceUtils.dpToPx(3.0f));
		sty.border.width = getContext().getResources().getDimensionPixelOffset(2131165567);
		sty.color.bg.normal = Color.parseColor(colorCode);
		sty.color.border.normal = 0xffcfd2d4;
		icon.setImageDrawable(sty.getDrawable());
		icon.setScaleType(ImageView.ScaleType.FIT_XY);

		boolean selected = this.isSelectedId(value);
		ImageView check = (ImageView) view.findViewById(R.id.list_item_check);
		// GONE rather than INVISIBLE, so unselected rows reserve no space for the mark.
		check.setVisibility(selected? View.VISIBLE: View.GONE);

		return view;
	}
}
