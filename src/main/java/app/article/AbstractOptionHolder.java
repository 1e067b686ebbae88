/*
 * Base for RecyclerView option rows whose subclasses fill in a list of option values and the text
 * to show; a null view throws.
 */
package app.article;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractOptionHolder<T> extends BaseViewHolder<T> {
    public abstract void bindOptions(List<OptionValue> options);

    public abstract void bindText(String text);

    public AbstractOptionHolder(View v) {
        super(v);
        if (v == null) {
            Intrinsics.checkNotNullParameter(null, "v");
            throw null;
        }
    }
}
