/*
 * Click handler that opens a sale information dialog for the presenter's sale item and slides the
 * presenter's main table out while the dialog is open. The expanded flag blocks a second dialog
 * until the dialog's pre-dismiss callback restores the presenter, slides the table back and clears
 * the flag. The dialog is filled from the options map: description text, up to two delivery badges
 * and the shipping policy. A click does nothing when the presenter has no saleThing.
 */
package app.article;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.search.SaleInfoDialog;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.TypedValue;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.styled.StyledTable;

import kotlin.jvm.internal.Intrinsics;

public final class SaleInfoClickListener implements View.OnClickListener {
    /**
     * Set true just after the dialog is shown and cleared in its pre-dismiss callback; a click
     * while it is true does nothing.
     */
    public boolean expanded;
    public final ThingDetailView presenter;
    /**
     * Source of the dialog's content: description, is_sameday_delivery_item, is_immediate_shipping
     * and shipping_policy.
     */
    public final FancyApi.ResponseMap options;

    public SaleInfoClickListener(ThingDetailView presenter, FancyApi.ResponseMap options) {
        this.presenter = presenter;
        this.options = options;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            Intrinsics.checkNotNullParameter(null, "v");
            throw null;
        }
        // A repeat click while the dialog is open, or a presenter without saleThing, falls through
        // and returns without any effect.
        if (!this.expanded) {
            ThingDetailView thingDetailView = this.presenter;
            if (thingDetailView.saleThing != null) {
                StyledTable slidingTable = thingDetailView.mainTable;
                // mainTable must be set before the first click; an unset table throws an
                // uninitialized-property error here and again in the dismiss callback.
                if (slidingTable == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mainTable");
                    throw null;
                } else {
                    // The table slides away with table_slide_away before the dialog is built; the
                    // dismiss callback slides it back with table_slide_back.
                    thingDetailView.animateSlide(slidingTable, R.anim.table_slide_away, true);
                    LinearLayout mainTable = thingDetailView.mainTable;
                    if (mainTable == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mainTable");
                        throw null;
                    }
                    // After 250 ms on the table's message queue, CollectGarbageTask resets the
                    // presenter and requests garbage collection.
                    mainTable.postDelayed(new CollectGarbageTask(thingDetailView), 250);
                    SaleInfoDialog saleInfoDialog = new SaleInfoDialog(this.presenter.parent.getFancyActivity());
                    // Set before show so that dismissing runs onRestore, slides the table back and
                    // clears expanded, letting the next click open a fresh dialog.
                    saleInfoDialog.dismissListener = new SaleInfoDialog.PreDismissListener() {
                        @Override
                        public final void onPreDismiss() {
                            ThingDetailView presenter = SaleInfoClickListener.this.presenter;
                            presenter.onRestore();
                            StyledTable slidingTable = presenter.mainTable;
                            if (slidingTable == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mainTable");
                                throw null;
                            } else {
                                presenter.animateSlide(slidingTable, R.anim.table_slide_back, false);
                                SaleInfoClickListener.this.expanded = false;
                            }
                        }
                    };
                    // The description HTML is converted to trimmed text for the description view.
                    FancyApi.ResponseMap responseMap = options;
                    ((FancyTextView) saleInfoDialog.findViewById(R.id.sale_info_description))
                            .setText(UserParser.htmlToTrimmedText((String) responseMap.get("description")));
                    // Badge text size, icon padding and top margin are read from the dialog
                    // activity's resources.
                    Resources resources = saleInfoDialog.activity.getResources();
                    LinearLayout badgeRow = (LinearLayout) saleInfoDialog.contentView.findViewById(R.id.sale_info_options_layout);
                    // Starts from an empty badge row. hasBadge records whether any badge was added.
                    badgeRow.removeAllViews();
                    boolean hasBadge = false;
                    // Each true flag adds one badge with the same styling and its own text and
                    // icon; with both flags set, the same-day badge comes first.
                    if (responseMap.getBoolean("is_sameday_delivery_item")) {
                        FancyTextView sameDayBadge = new FancyTextView(saleInfoDialog.activity);
                        sameDayBadge.setTextColor(-13683909);
                        sameDayBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165789));
                        sameDayBadge.setMediumFont();
                        sameDayBadge.setText(2131755901);
                        sameDayBadge.setSingleLine(true);
                        sameDayBadge.setEllipsize(TextUtils.TruncateAt.END);
                        sameDayBadge.setCompoundDrawablePadding(resources.getDimensionPixelOffset(2131165208));
                        sameDayBadge.setCompoundDrawablesWithIntrinsicBounds(2131231213, 0, 0, 0);
                        // Each badge wraps its content and sits below the previous child with a
                        // top margin.
                        LinearLayout.LayoutParams sameDayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        sameDayParams.topMargin = resources.getDimensionPixelSize(2131165208);
                        sameDayParams.gravity = 3;
                        badgeRow.addView(sameDayBadge, sameDayParams);
                        hasBadge = true;
                    }
                    if (responseMap.getBoolean("is_immediate_shipping")) {
                        FancyTextView immediateBadge = new FancyTextView(saleInfoDialog.activity);
                        immediateBadge.setTextColor(-13683909);
                        immediateBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165789));
                        immediateBadge.setMediumFont();
                        immediateBadge.setText(2131755882);
                        immediateBadge.setSingleLine(true);
                        immediateBadge.setEllipsize(TextUtils.TruncateAt.END);
                        immediateBadge.setCompoundDrawablePadding(resources.getDimensionPixelOffset(2131165208));
                        immediateBadge.setCompoundDrawablesWithIntrinsicBounds(2131231211, 0, 0, 0);
                        LinearLayout.LayoutParams immediateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        immediateParams.topMargin = resources.getDimensionPixelSize(2131165208);
                        immediateParams.gravity = 3;
                        badgeRow.addView(immediateBadge, immediateParams);
                        hasBadge = true;
                    }
                    // The row is visible only when at least one badge was added, e.g. both flags
                    // false leaves it GONE.
                    badgeRow.setVisibility(hasBadge ? 0 : 8);
                    TextView deliveryTitle = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_title);
                    TextView intlDeliveryTitle = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_intl_title);
                    TextView deliveryValue = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_value);
                    TextView intlDeliveryValue = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_intl_value);
                    TextView shippingPolicyView = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_policy);
                    View shippingPadding = saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_padding);
                    String shippingPolicy = (String) responseMap.get("shipping_policy");
                    // The two delivery date titles and their values are hidden before the policy
                    // text is set.
                    deliveryTitle.setVisibility(View.GONE);
                    deliveryValue.setVisibility(View.GONE);
                    intlDeliveryTitle.setVisibility(View.GONE);
                    intlDeliveryValue.setVisibility(View.GONE);
                    CharSequence policyText = UserParser.htmlToTrimmedText(shippingPolicy);
                    // A null or empty converted policy hides the policy view; any other text is
                    // shown in it.
                    if (policyText == null || policyText.length() == 0) {
                        shippingPolicyView.setVisibility(View.GONE);
                    } else {
                        shippingPolicyView.setVisibility(View.VISIBLE);
                        shippingPolicyView.setText(policyText);
                    }
                    // The padding view appears only when a delivery title and the policy text are
                    // both visible.
                    if ((deliveryTitle.getVisibility() == View.VISIBLE || intlDeliveryTitle.getVisibility() == View.VISIBLE) && shippingPolicyView.getVisibility() == View.VISIBLE) {
                        shippingPadding.setVisibility(View.VISIBLE);
                    } else {
                        shippingPadding.setVisibility(View.GONE);
                    }
                    saleInfoDialog.show();
                    // Set after show, so expanded is true only once a dialog has actually been
                    // opened.
                    this.expanded = true;
                    return;
                }
            }
        }
    }
}
