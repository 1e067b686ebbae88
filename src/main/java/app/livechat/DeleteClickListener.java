/*
 * Handles a tap on a comment's delete button by showing a confirmation dialog whose positive
 * button hands the adapter and comment to DeleteConfirmListener. The adapter creates one per bind,
 * so it holds the comment shown in that row.
 */
package app.livechat;

import android.view.View;

import com.zallavia.app.widgets.styled.StyledDialog;

import app.api.request.FancyApi.ResponseMap;

public class DeleteClickListener implements View.OnClickListener {
       public final CommentAdapter adapter;
       public final ResponseMap comment;

        public DeleteClickListener(CommentAdapter adapter, ResponseMap comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            new StyledDialog(adapter.context).setDialogTitle(2131755325).setMessage(2131755375)
                    .setPositiveButton(2131755325, new DeleteConfirmListener(adapter, comment)).setNegativeButton(2131755241).show();
        }
}
