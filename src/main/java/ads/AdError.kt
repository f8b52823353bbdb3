/*
 * Carries the numeric code and message of a failed ad load to its listeners.
 */
package ads

class AdError(val code: Int, val message: String)
