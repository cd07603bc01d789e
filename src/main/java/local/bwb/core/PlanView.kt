/*
 * The account's plan.
 */
package local.bwb.core

enum class PlanView {
    
    FREE,
    PAID;
    companion object
}
