package lib.app.core.screens.result;

import app.ui.base.FancyFragment;

import com.zallavia.app.common.FancyActivity;

/**
 * A fragment that hands its result code to the hosting activity when back is pressed.
 */
public class ResultFragment extends FancyFragment implements FancyActivity.ResultHolder {
    /** Set to -1 (Activity.RESULT_OK) after an edit succeeds. */
    public int resultCode;
}
