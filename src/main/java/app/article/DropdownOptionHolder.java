/*
 * Dropdown option row: bind sets the label from a response map's name, bindOptions loads the
 * option values into a spinner and sends selections to onOptionSelected, and bindText shows a
 * chosen value, marked sold out when it is unavailable. bindOptions stores its list in options,
 * which bindText searches, so bindText matches nothing until bindOptions has run. The selection
 * callback starts as the shared no-op and is replaced by assigning onOptionSelected from outside.
 */
package app.article;

import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.ApiListViewAdapter;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.styled.StyledSpinner;

import app.api.request.FancyApi;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DropdownOptionHolder extends AbstractOptionHolder {
    /**
     * Shadows the itemView field inherited from RecyclerView.ViewHolder; the constructor sets it
     * to the same view v.
     */
    public View itemView;
    /**
     * Stays empty until bindOptions runs, so an earlier bindText finds no match and leaves the
     * spinner as it is.
     */
    public List<OptionValue> options = (List) EmptyList.INSTANCE;
    /**
     * Receives the picked option's value; the default ignores any non-null string and throws on
     * null.
     */
    public Function1<? super String, Unit> onOptionSelected = NoOpStringCallback.INSTANCE;

    public DropdownOptionHolder(View v) {
        super(v);
        if (v != null) {
            itemView = v;
            return;
        }
        Intrinsics.checkNotNullParameter(null, "v");
        throw null;
    }

    @Override
    public void bind(Object optionMeta) {
        // optionMeta must be a ResponseMap. The label is its name plus a colon, e.g. "Size" becomes
        // "Size:".
        if (optionMeta != null) {
            TextView fancyTextView = (FancyTextView) itemView.findViewById(R.id.dropdown_option_text);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView, "view.dropdown_option_text");
            StringBuilder sb = new StringBuilder();
            // If the map has no name, get yields null and StringBuilder appends the word null
            // before the colon.
            sb.append((String) ((FancyApi.ResponseMap) optionMeta).get("name"));
            sb.append(":");
            fancyTextView.setText(sb.toString());
            return;
        }
        Intrinsics.checkNotNullParameter(null, "obj");
        throw null;
    }

    @Override
    public void bindOptions(final List list) {
        if (list != null) {
            this.options = list;
            // Each option becomes one map that holds its value under both id and _value, e.g.
            // value M gives {id: M, _value: M}, and the adapter is given those two key names.
            FancyApi.ResultList resultList = new FancyApi.ResultList();
            for (OptionValue optionValue : (List<OptionValue>) list) {
                FancyApi.ResponseMap responseMap = new FancyApi.ResponseMap();
                responseMap.put("id", optionValue.value);
                responseMap.put("_value", optionValue.value);
                resultList.add(responseMap);
            }
            StyledSpinner styledSpinner = (StyledSpinner) itemView.findViewById(R.id.dropdown_option_spinner);
            Intrinsics.checkExpressionValueIsNotNull(styledSpinner, "view.dropdown_option_spinner");
            styledSpinner.setAdapter(new ApiListViewAdapter(itemView.getContext(), resultList, "id", "_value"));
            ((StyledSpinner) itemView.findViewById(R.id.dropdown_option_spinner)).setOnItemSelectedListener(new StyledSpinner.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(StyledSpinner styledSpinner) {
                    // An empty selection changes nothing; only a null spinner argument is
                    // rejected.
                    if (styledSpinner == null) {
                        Intrinsics.checkNotNullParameter(null, "arg0");
                        throw null;
                    }
                }

                @Override
                public void onItemSelected(StyledSpinner styledSpinner, int position, long id) {
                    if (styledSpinner != null) {
                        // The position indexes the list passed to this call, so adapter rows must
                        // keep that list's order.
                        DropdownOptionHolder.this.onOptionSelected.invoke(((OptionValue) list.get(position)).value);
                    } else {
                        Intrinsics.checkNotNullParameter(null, "parent");
                        throw null;
                    }
                }
            });
            return;
        }
        // A null list throws before options or the spinner are changed.
        Intrinsics.checkNotNullParameter(null, "options");
        throw null;
    }

    @Override
    public void bindText(String text) {
        Object match;
        // Finds the first option whose value equals text. With no match, the spinner text is left
        // unchanged.
        Iterator it = this.options.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (Intrinsics.areEqual((Object) ((OptionValue) next).value, (Object) text)) {
                    match = next;
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        OptionValue optionValue = (OptionValue) match;
        if (optionValue != null) {
            // Matching above used the bare text, so the suffix only changes what is shown, e.g. M
            // on an unavailable option shows M (Sold Out).
            if (!optionValue.available) {
                StringBuilder sb = new StringBuilder();
                sb.append(text);
                sb.append(" (Sold Out)");
                text = sb.toString();
            }
            // The text is written to the spinner directly as a TextView, whatever position its
            // adapter has selected.
            TextView styledSpinner = (StyledSpinner) itemView.findViewById(R.id.dropdown_option_spinner);
            Intrinsics.checkExpressionValueIsNotNull(styledSpinner, "view.dropdown_option_spinner");
            styledSpinner.setText(text);
        }
    }
}
