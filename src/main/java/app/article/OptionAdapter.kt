/*
 * Shows one selector row per option level listed in the sale's optionMeta, as a dropdown or a grid
 * depending on each level's type. The list selectedValues holds one chosen value or null per level
 * and is shared by every row. Init seeds it before selectedOption is computed, and buildLevelItems
 * narrows each row's choices to what the earlier levels allow. A pick stores the value, rebinds
 * all rows, resolves the matching option and passes its availability and prices to the listener's
 * owner.
 */
package app.article

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.request.FancyApi.ResponseMap
import app.cart.ExpressOptionsListener
import app.data.OrderHelper
import app.data.SaleHelper
import com.zallavia.app.R

@OptIn(ExperimentalStdlibApi::class)
class OptionAdapter(val sale: ResponseMap) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OptionListener

    /**
     * This is a getter, so SaleHelper.getOptions runs again on each access.
     */
    private val options get() = SaleHelper.getOptions(sale)
    private val optionMeta = sale.getList("optionMeta")

    private var selectedValues: MutableList<String?> = ArrayList()

    init {
        // A stored selection is kept only if it has exactly one value per level; for example,
        // ["Red"] against two levels falls back. The fallback is the first available option's
        // values, or its single "value" field when those are empty, or else all nulls.
        selectedValues = (sale.getMap("selected_option")?.let(OrderHelper::getValues)?.takeIf { values -> values.size == optionMeta.size } ?: run {
            options.find { OrderHelper.isAvailable(it) }?.let { option ->
                OrderHelper.getValues(option).let { values ->
                    if (values.isNullOrEmpty()) listOf(option["value"] as String?) else values
                }
            } ?: List(optionMeta.size) { null as String? }
        }).toMutableList()
        // Drop preselected values that are no longer offered at their level
        selectedValues.forEachIndexed { index, s ->
            if (s != null && s !in buildLevelItems(index).map { it.value }) selectedValues[index] = null
        }
    }

    /**
     * This runs after init, so it sees the cleaned selection. Any null level leaves it null;
     * otherwise it is the last option whose values equal the selection exactly.
     */
    var selectedOption : ResponseMap? = if (selectedValues.contains(null)) null else options.findLast {
        OrderHelper.getValues(it).toTypedArray().contentEquals(selectedValues.toTypedArray())
    }

    var listener: OptionListener? = null

    private fun buildLevelItems(level: Int) : List<OptionValue> {
        // Level 0, or an empty selection, offers every value the meta lists. Deeper levels keep
        // only options that match the level 0 choice, and from level 2 on also the level 1 choice.
        // For example, with ["Red", null], level 1 yields the sizes of the red options.
        val available = if (level > 0 && selectedValues.size > 0) {
            options.filter {
                OrderHelper.getValues(it)[0] == selectedValues[0]
            }.let {
                if (level > 1 && selectedValues.size > 1) {
                    it.filter { option -> OrderHelper.getValues(option)[1] == selectedValues[1] }
                        .map { option -> OrderHelper.getValues(option)[level] }
                } else it.map { option ->
                    OrderHelper.getValues(option)[level]
                }
            }
        } else {
            optionMeta[level]["values"] as List<String>
        }

        // Values keep the meta's order and drop any not in the allowed set.
        return (optionMeta[level]["values"] as List<String>).filter {
            it in available
        }.map {
            // This is the current selection with this level swapped for the candidate; here size
            // means the list being built, so a shorter selection is left as is.
            val values : List<String?> = buildList {
                addAll(selectedValues)
                if (level < size) this[level] = it
            }
            // A candidate with no exactly matching option, for example while another level is
            // still null, counts as available.
            val isAvailable = options.find { option ->
                OrderHelper.getValues(option).toTypedArray().contentEquals(values.toTypedArray())
            }?.let { option -> OrderHelper.isAvailable(option) } ?: true
            OptionValue(it, isAvailable)
        }
    }

    /**
     * There is one row per level.
     */
    override fun getItemCount() = optionMeta.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * These view types must stay in step with the cases in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when(optionMeta[position]["type"]) {
            "dropdown" -> 0 // dropdown selector
            else -> 1 // grid selector
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                DropdownOptionHolder(LayoutInflater.from(parent.context).inflate(R.layout.option_dropdown, parent, false))
            }
            else -> OptionGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.option_grid, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as AbstractOptionHolder<ResponseMap>) {
            bind(optionMeta[position])
            bindOptions(buildLevelItems(position))
            bindText(selectedValues[position])

            // The holder's current position is used rather than the bound position, so a row that
            // has been detached does not store a value.
            val onSelect : (String) -> Unit = {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    selectedValues[adapterPosition] = it
                    // Every row is rebound because the choices at lower levels depend on this
                    // pick.
                    this@OptionAdapter.notifyDataSetChanged()
                }

                selectedOption = options.find { option ->
                    OrderHelper.getValues(option).toTypedArray().contentEquals(selectedValues.toTypedArray())
                }
                listener?.let {
                    (it as ExpressOptionsListener).run {
                        // Express mode and prices change only when the full selection matches an
                        // option.
                        selectedOption?.let { option ->
                            owner.applyExpressMode(OrderHelper.isAvailable(option))
                            owner.showPrices(option)
                        }
                    }
                }
            }

            // A grid passes the callback to its inner adapter, while a dropdown takes it directly.
            if (this is OptionGroupViewHolder) {
                adapter?.onSelect = onSelect
            } else if (this is DropdownOptionHolder) {
                onOptionSelected = onSelect
            }
        }
    }
}
