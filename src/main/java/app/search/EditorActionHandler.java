/*
 * Handles the Done or Enter action in the add-to-list dialog's create field. If the trimmed text
 * exactly matches an existing list title, that list is marked added. Otherwise the adapter finds
 * or adds a list. In both cases the result list scrolls to the entry and the field is reset.
 */
package app.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import app.api.request.FancyApi;

public class EditorActionHandler implements TextView.OnEditorActionListener {
    public final AddToListDialog picker;
    public final ListView resultList;

    public EditorActionHandler(AddToListDialog picker, ListView resultList) {
        this.picker = picker;
        this.resultList = resultList;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        FancyApi.ResultList list = picker.lists;
        // Without loaded lists there is nothing to match against, so the action is left to the
        // default handling.
        if (list == null) {
            return false;
        }
        
        // Only key-down is acted on. Otherwise a hardware Enter, which sends both down and up,
        // would create or select twice.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // A null event comes from IME actions other than Done, and these are also treated as
        // submit.
        if (actionId == EditorInfo.IME_ACTION_DONE || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String text = v.getText().toString().trim();
            // Blank or whitespace-only input skips matching and only resets the field.
            if (text.length() > 0) {
                for (int i = 0, l = picker.lists.size(); i < l ; i++) {
                    FancyApi.ResponseMap e = picker.lists.get(i);
                    String name = ((String)e.get("title")).trim();
                    // The match is exact and case-sensitive after trimming both sides. For
                    // example, typed "  Gifts " matches a title "Gifts ".
                    if (text.equals(name)) {
                        e.put("added", true);
                        if (picker.listAdapter != null)
                            picker.listAdapter.notifyDataSetChanged();
                        final int position = i;
                        // Selection is posted so it runs after the adapter refresh has been laid
                        // out.
                        resultList.post(new Runnable() {
                            public void run() {
                                resultList.setSelection(position);
                                resultList.requestFocus();
                            }
                        });
                        AddToListDialog.resetCreateField(picker);
                        return true;
                    }
                }
                final int insertIndex = picker.listAdapter.findOrAddList(text);
                // An index of 0 or less scrolls nothing. A larger index selects one row past it.
                if (insertIndex > 0) {
                    resultList.post(new Runnable() {
                        public void run() {
                            resultList.setSelection(insertIndex + 1);
                            resultList.requestFocus();
                        }
                    });
                }
            }
            AddToListDialog.resetCreateField(picker);
            return true;
        }
        return false;
    }
}
