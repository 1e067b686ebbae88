package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtils {
    /**
     * Inflates layout i with the group's context. z is attachToRoot. A null group throws instead
     * of inflating.
     */
    public static final View inflate(ViewGroup viewGroup, int i, boolean z) {
        if (viewGroup == null) {
            Intrinsics.checkNotNullParameter(null, "$this$inflate");
            throw null;
        }
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, z);
        // This throws if inflate returned null, so callers never receive null.
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(cont…tRes, this, attachToRoot)");
        return inflate;
    }
}
