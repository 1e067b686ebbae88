// Stand-in for the retired Google+ share dialog: builds a plain text share intent instead.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private PlusShare() {
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        private CharSequence text = "";
        private Uri contentUrl;

        public Builder(Context context) {
        }

        public Builder(Context context, PlusClient client) {
        }

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public Builder setContentDeepLinkId(String id) {
            intent.putExtra("deep_link_id", id);
            return this;
        }

        /**
         * Description and thumbnail are ignored here, unlike the real builder.
         */
        public Builder setContentDeepLinkId(String id, String title, String description, Uri thumbnail) {
            intent.putExtra("deep_link_id", id);
            if (title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            return this;
        }

        /**
         * Only the label survives here, unlike the real builder.
         */
        public Builder addCallToAction(String label, Uri url, String deepLinkId) {
            intent.putExtra("call_to_action", label);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Intent getIntent() {
            String url = contentUrl == null ? "" : " " + contentUrl;
            return intent.putExtra(Intent.EXTRA_TEXT, (text + url).trim());
        }
    }
}
