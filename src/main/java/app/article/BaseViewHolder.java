/*
 * Base RecyclerView holder whose subclasses put one item of type T into the wrapped view; a null
 * view throws.
 */
package app.article;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public abstract void bind(T item);

    public BaseViewHolder(View v) {
        super(v);
        if (v == null) {
            Intrinsics.checkNotNullParameter(null, "v");
            throw null;
        }
    }
}
