package pl.norratix.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.adapter.holder.SenderViewHolder

/**
 * Lists senders by logo and name; a tap on a row hands its sender to the onInfoClick callback set
 * in init.
 */
class SenderToConfirmAdapter(private val senders: List<SenderBasicData>, init: SenderToConfirmAdapter.() -> Unit)
    : RecyclerView.Adapter<SenderViewHolder>() {

    private var onInfoClick: (SenderBasicData) -> Unit = {}

    init {
        init()
    }

    fun onInfoClick(f: (SenderBasicData) -> Unit) {
        onInfoClick = f
    }

    override fun getItemCount() = senders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SenderViewHolder(parent)

    override fun onBindViewHolder(holder: SenderViewHolder, position: Int) {
        val sender = senders[position]
        holder.bind(sender)
        holder.itemView.setOnClickListener { onInfoClick(sender) }
    }
}
