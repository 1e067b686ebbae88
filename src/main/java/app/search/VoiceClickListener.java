package app.search;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

/** The voice button of SearchDialog2: asks the device's speech recognizer for the words to search. */
public class VoiceClickListener implements View.OnClickListener {
    public final SearchDialog2 dialog;

    public VoiceClickListener(SearchDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        dialog.activity.startActivityForResult(intent, SearchDialog2.REQUEST_CODE);
    }
}
