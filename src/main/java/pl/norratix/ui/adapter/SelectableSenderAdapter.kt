package pl.norratix.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.norratix.model.SelectableSenderList
import pl.norratix.model.SenderBasicData
import pl.norratix.prefs.SendersPreferences
import pl.norratix.ui.adapter.holder.SenderViewHolder

/**
 * The sender switch: the selected sender's row is marked. A tap makes that sender the selected one
 * in SendersPreferences, then hands it to onSelect.
 */
class SelectableSenderAdapter(private val senders: SelectableSenderList, private val onSelect: (SenderBasicData) -> Unit)
    : RecyclerView.Adapter<SenderViewHolder>() {

    override fun getItemCount() = senders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SenderViewHolder(parent)

    override fun onBindViewHolder(holder: SenderViewHolder, position: Int) {
        val sender = senders[position]
        holder.bind(sender, sender.id == SendersPreferences.selectedSender)
        holder.itemView.setOnClickListener {
            SendersPreferences.selectedSender = sender.id
            notifyDataSetChanged()
            onSelect(sender)
        }
    }
}
