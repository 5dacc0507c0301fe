/*
 * Supplies the terms-and-conditions label as a CharSequence, which also admits styled text.
 */
package pl.norratix

interface TermsAndConditionProvider {
    fun getTermsAndConditionLabel(): CharSequence
}
