/*
 * A stateless event singleton, posted to RxBus through Event's post().
 */
package pl.norratix.rx

object HideKeyboardEvent : Event
