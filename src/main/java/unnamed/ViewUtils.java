package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtils {
    /**
     * Inflates layoutId with the group's context, passing attachToRoot on. A null group throws instead
     * of inflating.
     */
    public static final View inflate(ViewGroup viewGroup, int layoutId, boolean attachToRoot) {
        if (viewGroup == null) {
            Intrinsics.checkNotNullParameter(null, "$this$inflate");
            throw null;
        }
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, attachToRoot);
        // This throws if inflate returned null, so callers never receive null.
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(cont…tRes, this, attachToRoot)");
        return inflate;
    }
}
