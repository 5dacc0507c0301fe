/*
 * Declares fetching a poll by sender and poll id via Api and Realm, with an optional view.
 */
package pl.norratix.ui.screens.utils.traits

import io.realm.Realm

import pl.norratix.network.Api

interface PollHandler {
    fun getPoll(api: Api, realm: Realm, view: PollHandlerView?, senderId: String, pollId: String)
}
