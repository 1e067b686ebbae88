/*
 * Holds the tagline text view of a live-chat header row, found by id when the holder is created.
 */
package app.livechat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

public class TaglineViewHolder extends RecyclerView.ViewHolder {
    public final FancyTextView tagline;

    public TaglineViewHolder(View itemView) {
        super(itemView);

        tagline = (FancyTextView) itemView.findViewById(R.id.tagline);
    }
}
