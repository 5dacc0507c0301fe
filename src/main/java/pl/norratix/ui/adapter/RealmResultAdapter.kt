/*
 * Base for RecyclerView adapters backed by Realm query results; the row count follows the current
 * size of the results.
 */
package pl.norratix.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmObject
import io.realm.RealmResults

abstract class RealmResultAdapter<T : RealmObject, VH : RecyclerView.ViewHolder>(protected val result: RealmResults<T>) : RecyclerView.Adapter<VH>() {

    override fun getItemCount(): Int = result.size
}
