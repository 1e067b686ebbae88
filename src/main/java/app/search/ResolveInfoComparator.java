package app.search;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Orders share targets by their label as the user sees it, ignoring case.
 */
public class ResolveInfoComparator implements Comparator<ResolveInfo> {
    public final ShareMenu owner;
    public final PackageManager pm;

    public ResolveInfoComparator(ShareMenu owner, PackageManager pm) {
        this.owner = owner;
        this.pm = pm;
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        return String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm)));
    }
}
