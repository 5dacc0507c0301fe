/*
 * Single-flag body whose onVacation value defaults to true when omitted.
 */
package pl.norratix.network

data class VacationModeBody(val onVacation: Boolean = true)
