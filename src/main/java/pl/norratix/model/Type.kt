/*
 * Maps integer codes to media content kinds, with UNKNOWN as the fallback.
 */
package pl.norratix.model

enum class Type(val value: Int) {
    IMG(0),
    VIDEO(1),
    SOUND(2),
    POLL(3),
    DOCUMENT(4),
    UNKNOWN(-1);

    companion object {

        /**
         * Linear search over values(): 3 gives POLL, while 7 gives UNKNOWN.
         */
        fun fromInt(value: Int) : Type {

            for(type in values()) {
                if(type.value == value) {
                    return type
                }
            }
            return UNKNOWN
        }
    }


}
