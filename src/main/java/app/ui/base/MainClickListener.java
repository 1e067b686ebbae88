package app.ui.base;

import com.zallavia.app.common.Main;
import com.zallavia.app.widgets.styled.StyledDialog;

/**
 * OK button of Main's message dialog: continues to the home screen.
 */
public class MainClickListener implements StyledDialog.OnClickListener {
    public final Main main;

    public MainClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(StyledDialog dialog, int which) {
        dialog.dismiss();
        Main.restartHome(main);
    }
}
