package pl.norratix.model

/**
 * The senders offered in the sender switch.
 */
class SelectableSenderList(senders: List<SenderBasicData>) : List<SenderBasicData> by senders
