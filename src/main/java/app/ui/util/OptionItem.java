/*
 * Holds one picker option's icon, title and subtitle resource ids. toString turns the title id
 * into text through the host picker's activity.
 */
package app.ui.util;

public class OptionItem {
    public final ImagePicker host;
    public int iconRes, titleRes, subtitleRes;

    public OptionItem(ImagePicker host, int iconRes, int titleRes, int subtitleRes) {
        this.host = host;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }

    @Override
    public String toString() {
        return host.activity.getString(titleRes);
    }
}
